package com.qualevel.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.mimetra.sdk.business.InteractiveHandle;
import com.mimetra.sdk.platform.AtlasGameSDK;
import com.qualevel.gamesdk.billing.CheckoutActivity;
import com.qualevel.gamesdk.billing.CheckoutService;
import com.qualevel.gamesdk.callback.BindCallback;
import com.qualevel.gamesdk.callback.CallbackInstance;
import com.qualevel.gamesdk.callback.FAQCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.UnbindCallback;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.ApplicationPrefUtils;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.ResourceMans;
import com.sylavik.sdk.utils.SDKTrackerManager;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK as the game sees it: set-up, logins, the SDK views, account binding, purchases and the
 * player reports. Results come back through the callbacks in com.qualevel.gamesdk.callback.
 */
public class AtlasGameSDKApi {
	private static final String TAG = "AtlasGameSDKApi";
	private static final int RC_GOOGLE_SIGN_IN = 9001;

	public enum PLATFORM {
		SQGames
	}

	/**
	 * A third-party sign-in's outcome: the credential the SDK server checks (Facebook access
	 * token, Google server auth code), or a message.
	 */
	private interface SignInListener {
		void onSignedIn(String credential);

		void onFailed(String msg);
	}

	private final PLATFORM platform;
	private CallbackManager facebookCallbackManager;
	private SignInListener pendingGoogleSignIn;
	private Dialog sdkView;

	public AtlasGameSDKApi(PLATFORM platform) {
		this.platform = platform;
	}

	/**
	 * Sets up the Facebook SDK with the game's app id, so sign-in and app events work, and starts
	 * AppsFlyer with the game's dev key for its events.
	 */
	public void sqSDKInit(Activity activity) {
		Log.i(TAG, "init " + platform);
		FacebookSdk.setApplicationId(AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID"));
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		facebookCallbackManager = CallbackManager.Factory.create();
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(),
				AtlasGameSDK.reflectSDKConfigValue("APPSFLYER_DEV_KEY"));
	}

	/**
	 * Sends the install report and starts CheckoutService, which recovers owned purchases.
	 */
	public void onCreate(Activity activity) {
		new SDKTrackerManager(activity).onCreate();
		activity.startService(new Intent(activity, CheckoutService.class));
	}

	// The SDK keeps no state of its own across start, resume, pause and stop.
	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/** Closes an SDK view still open on the activity. */
	public void onDestroy(Activity activity) {
		if (sdkView != null) {
			sdkView.dismiss();
			sdkView = null;
		}
	}

	/**
	 * Sign-in results come back here: Facebook's through its callback manager, Google's as the
	 * result of the sign-in intent.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_GOOGLE_SIGN_IN && pendingGoogleSignIn != null) {
			SignInListener listener = pendingGoogleSignIn;
			pendingGoogleSignIn = null;
			try {
				listener.onSignedIn(GoogleSignIn.getSignedInAccountFromIntent(data)
						.getResult(ApiException.class).getServerAuthCode());
			} catch (ApiException e) {
				listener.onFailed("Google sign-in failed: " + e.getStatusCode());
			}
		}
	}

	/**
	 * Ends the SDK session; the next auto-login is a guest login.
	 */
	public void sqSDKLogout(Context context, LogoutCallback callback) {
		UserInformation.getInstance().logout();
		SharedPreferencesHelper.getInstance().setUserType(context, UserType.ANYNOMOUS_TYPE.ordinal());
		LoginManager.getInstance().logOut();
		callback.onFinished();
	}

	/**
	 * Logs in again the way the user last did: as a guest, or with Facebook or Google Play.
	 */
	public void sqSDKAutoLogin(Activity activity, LoginCallback callback) {
		UserType userType = SharedPreferencesHelper.getInstance().getUserType(activity);
		if (UserType.FACEBOOK_TYPE == userType) {
			sqSDKFacebookLogin(activity, callback);
		} else if (UserType.GOOGLE_TYPE == userType) {
			sqSDKGoogleLogin(activity, callback);
		} else {
			guestLogin(activity, callback);
		}
	}

