package com.sylavik.sdk.utils;

import android.content.Context;

import com.sylavik.sdk.data.RequestModel;

import org.json.JSONObject;

public class DoRequestUtils {

	/**
	 * Posts the request off the main thread; the callback runs on the main thread.
	 */
	public static void doRequest(Context context, NetUtil.DataCallback<JSONObject> callback,
			RequestModel requestModel) {
		new NetAsyncTask(context, callback).execute(requestModel);
	}
}
