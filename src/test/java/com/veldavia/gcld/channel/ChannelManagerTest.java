/*
 * Tests the channel calls that the engine makes apart from bind and pay: the install report at
 * start, guest login, logout, requests made with no network or refused by the server, and closing
 * an open SDK view when the game is destroyed. Each test starts a fresh game through
 * ChannelTestBase and checks what SdkServer received, which engine messages were sent, and which
 * toasts or dialogs appeared.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.qualevel.gamesdk.billing.CheckoutService;
import com.sylavik.sdk.data.HttpRequestEntity;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.ApplicationPrefUtils;
import com.sylavik.sdk.utils.Constant;
import com.sylavik.sdk.utils.NetAsyncTask;
import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.veldavia.host.GameHost;
import com.veldavia.host.ShadowAdvertisingIdClient;
import com.veldavia.host.ShadowChannelManager;
import com.veldavia.host.ShadowLoginManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ChannelManagerTest extends ChannelTestBase {
    @Test
    public void initReportsTheInstallOnceAndStartsPurchaseRecovery() {
        // The first report, which startGame already waited for, is marked as a first run and
        // carries the advertising id from ShadowAdvertisingIdClient.
        Map<String, String> report = request("installInfo", 1);
        assertEquals("1", report.get("result"));
        assertEquals("1", report.get("isFirstRun"));
        assertEquals(ShadowAdvertisingIdClient.ID, report.get("gpid"));
        // The flag is set asynchronously, so the test waits for it instead of asserting it at
        // once.
        GameHost.await("the first-start flag", () -> ApplicationPrefUtils.getFirstStartFlag(game));
        assertEquals(CheckoutService.class.getName(),
                shadowOf(game).getNextStartedService().getComponent().getClassName());

        // A second start of the activity sends a second report, now with isFirstRun 0 because the
        // flag is set.
        GameHost.start();
        assertEquals("0", request("installInfo", 2).get("isFirstRun"));
    }

    @Test
    public void channelId() {
        assertEquals("and_en37wan", channel.getChannelId());
    }

    @Test
    public void loginLogsInAsAGuestAndTellsTheEngine() {
        // On a fresh install, login goes to login/dirLogin as a guest, with the stored advertising
        // id sent as deviceId.
        channel.login();
        Map<String, Object> login = message("login");
        Map<String, String> request = request("login/dirLogin", 1);
        assertEquals(ShadowAdvertisingIdClient.ID, request.get("deviceId"));
        assertEquals("1", request.get("result"));
        assertEquals("https", request.get("scheme"));
        assertEquals(UserInformation.getInstance().getUserId(), login.get("uid"));
        assertEquals("0", login.get("isGPBind"));
        assertEquals("0", login.get("isFBBind"));
        // The sign sent to the engine must have the form CommonUtil.getMd5Str gives: 32 lower-case
        // hex characters.
        assertTrue(((String) login.get("sign")).matches("[0-9a-f]{32}"));
        assertTrue(UserInformation.getInstance().getLoginStatus());
    }

    @Test
    public void loginRefusedByTheServerOnlyShowsAToast() {
        // a device that gave no advertising id: the server refuses the guest login
        ApplicationPrefUtils.setGoogleAdveriseId(game, null);
        // The request still reaches the server, which answers result 0; the channel only shows the
        // server's message as a toast and sends the engine no login message.
        channel.login();
        assertEquals("0", request("login/dirLogin", 1).get("result"));
        GameHost.await("the toast", () -> "message: no device id".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowChannelManager.last("login"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheEngine() {
        ShadowLoginManager.account = "fb-ann";
        // -3 logs in with Facebook, so the final check shows that logout resets the saved user
        // type to guest, not just the session.
        channel.loginWithSdkId(-3);
        message("login");
        channel.logout();
        assertEquals(1, message("logout").get("state"));
        assertFalse(UserInformation.getInstance().getLoginStatus());
        // logged twice by logout itself, then once by its LogoutCallback
        GameHost.await("the logout callback", () -> ShadowLog.getLogsForTag("SQwan").stream()
                .filter(log -> log.msg.equals(" --------> userLogout")).count() == 3);
        // the next auto-login is a guest one
        assertEquals(UserType.ANYNOMOUS_TYPE, SharedPreferencesHelper.getInstance().getUserType(game));
    }

    @Test
    public void requestsWithoutNetworkEndInTheNetworkErrorNotice() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetUtil.hasNetwork false, so the login ends in the
        // network-error toast and no login message.
        shadowOf(cm).setActiveNetworkInfo(null);
        channel.login();
        GameHost.await("the toast", () -> ("message: " + game.getString(com.sylavik.sdk.R.string.network_error_notice))
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowChannelManager.last("login"));

        // a request sent with no callback ends quietly
        NetAsyncTask task = new NetAsyncTask(game, null);
        task.execute(new RequestModel(Constant.AD_URL + Constant.REFERRER_URL, game, new HttpRequestEntity(new Bundle())));
        // Reaching FINISHED is the only check, since a null callback leaves nothing else to
        // observe.
        GameHost.await("the request's end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void destroyingTheGameClosesAnOpenSdkView() {
        // -2 opens the FAQ view as a dialog, and the channel's onDestroy must dismiss it.
        channel.loginWithSdkId(-2);
        GameHost.await("the FAQ view", () -> ShadowDialog.getLatestDialog() != null);
        Dialog faq = ShadowDialog.getLatestDialog();
        assertTrue(faq.isShowing());
        channel.onDestroy();
        assertFalse(faq.isShowing());
    }
}