	/**
	 * The login view: guest, Facebook or Google Play. Closing it without a choice reports nothing.
	 */
	public void sqSDKPresentLoginView(final Activity activity, final LoginCallback callback) {
		sdkView = new AlertDialog.Builder(activity)
				.setTitle(ResourceMans.getStringId(activity, "sdk_login_title"))
				.setItems(ResourceMans.getArrayId(activity, "sdk_login_types"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 1) {
									sqSDKFacebookLogin(activity, callback);
								} else if (which == 2) {
									sqSDKGoogleLogin(activity, callback);
								} else {
									guestLogin(activity, callback);
								}
							}
						}).show();
	}

	/**
	 * The FAQ page in a full-screen view.
	 */
	public void sqSDKPresentFAQView(Activity activity, final FAQCallback callback) {
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constant.GAME_URL + Constant.GAME_FAQ);
		sdkView = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
		sdkView.setContentView(webView);
		sdkView.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				callback.onViewShow();
			}
		});
		sdkView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onViewDismiss();
			}
		});
		sdkView.show();
	}

	public void sqSDKFacebookLogin(Activity activity, LoginCallback callback) {
		thirdPartyLogin(activity, UserType.FACEBOOK_TYPE, Constant.LOGINRELEASE_URL + Constant.FACEBOOK_URL, callback);
	}

	public void sqSDKGoogleLogin(Activity activity, LoginCallback callback) {
		thirdPartyLogin(activity, UserType.GOOGLE_TYPE, Constant.LOGINRELEASE_URL + Constant.GOOGLE_URL, callback);
	}

	public void sqSDKFacebookBind(Activity activity, BindCallback callback) {
		bind(activity, UserType.FACEBOOK_TYPE, callback);
	}

	public void sqSDKGoogleBind(Activity activity, BindCallback callback) {
		bind(activity, UserType.GOOGLE_TYPE, callback);
	}

	public void sqSDKFacebookUnbind(Activity activity, UnbindCallback callback) {
		CallbackInstance.getInstance().setmUnbundCallback(callback);
		new InteractiveHandle(activity).SDKrequestUnbundAction(UserType.FACEBOOK_TYPE);
	}

	public void sqSDKGoogleUnbind(Activity activity, UnbindCallback callback) {
		CallbackInstance.getInstance().setmUnbundCallback(callback);
		new InteractiveHandle(activity).SDKrequestUnbundAction(UserType.GOOGLE_TYPE);
	}

	/**
	 * Buys productId through CheckoutActivity; its outcome reaches the callback.
	 */
	public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel,
			String serverId, String productId, String outOrderId, String extendParam,
			PurchaseCallback callback) {
		CallbackInstance.getInstance().setPurchaseCallback(callback);
		Intent intent = new Intent(activity, CheckoutActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("roleId", roleId);
		intent.putExtra("roleName", roleName);
		intent.putExtra("roleLevel", roleLevel);
		intent.putExtra("serverId", serverId);
		intent.putExtra("outOrderId", outOrderId);
		intent.putExtra("extendParam", extendParam);
		activity.startActivity(intent);
	}

	/**
	 * Keeps the game server the player entered (bind requests send it) and reports it.
	 */
	public void sqSDKReportServerCode(Activity activity, final String serverId) {
		SharedPreferencesHelper.getInstance().setServerCode(activity, serverId);
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
		Bundle params = new Bundle();
		params.putString("userId", UserInformation.getInstance().getUserId());
		params.putString("loginAccount", loginAccount);
		params.putString("gameServerId", serverId);
		DoRequestUtils.doSignedRequest(activity, Constant.LOGINRELEASE_URL + Constant.ENTERSERVER_URL, loginAccount + serverId,
				params, new NetUtil.DataCallback<JSONObject>() {
					@Override
					public void callbackSuccess(JSONObject result) {
						Log.i(TAG, "server code " + serverId + " reported: " + result.optString("msg"));
					}

					@Override
					public void callbackError(String error) {
						Log.e(TAG, "server code " + serverId + " not reported: " + error);
					}
				});
	}

	private void guestLogin(Activity activity, LoginCallback callback) {
		String deviceId = ApplicationPrefUtils.getGoogleAdveriseId(activity);
		Bundle params = new Bundle();
		params.putString("deviceId", deviceId);
		requestServerLogin(activity, UserType.ANYNOMOUS_TYPE, Constant.MPASSPORT_URL + Constant.DIRLOGIN,
				deviceId, params, callback);
	}

	/**
	 * Logs in on the SDK server with a credential of the given type. A success fills
	 * UserInformation, keeps the type for the next auto-login and gives the game the keys of
	 * SQwan's loginSuccess.
	 */
	private void requestServerLogin(final Activity activity, final UserType userType, String url,
			String credential, Bundle params, final LoginCallback callback) {
		DoRequestUtils.doSignedRequest(activity, url, credential, params, new NetUtil.DataCallback<JSONObject>() {
			@Override
			public void callbackSuccess(JSONObject result) {
				JSONObject data = result.optJSONObject("data");
				if (result.optInt("result") != 1 || data == null) {
					loginFailed(callback, result.optString("msg"));
					return;
				}
				UserInformation user = UserInformation.getInstance();
				user.updateLoginInfo(userType, data);
				SharedPreferencesHelper.getInstance().setUserType(activity, userType.ordinal());
				Map<String, String> loginParams = new HashMap<String, String>();
				loginParams.put("userId", user.getUserId());
				loginParams.put("sign", data.optString("sign"));
				loginParams.put("timeStamp", data.optString("timeStamp"));
				loginParams.put("dev", "android");
				loginParams.put("gameCode", user.getGameCode());
				loginParams.put("channelId", "googlePlay");
				loginParams.put("isGPbind", user.isBindGP() ? "1" : "0");
				loginParams.put("isFBbind", user.isBindFB() ? "1" : "0");
				loginParams.put("msg", result.optString("msg"));
				callback.onResult(1, loginParams);
			}

			@Override
			public void callbackError(String error) {
				loginFailed(callback, error);
			}
		});
	}

	private static void loginFailed(LoginCallback callback, String msg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("msg", msg);
		callback.onResult(0, params);
	}

	/**
	 * Signs in with Facebook or Google, then logs in on the SDK server with that sign-in.
	 */
	private void thirdPartyLogin(final Activity activity, final UserType userType, final String url,
			final LoginCallback callback) {
		signIn(activity, userType, new SignInListener() {
			@Override
			public void onSignedIn(String credential) {
				Bundle params = new Bundle();
				params.putString(credentialKey(userType), credential);
				params.putString("appId", AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID"));
				requestServerLogin(activity, userType, url, credential, params, callback);
			}

			@Override
			public void onFailed(String msg) {
				loginFailed(callback, msg);
			}
		});
	}

	/**
	 * Signs in with Facebook or Google, then asks InteractiveHandle to bind that account to the
	 * logged-in user; InteractiveHandle reports to the callback registered here.
	 */
	private void bind(final Activity activity, final UserType userType, final BindCallback callback) {
		CallbackInstance.getInstance().setBindCallback(callback);
		signIn(activity, userType, new SignInListener() {
			@Override
			public void onSignedIn(String credential) {
				Bundle args = new Bundle();
				args.putString(credentialKey(userType), credential);
				new InteractiveHandle(activity).SDKrequestBindAction(args, userType);
			}

			@Override
			public void onFailed(String msg) {
				callback.onResult(0, Collections.singletonMap("msg", msg));
			}
		});
	}

	/** Facebook's credential is its access token, Google's the server auth code. */
	private static String credentialKey(UserType userType) {
		return UserType.FACEBOOK_TYPE == userType ? "accessToken" : "code";
	}

	private void signIn(Activity activity, UserType userType, SignInListener listener) {
		if (UserType.FACEBOOK_TYPE == userType) {
			facebookSignIn(activity, listener);
		} else {
			googleSignIn(activity, listener);
		}
	}

	private void facebookSignIn(Activity activity, final SignInListener listener) {
		LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				listener.onSignedIn(result.getAccessToken().getToken());
			}

			@Override
			public void onCancel() {
				listener.onFailed("Facebook login cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				listener.onFailed(error.getMessage());
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
	}

	/**
	 * Starts Google sign-in for a server auth code; the answer arrives in onActivityResult.
	 */
	private void googleSignIn(Activity activity, SignInListener listener) {
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestServerAuthCode(AtlasGameSDK.reflectSDKConfigValue("GOOGLE_CLIENT_ID"))
				.requestEmail().build();
		pendingGoogleSignIn = listener;
		activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(),
				RC_GOOGLE_SIGN_IN);
	}
}
