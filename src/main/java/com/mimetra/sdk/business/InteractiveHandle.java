/*
 * Links and unlinks Facebook and Google Play accounts for the signed-in SDK user by sending signed
 * requests to the passport server and reporting each outcome back to the game. The two public
 * dispatch methods route by UserType to one of four request builders. Each builder makes an MD5
 * sign from the login account, request-specific fields, a timestamp and the SECRETKEY config
 * value, posts through DoRequestUtils, and handles the JSON reply in an anonymous DataCallback. On
 * success the shared UserInformation singleton is updated first and the result map is then read
 * back from it, so the reported bind flags reflect the server's data. Bind outcomes go to
 * mCallback and unbind outcomes to mUnbindCallback, with code 1 for success and 0 for failure.
 */
package com.mimetra.sdk.business;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.qualevel.gamesdk.callback.BindCallback;
import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.callback.UnbindCallback;
import com.mimetra.sdk.platform.AtlasGameSDK;
import com.sylavik.sdk.data.HttpRequestEntity;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InteractiveHandle {
	private static final String TAG="InteractiveHandle";
	private Activity mActivity;
	private BindCallback mCallback ; // 与CP游戏交互回调绑定接口
	private UnbindCallback mUnbindCallback; //与CP游戏交互回调解绑接口
	/**
	 * Failure map shared by every error path of all four requests; each failure overwrites its
	 * "msg" key and passes this same instance to the game, so a later failure changes a map the
	 * game may still hold.
	 */
	Map<String, String> bindParams = new HashMap<String, String>();

	public InteractiveHandle(Activity activity) {
		this.mActivity = activity;
		// Both callbacks are read from CallbackInstance once, here, so a callback registered after
		// this handle is built is not seen by it.
		this.mCallback = CallbackInstance.getInstance().getBindCallback();
		mUnbindCallback = CallbackInstance.getInstance().getmUnbundCallback();
	}

	/**
	 * 获得当前SDK登陆状态
	 */
	public boolean getSDKLoginStatus() {
		return UserInformation.getInstance().getLoginStatus();
	}

	/**
	 * 获得FACEBOOK绑定账号
	 */
	public String getFacebookLoginStatus() {
		// Stays null when the SDK is not logged in, or when a non-Facebook user has no binding.
		String bindAccount = null;
		if (getSDKLoginStatus()) {
			UserType userType = UserInformation.getInstance().getUserType();
			// A Facebook-type user always gets an account back, either the bound user or the login
			// account itself; other user types get one only when a binding exists.
			if (UserType.FACEBOOK_TYPE == userType) {
				if (UserInformation.getInstance().isBind()) {
					bindAccount = UserInformation.getInstance().getBINDING_USER();
				} else {
					bindAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
				}
			} else {
				if (UserInformation.getInstance().isBind()) {
					bindAccount = UserInformation.getInstance().getBINDING_USER();
				}
			}
		}
		return bindAccount;
	}

	/*
	 * 请求绑定
	 */
	public void SDKrequestBindAction(Bundle args, UserType userType) {
		// Any UserType other than Google or Facebook does nothing, and no callback fires.
		if (UserType.GOOGLE_TYPE == userType) {
			requestServerGoogleBind(args);
		} else if (UserType.FACEBOOK_TYPE == userType) {
			requestServerFacebookBind(args);
		}
	}

	/*
	 * 请求解绑
	 */
	public void SDKrequestUnbundAction(UserType userType) {
		// Same routing as binding, with no Bundle because unbinding builds its own parameters from
		// UserInformation.
		if (UserType.GOOGLE_TYPE == userType) {
			requestServerGoogleUnbind();
		} else if (UserType.FACEBOOK_TYPE == userType) {
			requestServerFacebookUnbind();
		}
	}

	/**
	 * 调用服务器FACEBOOK绑定接口
	 */
	public synchronized void requestServerFacebookBind(Bundle params) {
		Log.d(TAG,"------------requestServerFacebookBind-------------");
		final String type = "1";
		final String timeStamp = CommonUtil.getTime();
		final String scretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
		final String appId = AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID");// FaceBook
																					// APPiD
		UserInformation.getInstance().setThirdPlatform("fb"); // 标记为FACEBOOK账户登录
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();

		// Bundle.getString returns null for a missing key, and string concatenation then puts the
		// text "null" into the sign source.
		String accessToken = params.getString("accessToken");
		String businessToken = params.getString("businessToken");

		// The field order must match what the server hashes; with loginAccount "a", appId "b",
		// tokens "c" and "d", timestamp "t" and key "k", the MD5 input is "abcdtk".
		String srcSign = loginAccount + appId + accessToken + businessToken + timeStamp + scretKey;
		String encryptionSign = CommonUtil.getMd5Str(srcSign);
		String gameServerId = SharedPreferencesHelper.getInstance().getServerCode(mActivity);

		// These puts change the caller's Bundle, so the caller sees the added keys, and on success
		// they are echoed back to the game as well.
		params.putString("timeStamp", timeStamp);
		params.putString("appId", appId);
		params.putString("loginAccount", loginAccount);
		params.putString("sign", encryptionSign);
		params.putString("type", type);
		params.putString("gameServerId", gameServerId);
		params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));

		final HttpRequestEntity entity = new HttpRequestEntity(params);
		final NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject arg) {
				int result = arg.optInt("result");
				if (result == 1) {
					JSONObject jsonObject = arg.optJSONObject("data");
					Log.d(TAG,"------------requestBindFacebook--------callbackSuccess-----");
					try {
						UserInformation.getInstance().updateUserBindInfo(UserType.FACEBOOK_TYPE, jsonObject);

						Map<String, String> newBindParms = new HashMap<String, String>();
						newBindParms.put("dev", "android");
						newBindParms.put("channelId", "googlePlay");
						// If the reply has no "data" object, jsonObject is null and this lookup
						// throws, which the catch turns into a failure result.
						newBindParms.put("userId", jsonObject.optString("ID"));
						newBindParms.put("msg", arg.optString("msg"));
						newBindParms.put("gameCode", UserInformation.getInstance().getGameCode());
						boolean isBindGP = UserInformation.getInstance().isBindGP();
						// Bind flags are read after updateUserBindInfo, so they include the
						// binding just made.
						newBindParms.put("isGPbind", isBindGP ? "1" : "0");
						if (isBindGP) {
							newBindParms.put("GPName", UserInformation.getInstance().getGpName());
						}
						boolean isBindFB = UserInformation.getInstance().isBindFB();
						newBindParms.put("isFBbind", isBindFB ? "1" : "0");
						if (isBindFB) {
							newBindParms.put("FBName", UserInformation.getInstance().getFbName());
						}
						// Every key from the request Bundle, the caller's tokens and the added
						// sign fields alike, is copied last, so any key shared with the entries
						// above takes the Bundle's value.
						if (params != null && !params.isEmpty()) {
							Set<String> set = params.keySet();
							for (String str : set) {
								newBindParms.put(str, params.getString(str));
							}
						}
						mCallback.onResult(1, newBindParms);
					} catch (Exception e) {
						e.printStackTrace();
						mCallback.onResult(0, bindParams);
					}
				} else {
					// The server answered but with a result other than 1; its message is passed on
					// as the failure reason.
					bindParams.put("msg", arg.optString("msg"));
					mCallback.onResult(0, bindParams);
				}
			}

			@Override
			public void callbackError(String msg) {
				// Network or transport failure; the text from NetUtil becomes the failure message.
				bindParams.put("msg", msg);
				mCallback.onResult(0, bindParams);
			}
		};
		DoRequestUtils.doRequest(mActivity, dataCallback, new RequestModel(
				"https://passport.example/bind_fb/v2", mActivity, entity));
	}

	/**
	 * 调用服务器googleGP账号绑定接口
	 * 
	 */
	private void requestServerGoogleBind(Bundle params) {
		Log.d(TAG,"------------requestServerGoogleBind-------------");
		final String type = "1";
		final String timeStamp = CommonUtil.getTime();
		final String gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
		final String scretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
		final String appId = AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID");

		UserInformation.getInstance().setThirdPlatform("fb"); // 标记为FACEBOOK账户登录
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();

		// The authorization code from the caller's Bundle; if it is missing, "null" goes into the
		// sign.
		String code = params.getString("code");

		// Sign order here is login account, code, game code, timestamp, then key; the app id sent
		// with the request is not part of it.
		String srcSign = loginAccount + code + gameCode + timeStamp + scretKey;
		String encryptionSign = CommonUtil.getMd5Str(srcSign);

		String gameServerId = SharedPreferencesHelper.getInstance().getServerCode(
				mActivity);
		
		params.putString("timeStamp", timeStamp);
		params.putString("appId", appId);
		params.putString("loginAccount", loginAccount);
		params.putString("sign", encryptionSign);
		params.putString("type", type);
		params.putString("gameServerId", gameServerId);
		// The game code sent is the one held by UserInformation, while the sign above uses the
		// GAMECODE config value.
		params.putString("gameCode", UserInformation.getInstance().getGameCode());
		params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));

		final HttpRequestEntity entity = new HttpRequestEntity(params);
		final NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject arg) {
				int result = arg.optInt("result");
				if (result == 1) {
					JSONObject jsonObject = arg.optJSONObject("data");
					Log.d(TAG,"------------requestServerGoogleBind--------callbackSuccess-----");
					try {
						// 更新绑定账户数据
						UserInformation.getInstance().updateUserBindInfo(UserType.GOOGLE_TYPE, jsonObject);

						// Unlike the Facebook bind, no userId is reported and the request Bundle
						// is not echoed back.
						Map<String, String> newBindParms = new HashMap<String, String>();
						newBindParms.put("dev", "android");
						newBindParms.put("gameCode", UserInformation.getInstance().getGameCode());
						newBindParms.put("channelId", "googlePlay");
						newBindParms.put("msg", arg.optString("msg"));
						boolean isBindGP = UserInformation.getInstance().isBindGP();
						newBindParms.put("isGPbind", isBindGP ? "1" : "0");
						if (isBindGP) {
							newBindParms.put("GPName", UserInformation.getInstance().getGpName());
						}
						boolean isBindFB = UserInformation.getInstance().isBindFB();
						newBindParms.put("isFBbind", isBindFB ? "1" : "0");
						if (isBindFB) {
							newBindParms.put("FBName", UserInformation.getInstance().getFbName());
						}
						mCallback.onResult(1, newBindParms);
					} catch (Exception e) {
						e.printStackTrace();
						mCallback.onResult(0, bindParams);
					}
				} else {
					bindParams.put("msg", arg.optString("msg"));
					mCallback.onResult(0, bindParams);
				}
			}

			@Override
			public void callbackError(String msg) {
				bindParams.put("msg", msg);
				mCallback.onResult(0, bindParams);
			}
		};

		DoRequestUtils.doRequest(mActivity, dataCallback, new RequestModel(
				"https://passport.example/bind_gp/v2", mActivity, entity));
	}

	/**
	 * FACEBOOK解绑接口
	 */
	private void requestServerFacebookUnbind() {
		final String timeStamp = CommonUtil.getTime();
		final String gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
		final String scretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
		// The account to unlink comes from the stored Facebook binding, not from the caller.
		String bindAccount = UserInformation.getInstance().getFbAccount();
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
		// Sign order is login account, bound account, game code, timestamp, key.
		String srcSign = loginAccount + bindAccount + gameCode + timeStamp
				+ scretKey;

		String encryptionSign = CommonUtil.getMd5Str(srcSign);
		// A fresh Bundle, so unbinding never changes caller data.
		Bundle params = new Bundle();
		params.putString("gameCode", gameCode);
		params.putString("sign", encryptionSign);
		params.putString("timeStamp", timeStamp);
		params.putString("bindAccount", bindAccount);
		params.putString("loginAccount", loginAccount);
		params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));

		HttpRequestEntity entity = new HttpRequestEntity(params);
		NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject arg) {
				int result = arg.optInt("result");
				JSONObject jsonObject = arg.optJSONObject("data");
				if (result == 1) {
					// Binding state is refreshed before the flags below are read, so isFBbind
					// should now report the unlinked state.
					UserInformation.getInstance().updateUserBindInfo(UserType.FACEBOOK_TYPE, jsonObject);
					Map<String, String> unbundParams = new HashMap<String, String>();
					boolean isBindGP = UserInformation.getInstance().isBindGP();
					unbundParams.put("isGPbind", isBindGP ? "1" : "0");
					if (isBindGP) {
						unbundParams.put("GPName", UserInformation.getInstance().getGpName());
					}
					boolean isBindFB = UserInformation.getInstance().isBindFB();
					unbundParams.put("isFBbind", isBindFB ? "1" : "0");
					if (isBindFB) {
						unbundParams.put("FBName", UserInformation.getInstance().getFbName());
					}
				
					unbundParams.put("dev", "android");
					unbundParams.put("msg", arg.optString("msg"));
					unbundParams.put("userId", UserInformation.getInstance().getUserId());
					unbundParams.put("gameCode", UserInformation.getInstance().getGameCode());
					
					// A user who logged in with Facebook loses the login identity, so the game is
					// told to log out and the stored user type falls back to anonymous.
					if (UserType.FACEBOOK_TYPE == UserInformation.getInstance().getUserType()) {
						unbundParams.put("isLogout", "1");
						// The user type is stored as an enum ordinal, so reordering UserType would
						// change what this saved value means.
						SharedPreferencesHelper.getInstance().setUserType(
								mActivity, UserType.ANYNOMOUS_TYPE.ordinal()); // 回到匿名状态
					} else {
						// For another login type, logout happens only when no binding remains; for
						// example, a guest with Google still bound gets isLogout "0", while one
						// with no bindings left gets "1".
						if (isBindGP || isBindFB) {
							unbundParams.put("isLogout", "0");
						}else {
							unbundParams.put("isLogout", "1");
							SharedPreferencesHelper.getInstance().setUserType(
									mActivity, UserType.ANYNOMOUS_TYPE.ordinal()); // 回到匿名状态
						}
					}
					mUnbindCallback.onResult(
							1,
							unbundParams);
				} else {
					// Server rejection uses the shared failure map, the same one the bind requests
					// use.
					bindParams.put("msg", arg.optString("msg"));
					mUnbindCallback.onResult(
							0,
							bindParams);
				}
			}

			@Override
			public void callbackError(String msg) {
				bindParams.put("msg", msg);
				mUnbindCallback.onResult(
						0, bindParams);
			}
		};

		DoRequestUtils.doRequest(mActivity, dataCallback, new RequestModel(
				"https://passport.example/unbind_fb/v2", mActivity, entity));
	}

	/**
	 * 调用服务器googleGP账号解绑接口
	 */
	private void requestServerGoogleUnbind() {
		final String timeStamp = CommonUtil.getTime();
		final String gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
		final String scretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
		// The account to unlink comes from the stored Google Play binding.
		String bindAccount = UserInformation.getInstance().getGpAccount();
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
		String srcSign = loginAccount + bindAccount + gameCode + timeStamp
				+ scretKey;
		String encryptionSign = CommonUtil.getMd5Str(srcSign);
		Bundle params = new Bundle();
		params.putString("gameCode", gameCode);
		params.putString("sign", encryptionSign);
		params.putString("timeStamp", timeStamp);
		params.putString("bindAccount", bindAccount);
		params.putString("loginAccount", loginAccount);
		params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));

		HttpRequestEntity entity = new HttpRequestEntity(params);
		NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject arg) {
				int result = arg.optInt("result");
				JSONObject jsonObject = arg.optJSONObject("data");
				if (result == 1) {
					// As with Facebook, the binding data is updated before the flags are read, so
					// the result reports the state after unlinking.
					UserInformation.getInstance().updateUserBindInfo(UserType.GOOGLE_TYPE, jsonObject);
					Map<String, String> unbundParams = new HashMap<String, String>();
					boolean isBindGP = UserInformation.getInstance().isBindGP();
					unbundParams.put("isGPbind", isBindGP ? "1" : "0");
					if (isBindGP) {
						unbundParams.put("GPName", UserInformation.getInstance().getGpName());
					}
					boolean isBindFB = UserInformation.getInstance().isBindFB();
					unbundParams.put("isFBbind", isBindFB ? "1" : "0");
					if (isBindFB) {
						unbundParams.put("FBName", UserInformation.getInstance().getFbName());
					}
					unbundParams.put("dev", "android");
					unbundParams.put("msg", arg.optString("msg"));
					unbundParams.put("userId", UserInformation.getInstance().getUserId());
					unbundParams.put("gameCode", UserInformation.getInstance().getGameCode());
					
					// Mirrors the Facebook rule: a Google-type login always logs out, and other
					// types log out only when neither binding remains.
					if (UserType.GOOGLE_TYPE == UserInformation.getInstance().getUserType()) {
						SharedPreferencesHelper.getInstance().setUserType(
								mActivity, UserType.ANYNOMOUS_TYPE.ordinal()); // 回到匿名状态
						unbundParams.put("isLogout", "1");
					} else {
						if (isBindGP || isBindFB) {
							unbundParams.put("isLogout", "0");
						}else {
							SharedPreferencesHelper.getInstance().setUserType(
									mActivity, UserType.ANYNOMOUS_TYPE.ordinal()); // 回到匿名状态
							unbundParams.put("isLogout", "1");
						}
					}
					mUnbindCallback.onResult(
							1,
							unbundParams);
				} else {
					// Failure is reported through the unbind callback, with the server's message
					// stored in the shared map.
					bindParams.put("msg", arg.optString("msg"));
					mUnbindCallback.onResult(
							0,
							bindParams);

				}
			}

			@Override
			public void callbackError(String msg) {
				bindParams.put("msg", msg);
				mUnbindCallback.onResult(
						0, bindParams);
			}
		};
		DoRequestUtils.doRequest(mActivity, dataCallback, new RequestModel(
				"https://passport.example/unbind_gp/v2", mActivity, entity));
	}
}
