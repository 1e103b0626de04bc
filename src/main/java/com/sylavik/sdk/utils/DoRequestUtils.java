package com.sylavik.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.mimetra.sdk.platform.AtlasGameSDK;
import com.sylavik.sdk.data.HttpRequestEntity;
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

	/**
	 * Posts params with the game's ids, a timeStamp and the sign MD5(signHead + gameCode +
	 * timeStamp + secret key).
	 */
	public static void doSignedRequest(Context context, String url, String signHead, Bundle params,
			NetUtil.DataCallback<JSONObject> callback) {
		String timeStamp = CommonUtil.getTime();
		String gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
		params.putString("gameCode", gameCode);
		params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));
		params.putString("timeStamp", timeStamp);
		params.putString("sign", CommonUtil.getMd5Str(signHead + gameCode + timeStamp
				+ AtlasGameSDK.reflectSDKConfigValue("SECRETKEY")));
		doRequest(context, callback, new RequestModel(url, context, new HttpRequestEntity(params)));
	}
}
