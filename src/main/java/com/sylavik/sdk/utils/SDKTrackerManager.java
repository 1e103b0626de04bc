/*
 * Reports app activation to the ad endpoint and records whether this is a first run. onCreate
 * copies the stored first-start flag into UserInformation. startGMTracker then sends a signed
 * request on a background thread, retrying on error until three attempts have been made. A reply
 * with result 1 sets the stored first-start flag, which later calls to onCreate read as not first
 * run.
 */
package com.sylavik.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.mimetra.sdk.platform.AtlasGameSDK;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sylavik.sdk.data.OriginAdData;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SDKTrackerManager {

	private Activity mActivity;
	public SDKTrackerManager(Activity activity) {
		this.mActivity = activity;
	}

	public void onCreate() {
		// The stored flag becomes true only after an activation reply with result 1. So true maps
		// to first-run flag 0 and false to 1.
		boolean isFirst = ApplicationPrefUtils.getFirstStartFlag(mActivity);
		if (isFirst) {
			// 用户非首次启动游戏
			UserInformation.getInstance().setFirstRunFlag(0);
		} else {
			// 用户首次启动游戏
			UserInformation.getInstance().setFirstRunFlag(1);
		}
		startGMTracker( 1);
	}

	/**
	 * 发送激活行为到 gm
	 */
	private synchronized void startGMTracker(final int requestCount) {
		
		// requestCount starts at 1 and each error adds 1. Attempts 1, 2 and 3 are sent, and the
		// fourth call returns without sending.
		if(requestCount > 3){
			return;
		}
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				String timeStamp = CommonUtil.getTime();
				String gpid = ApplicationPrefUtils.getGoogleAdveriseId(mActivity);
				// The advertising id is fetched from Play services only when none is cached. If
				// Play services are unavailable, gpid keeps the cached, possibly empty, value.
				if (StringVerifyUtil.isEmpty(gpid)) {
					GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
					int result = googleAPI
							.isGooglePlayServicesAvailable(mActivity);
					if (result != ConnectionResult.SUCCESS) {
						googleAPI.isUserResolvableError(result);
						Log.e("SDKTrackerManager", "This device is not supported.");
					} else {
						gpid = CommonUtil.getGoogleAdvertisingId(mActivity);
						// 获取到 gpid 后保存在设备内部，方便后期使用
						ApplicationPrefUtils.setGoogleAdveriseId(mActivity, gpid);
					}
				}
				UserInformation.getInstance().setGpid(gpid);
				// 组织加密字符串：时间戳 + 密钥
				String scretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
				// The sign is the MD5 of the timestamp followed by the secret key, so the same key
				// with a different timestamp gives a different sign.
				String sign = timeStamp+scretKey;
				String encryptionSign = CommonUtil.getMd5Str(sign);
				OriginAdData organicAdData = new OriginAdData(timeStamp, encryptionSign);
				NetUtil.DataCallback<JSONObject> sendCallback = new NetUtil.DataCallback<JSONObject>() {
				
							@Override
							public void callbackError(String error) {
								// Each error starts a new attempt in a new thread pool with the
								// count raised by one.
								startGMTracker(requestCount + 1);
							}
				
							@Override
							public void callbackSuccess(JSONObject paramObject) {
								int retValue = paramObject.optInt("result");
								if (retValue == 1) {
									ApplicationPrefUtils.setFirstStartFlag(mActivity, true);
								}
							}
				
						};
				Log.d("startGMTracker", "organicAdData:"+organicAdData);
				DoRequestUtils.doRequest(mActivity, sendCallback,
						new RequestModel(Constant.AD_URL + Constant.REFERRER_URL,mActivity,organicAdData));
			}
		});
	}

}
