/*
 * Wraps the game SDK for one activity: it starts the SDK, forwards activity lifecycle events, and
 * runs login, account binding, purchase, server report and level tracking calls. initSDK must run
 * first, because it stores the activity and context and creates the SDK object that every other
 * method uses. Login, logout, FAQ, purchase and server report calls are posted to the UI thread;
 * bind, unbind and lifecycle calls run on the caller's thread. Login, logout, bind and unbind
 * outcomes go back to native code as keyed messages through ChannelManager's static native
 * methods, while purchase, FAQ and login failures only log or show a toast.
 */
package com.veldavia.gcld.channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.BindCallback;
import com.qualevel.gamesdk.callback.FAQCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.UnbindCallback;
import com.facebook.appevents.AppEventsLogger;
import com.veldavia.gcld.channel.ChannelManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SQwan {
    private final String TAG = "SQwan";

    private Activity activity;
    private Context context;

    /**
     * Null until initSDK runs; every SDK call in this class goes through it.
     */
    private AtlasGameSDKApi atlasGameSDKApi;

    public void initSDK(Activity activity, Context ctx) {
        this.activity = activity;
        this.context = ctx;
        atlasGameSDKApi = new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.SQGames);

        // sqSDKInit runs before onCreate; the intent's action and data are read only for the log
        // line below.
        atlasGameSDKApi.sqSDKInit(activity);
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();

        atlasGameSDKApi.onCreate(activity);
        Log.i("onCreate", "action:" + action + " data:" + uri);
    }

    public void logout() {
        Log.e("SQwan", " --------> userLogout");
        Log.e("SQwan", " --------> userLogout");
        // Native code is told of the logout before the SDK logout even starts, so the reply does
        // not wait for the SDK callback, whose only job is a log line.
        ChannelManager.nativeMessageBegin();
        ChannelManager.nativeAddInt("state", 1);
        ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
        ChannelManager.nativeAddString("action", "logout");

        ChannelManager.nativeMessageEnd();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKLogout(context, new LogoutCallback() {
                    @Override
                    public void onFinished() {
                        Log.e(TAG, " --------> userLogout");
                    }
                });
            }
        });
    }

    public void onStart() {

        // Key hashes are logged on every start, after the SDK's own onStart.
        atlasGameSDKApi.onStart(activity);
        //获取SHA-1密钥的工具
        getFacebookKeyHash();
    }

    public void onResume() {
        atlasGameSDKApi.onResume(activity);
    }

    public void onPause() {
        atlasGameSDKApi.onPause(activity);
    }

    public void onStop() {
        atlasGameSDKApi.onStop(activity);
    }

    public void onDestroy() {
        atlasGameSDKApi.onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        atlasGameSDKApi.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Called by all four login paths when stateCode is 1. Keys are read with the SDK's spelling
     * isGPbind and isFBbind but sent to native code as isGPBind and isFBBind; a missing key gives
     * null, which is passed on as is. dev, gameCode and the SDK's channelId are only logged, and
     * the channelId sent is the manager's constant.
     */
    private void loginSuccess(Map<String, String> params) {
        String userId = params.get("userId");
        String sign = params.get("sign");
        String timeStamp = params.get("timeStamp");
        String dev = params.get("dev");
        String gameCode = params.get("gameCode");
        String channelId = params.get("channelId");
        String isGPbind = params.get("isGPbind");
        String isFBbind = params.get("isFBbind");
        String message = "userType:" + " " +
                "   \nuserId:" + userId +
                "    \ntimeStamp:" + timeStamp +
                "    \ndev:" + dev +
                "    \ngameCode:" + gameCode +
                "    \nchannelId:" + channelId +
                "    \nisGPBind:" + isGPbind +
                "    \nisFBBind:" + isFBbind;
        Log.i(TAG, message);

        // This message is sent only for a successful login, with state always 1; the uid,
        // timeStamp and sign come from the SDK result.
        ChannelManager.nativeMessageBegin();
        ChannelManager.nativeAddInt("state", 1);
        ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
        ChannelManager.nativeAddString("action", "login");
        ChannelManager.nativeAddString("uid", userId);
        ChannelManager.nativeAddString("isGPBind", isGPbind);
        ChannelManager.nativeAddString("isFBBind", isFBbind);
        ChannelManager.nativeAddString("timeStamp", timeStamp);
        ChannelManager.nativeAddString("sign", sign);
        ChannelManager.nativeMessageEnd();
    }

    /**
     * Tries the SDK's automatic login on the UI thread.
     */
    public void userLogin() {
        Log.e(TAG, " --------> userLogin");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKAutoLogin(activity, new LoginCallback() {
                    @Override
                    public void onResult(int stateCode, Map<String, String> params) {
                        // Only stateCode 1 counts as success. On any other code the SDK's msg is
                        // shown, so msg timeout gives the toast message: timeout and a missing msg
                        // gives message: null; no native message is sent on failure.
                        if (1 == stateCode) {
                            loginSuccess(params);
                        } else {
                            String message = params.get("msg");
                            message = "message: " + message;
                            Log.i(TAG, message);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * A login made in the SDK login view reaches native code like any other login. A failure
     * only shows a toast.
     */
    public void presentSDKLoginView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKPresentLoginView(activity, new LoginCallback() {
                    @Override
                    public void onResult(int stateCode, Map<String, String> params) {
                        if (1 == stateCode) {
                            loginSuccess(params);
                        } else {
                            String message = params.get("msg");
                            message = "message: " + message;
                            Log.i(TAG, message);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reached from ChannelManager only with values other than 0 and -1, so the 0 branch runs only
     * when this is called directly. -2 opens the FAQ view, -3 starts Facebook login and -4 Google
     * Play login; other values trip the assert only when assertions are enabled.
     */
    public void loginWithSdkId(int type) {
        if (type == 0) {
            presentSDKLoginView();
        } else if (type == -2) {
            Log.i(TAG, "userCenter: onTap");
            requestSDKFAQView();
        } else if (type == -3) {
            userFacebookLogin();
        } else if (type == -4) {
            userGooglePlayLogin();
        } else {
            assert false;
        }
    }

    /**
     * Shows the SDK FAQ view on the UI thread; its callbacks only log when the view shows and is
     * dismissed, and nothing goes to native code.
     */
    private void requestSDKFAQView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKPresentFAQView(activity, new FAQCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG, "userCenter: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG, "userCenter: onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * Same result handling as userLogin, with Google Play as the login route.
     */
    private void userGooglePlayLogin() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKGoogleLogin(activity, new LoginCallback() {
                    @Override
                    public void onResult(int stateCode, Map<String, String> params) {
                        if (1 == stateCode) {
                            loginSuccess(params);
                        } else {
                            String message = params.get("msg");
                            message = "message: " + message;
                            Log.i(TAG, message);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same result handling as userLogin, with Facebook as the login route.
     */
    private void userFacebookLogin() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKFacebookLogin(activity, new LoginCallback() {
                    @Override
                    public void onResult(int stateCode, Map<String, String> params) {
                        if (1 == stateCode) {
                            loginSuccess(params);
                        } else {
                            String message = params.get("msg");
                            message = "message: " + message;
                            Log.i(TAG, message);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the login methods this is not posted to the UI thread; the SDK call runs on whatever
     * thread calls it.
     */
    public void GPbind() {
        atlasGameSDKApi.sqSDKGoogleBind(activity, new BindCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {

                boolean result = false;
                // A reply goes to native code on success and on failure alike: state stays 1 and
                // result carries the outcome. Only a success adds the bind flags, read from the
                // SDK's isGPbind and isFBbind keys and sent as isGPBind and isFBBind.
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("channel", "GP");
                ChannelManager.nativeAddString("action", "bind");

                if (stateCode == 1) {
                    result = true;
                    String isGPbind = params.get("isGPbind");
                    String isFBbind = params.get("isFBbind");
                    ChannelManager.nativeAddString("isGPBind", isGPbind);
                    ChannelManager.nativeAddString("isFBBind", isFBbind);
                } else {
                    String message = params.get("msg");
                    Log.i(TAG, message);
                }

                ChannelManager.nativeAddBoolean("result", result);
                ChannelManager.nativeMessageEnd();

            }
        });
    }

    public void GPunbind() {
        // Same threading as GPbind: called directly, not posted to the UI thread.
        atlasGameSDKApi.sqSDKGoogleUnbind(activity, new UnbindCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {

                boolean result = false;

                // The unbind reply reports its outcome under isUnBind rather than result as bind
                // does. On success isLoginOut copies the SDK's isLogout value along with both bind
                // flags; on failure isLoginOut is fixed at 0 and no bind flags are added.
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("action", "unbind");
                ChannelManager.nativeAddString("channel", "GP");

                if (1 == stateCode) {
                    result = true;
                    String isLogout = params.get("isLogout");
                    String isGPbind = params.get("isGPbind");
                    String isFBbind = params.get("isFBbind");

                    ChannelManager.nativeAddString("isGPBind", isGPbind);
                    ChannelManager.nativeAddString("isFBBind", isFBbind);
                    ChannelManager.nativeAddString("isLoginOut", isLogout);
                } else {
                    ChannelManager.nativeAddString("isLoginOut", "0");
                    String message = params.get("msg");
                    Log.i(TAG, message);
                }

                ChannelManager.nativeAddBoolean("isUnBind", result);
                ChannelManager.nativeMessageEnd();

            }
        });
    }

    public void FBbind() {
        // Mirrors GPbind with channel FB; the reply carries the same keys.
        atlasGameSDKApi.sqSDKFacebookBind(activity, new BindCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {

                boolean result = false;
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("channel", "FB");
                ChannelManager.nativeAddString("action", "bind");

                if (stateCode == 1) {
                    result = true;
                    String isGPbind = params.get("isGPbind");
                    String isFBbind = params.get("isFBbind");
                    ChannelManager.nativeAddString("isGPBind", isGPbind);
                    ChannelManager.nativeAddString("isFBBind", isFBbind);
                } else {
                    String message = params.get("msg");
                    Log.i(TAG, message);
                }

                ChannelManager.nativeAddBoolean("result", result);
                ChannelManager.nativeMessageEnd();

            }
        });
    }

    public void FBunbind() {
        // Mirrors GPunbind with channel FB; the reply carries the same keys.
        atlasGameSDKApi.sqSDKFacebookUnbind(activity, new UnbindCallback() {
            @Override
            public void onResult(int stateCode, Map<String, String> params) {
                boolean result = false;

                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("action", "unbind");
                ChannelManager.nativeAddString("channel", "FB");

                if (1 == stateCode) {
                    result = true;
                    String isLogout = params.get("isLogout");
                    String isGPbind = params.get("isGPbind");
                    String isFBbind = params.get("isFBbind");
                    ChannelManager.nativeAddString("isGPBind", isGPbind);
                    ChannelManager.nativeAddString("isFBBind", isFBbind);
                    ChannelManager.nativeAddString("isLoginOut", isLogout);
                } else {
                    ChannelManager.nativeAddString("isLoginOut", "0");
                    String message = params.get("msg");
                    Log.i(TAG, message);
                }

                ChannelManager.nativeAddBoolean("isUnBind", result);
                ChannelManager.nativeMessageEnd();

            }
        });
    }

    /**
     * Looks up the signing certificates of a fixed package name, digests each with SHA-1 (the
     * standard algorithm name SHA maps to it) and logs the Base64 text, one line per signature. If
     * that package is not installed, getPackageInfo throws and only the exception is logged.
     */
    private void getFacebookKeyHash() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.games37.nhly",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature, so each logged hash covers exactly one
                // certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KeyHash:", e.getStackTrace().toString());
        } catch (NoSuchAlgorithmException e1) {
            Log.e("KeyHash:", e1.getStackTrace().toString());
        }
    }

    /**
     * Passed as requestCode to requestSDKInAppBilling.
     */
    private final int payStatusCode = 101;

    private void requestSDKInAppBilling(final String productId, int requestCode, final String price,
                                        final String serverId, final String roleName, final String roleId,
                                        final String roleLevel, final String numofCoins, final String outOrderId, final String extendParam) {
        // Posts the purchase to the UI thread. The SDK receives the role, server, product, order
        // and extendParam values; the result only shows a toast and is not sent to native code.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId,
                        productId, outOrderId, extendParam, new PurchaseCallback() {
                            @Override
                            public void onResult(int stateCode, Map<String, String> params) {
                                if (1 == stateCode) {
                                    // This productId comes from the SDK's result and shadows the
                                    // method parameter of the same name.
                                    String productId = params.get("productId");
                                    String message = "productId: " + productId;
                                    Log.i(TAG, message);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                } else {
                                    String message = params.get("msg");
                                    message = "message: " + message;
                                    Log.i(TAG, message);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Parses args as JSON with itemId, money, playerLv, gold and orderId read as strings, then
     * starts a purchase whether or not parsing succeeded.
     */
    public void pay(
            String uid,
            String playerId,
            String playerName,
            String serverId,
            String args) {
        String itemId = null;
        String money = null;
        String roleName = playerName;
        String roleId = playerId;
        String playerLv = null;
        String gold = null;
        String orderId = "";
        // Never assigned from args, so the purchase always gets null for extendParam.
        String extendParam = null;
        JSONObject jsonObject = null;
        try {
            // getString throws on the first missing key, so the fields after it keep their
            // defaults. Example: args {"itemId":"p1","money":"0.99"} sets itemId and money, stops
            // at playerLv, and the purchase goes ahead with playerLv and gold null and orderId
            // empty; text that is not JSON leaves every field but orderId null.
            jsonObject = new JSONObject(args);
            itemId = jsonObject.getString("itemId");
            money = jsonObject.getString("money");
            playerLv = jsonObject.getString("playerLv");
            gold = jsonObject.getString("gold");
            orderId = jsonObject.getString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestSDKInAppBilling(itemId, payStatusCode, money, serverId, roleName, roleId, playerLv, gold, orderId, extendParam);
    }

    /**
     * Posts the server report to the UI thread; nothing is returned or sent to native code.
     */
    public void requestSDKreportServerCode(final String serverId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                atlasGameSDKApi.sqSDKReportServerCode(activity, serverId);
            }
        });
    }

    /**
     * Sends the same level string to AppsFlyer as af_level_achieved under key af_level, and to
     * Facebook app events as fb_mobile_level_achieved under key fb_level. Both calls run on the
     * caller's thread.
     */
    public void logAchievedLevelEvent(String level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);

        // Logs an app event.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", params);

        Log.i(TAG, "上报等级");
    }
}
