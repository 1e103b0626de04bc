/*
 * Exposes the game's channel interface as one shared instance and hands login, logout, account
 * binding, payment, player reports and activity lifecycle calls to a single SQwan object, which
 * talks to the game SDK. Results come back to native code through the static native methods
 * declared here. initChannelManager must run before any of those calls, because it is what gives
 * SQwan its activity, context and SDK object.
 */
package com.veldavia.gcld.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldavia.common.IChannelExtendClass;
import com.veldavia.common.IChannelManager;
import com.veldavia.gcld.channel.sdk.SQwan;

public class ChannelManager extends IChannelExtendClass implements IChannelManager {
    /**
     * Sent as channelId in every native message SQwan builds, read through getChannelId on the
     * shared instance.
     */
    private static final String CHANNEL_ID = "and_en37wan";

    private final String TAG = "ChannelManager";
    /**
     * Created when the class loads; SQwan reaches it through getInstance to read the channel ID.
     */
    private static final ChannelManager instance = new ChannelManager();
    public static ChannelManager getInstance() {
        return instance;
    }

    public int channelId = 0;

    /**
     * Each native message is built in this order: nativeMessageBegin, any number of keyed
     * nativeAdd calls, then nativeMessageEnd; every sender in SQwan keeps that order.
     */
    public static native void nativeMessageBegin();
    public static native void nativeAddBoolean(String key, boolean value);
    public static native void nativeAddInt(String key, int value);
    public static native void nativeAddFloat(String key, float value);
    public static native void nativeAddString(String key, String value);
    public static native void nativeMessageEnd();

    private Activity activity;
    private Context context;

    @Override
    public void initChannelManager(Activity act, Context ctx) {
        context = ctx;
        activity = act;
        // Stores the activity and context in SQwan and creates its SDK object; until this runs
        // SQwan's activity and SDK fields are null, so the forwarding methods here would throw a
        // NullPointerException.
        SQwanSDK.initSDK(act, ctx);
    }

    @Override
    public String getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * The single SQwan every call goes through; it exists as soon as the manager does but is
     * usable only after initChannelManager.
     */
    private SQwan SQwanSDK = new SQwan();

    @Override
    public void initSDK() {

    }

    @Override
    public void login() {
        Log.e(TAG, "@@@ user login ");
        SQwanSDK.userLogin();
    }
    @Override
    public void loginWithSdkId(int ChannelIndex) {
        // Index 0 is ignored, -1 opens the SDK login view, and any other value goes to
        // SQwan.loginWithSdkId, which handles -2, -3 and -4; a 0 therefore never reaches SQwan's
        // own 0 branch from here.
        if (ChannelIndex != 0) {
            if (ChannelIndex == -1) {
                SQwanSDK.presentSDKLoginView();
            } else {
                SQwanSDK.loginWithSdkId(ChannelIndex);
            }
        }
    }
    public void bindWithSdkId(int ChannelIndex){
        // Codes: -1 opens the login view, 101 and 102 bind and unbind Facebook, 201 and 202 bind
        // and unbind Google Play; 0 is ignored, and any other code trips the assert only when
        // assertions are enabled, otherwise it does nothing.
        if (ChannelIndex != 0) {
            if (ChannelIndex == -1) {
                SQwanSDK.presentSDKLoginView();
            }else if (ChannelIndex == 101){
                SQwanSDK.FBbind();
            } else if (ChannelIndex == 102){
                SQwanSDK.FBunbind();
            } else if (ChannelIndex == 201){
                SQwanSDK.GPbind();
            } else if (ChannelIndex == 202){
                SQwanSDK.GPunbind();
            } else {
                assert false;
            }
        }
    }

    public void directLogin(String userName, String password) {}
    public void directRegister(String userName, String password) {}
    public void autoRegist() {}
    public void bindAccount(String uname, String password) {}
    public void changePassword(String uname, String password, String newPassword) {}

    @Override
    public void logout() {
        SQwanSDK.logout();
    }

    @Override
    public void logoutWithSdkId(int ChannelIndex) {
        assert ChannelIndex == 0 || ChannelIndex == 1;
    }

    @Override
    public void destorySDK() {}

    @Override
    public void updatePlayerInfo(String userID, String roleID, String curVipLevel, String roleName,
                                 String serverID, String info) {
        Log.e(TAG, userID + " " + roleID + " " + curVipLevel + " " + roleName + " " + serverID);
        // Only serverID and curVipLevel reach the SDK: the server code is reported on the UI
        // thread, and curVipLevel is sent as the level-achieved event.
        SQwanSDK.requestSDKreportServerCode(serverID);
        SQwanSDK.logAchievedLevelEvent(curVipLevel);
    }

    public void sync() {

    }

    @Override
    public void pay(String uid, String playerId, String playerName, String serverId, String args) {
        // args carries the purchase details as JSON; SQwan parses it and starts the purchase, and
        // the outcome is shown as a toast, not sent to native code.
        SQwanSDK.pay(uid, playerId, playerName, serverId, args);
    }

    public void payResult(String purchaseData, String dataSignature) {

    }

    @Override
    public void shareLink(String name, String caption, String description, String link, String picture) {

    }

    private void initServer(String serverName) {}

    public void onStart() {
        // The lifecycle methods pass straight through to the SDK with the activity stored at init;
        // onStart also logs signing key hashes.
        SQwanSDK.onStart();
    }
    public void onResume() {
        SQwanSDK.onResume();
    }
    public void onPause() {
        SQwanSDK.onPause();
    }
    public void onStop() {
        SQwanSDK.onStop();
    }
    public void onDestroy() {
        SQwanSDK.onDestroy();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SQwanSDK.onActivityResult(requestCode, resultCode, data);
    }
}
