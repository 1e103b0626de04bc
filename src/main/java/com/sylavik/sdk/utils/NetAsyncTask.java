/*
 * Runs one form-encoded HTTP POST off the main thread and hands the parsed JSON reply to a
 * callback on the main thread. doInBackground checks connectivity and tags the result with flag 1
 * (no network) or flag 2 (request attempted). doPost performs the request and yields null on any
 * failure. onPostExecute turns the flag and the reply into at most one callbackSuccess or
 * callbackError call.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.UjoyResponse;
import com.sylavik.sdk.data.RequestModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetAsyncTask extends AsyncTask<RequestModel, Void, UjoyResponse> {

	public static final String TAG = NetAsyncTask.class.getSimpleName();
	private NetUtil.DataCallback<JSONObject> mCallback;
	private Context mContext;

	public NetAsyncTask(Context context, NetUtil.DataCallback<JSONObject> callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Only requst[0] is sent; any further models passed to execute are ignored.
	 */
	@Override
	protected UjoyResponse doInBackground(RequestModel... requst) {
		UjoyResponse response = null;
		if (requst.length > 0) {
			response = new UjoyResponse();
			if (NetUtil.hasNetwork(mContext)) {
				// Flag 2 means a request was attempted. A null reply then stands for a skipped,
				// failed or non-200 request, which onPostExecute reports as an unstable network.
				response.setFlag(2);
				response.setResponse(doPost(requst[0]));
			} else {
				// Flag 1 means no connection was available, so no request is made and the reply
				// stays null.
				response.setFlag(1);
				response.setResponse(null);
			}
		}
		return response;
	}

	@SuppressWarnings("deprecation")
	private JSONObject doPost(RequestModel rm) {
		Log.e(TAG, "doPost url:" + rm.getRequestUrl());
		Log.e(TAG, "doPost params size:" + rm.getParams().size());
		
		Set<Map.Entry<String, Object>> entrys = rm.getParams().entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entrys.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			// only the parameter name is logged, values may hold passwords or signs
			Log.e(TAG, "o=" + entry.getKey());
		}
		JSONObject jsonObject = null;
		HttpClient httpClient = null;
		try {
			// The request is skipped, and null is returned, when there are no parameters or the
			// URL is empty.
			if (rm.getParams() != null && rm.getParams().size() > 0
					&& !TextUtils.isEmpty(rm.getRequestUrl())) {
				// Apache HttpClient timeouts are in milliseconds: 5 seconds to connect and 10
				// seconds waiting for data.
				int timeoutConnection = 5000;
				int timeoutSocket = 10000;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(rm.getRequestUrl());
				// Parameters go out as an application/x-www-form-urlencoded body encoded in UTF-8.
				HttpEntity entity = new UrlEncodedFormEntity(
						buildNameValuePair(rm.getParams()), "UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any status other than 200 leaves jsonObject null. A 200 body that is not valid
				// JSON throws JSONException, which also ends as null.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					System.out.println("-------888----------" + result);
					jsonObject = new JSONObject(result);
				} else {
					System.out.println("----httpResponse-----" + httpResponse.getStatusLine().getStatusCode());
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "doPost failed", e);
		} catch (IOException e) {
			Log.e(TAG, "doPost failed", e);
		} catch (JSONException e) {
			Log.e(TAG, "doPost failed", e);
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases the client's connections whether
				// the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return jsonObject;
	}

	/**
	 * Converts each map entry into a name-value pair using value.toString(). Entries with a null
	 * value are left out, so the server never receives those names. The order follows the
	 * HashMap's iteration order.
	 */
	private synchronized List<NameValuePair> buildNameValuePair(HashMap<String, Object> params) {
		List<NameValuePair> kvList = new ArrayList<NameValuePair>();
		NameValuePair kv;
		Iterator<String> iterators = params.keySet().iterator();
		while (iterators.hasNext()) {
			String key = iterators.next();
			Object value = params.get(key);
			if (value != null) {
				kv = new BasicNameValuePair(key, value.toString());
				kvList.add(kv);
			}
		}
		return kvList;
	}


	@Override
	protected void onPostExecute(UjoyResponse result) {
		super.onPostExecute(result);
		if (2 == result.getFlag()) {
			if (result.getResponse() == null) {
				if (mCallback != null) {
					mCallback.callbackError(mContext.getString(R.string.network_unstable_notice));
				}
			} else {
				if (mCallback != null) {
					mCallback.callbackSuccess(result.getResponse());
				}
			}
		}
		// Flag 1 is handled apart from flag 2 and always maps to the no-network message.
		if(1 == result.getFlag() && mCallback != null){
			mCallback.callbackError(mContext.getString(R.string.network_error_notice));
		}
		
	}

}
