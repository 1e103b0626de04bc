/*
 * Tests the login entry points of loginWithSdkId, and the login view that bindWithSdkId(-1) also
 * opens. -1 shows a three-item chooser, -2 the FAQ view, -3 Facebook login, and -4 Google sign-in,
 * whose result comes back through the game activity. A successful login must reach the engine as a
 * login message and the server as a request; a cancelled one only shows a toast.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import com.sylavik.sdk.data.UserInformation;
import com.veldavia.host.GameHost;
import com.veldavia.host.ShadowChannelManager;
import com.veldavia.host.ShadowGoogleSignIn;
import com.veldavia.host.ShadowLoginManager;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ChannelTestBase {
    /**
     * Waits until an AlertDialog, the chooser, has been shown, and returns the one shown most
     * recently.
     */
    private static AlertDialog loginView() {
        GameHost.await("the login view", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loginViewOffersGuestFacebookAndGooglePlayAndItsLoginReachesTheEngine() {
        channel.loginWithSdkId(-1);
        AlertDialog view = loginView();
        assertEquals(3, view.getListView().getAdapter().getCount());
        // Item 0 is the guest entry: the engine gets the guest's uid and the server gets a
        // dirLogin request.
        shadowOf(view).clickOnItem(0);
        assertEquals(UserInformation.getInstance().getUserId(), message("login").get("uid"));
        assertEquals("1", request("login/dirLogin", 1).get("result"));
    }

    @Test
    public void facebookChosenInTheLoginViewOpenedByBindLogsInWithFacebook() {
        ShadowLoginManager.account = "fb-zoe";
        channel.bindWithSdkId(-1);
        // Item 1 is Facebook, so the account set on ShadowLoginManager becomes the logged-in
        // account even though the view was opened by bind.
        shadowOf(loginView()).clickOnItem(1);
        message("login");
        assertEquals("fb-zoe", UserInformation.getInstance().getLOGIN_ACCOUNT());
    }

    @Test
    public void faqViewShowsTheFaqPageAndCloses() {
        channel.loginWithSdkId(-2);
        GameHost.await("the FAQ view", () -> ShadowDialog.getLatestDialog() != null);
        Dialog faq = ShadowDialog.getLatestDialog();
        // The FAQ page is a WebView, the first child of the dialog's content view; the URL it
        // loads must be the Faq path on the SDK host.
        android.view.ViewGroup content = faq.findViewById(android.R.id.content);
        assertEquals("http://sdk-api.example/Faq", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        faq.dismiss();
        GameHost.await("the FAQ view closed", () -> !faq.isShowing());
        // The SQwan log must hold exactly these three events, in this order: tap, show, then
        // dismiss.
        assertEquals(java.util.Arrays.asList("userCenter: onTap", "userCenter: onViewShow", "userCenter: onViewDismiss"),
                ShadowLog.getLogsForTag("SQwan").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void facebookLoginAndTheNextAutoLoginUseFacebook() {
        ShadowLoginManager.account = "fb-ann";
        channel.loginWithSdkId(-3);
        Map<String, Object> first = message("login");
        assertEquals("fb-ann", UserInformation.getInstance().getLOGIN_ACCOUNT());
        ShadowChannelManager.messages.clear();
        // login with no id is the auto-login, so it must reuse Facebook, give the same uid, and
        // make a second facebook/v2 request.
        channel.login();
        assertEquals(first.get("uid"), message("login").get("uid"));
        assertEquals("1", request("facebook/v2", 2).get("result"));
    }

    @Test
    public void cancelledFacebookLoginShowsAToastAndTellsTheEngineNothing() {
        channel.loginWithSdkId(-3);
        // With no account set on ShadowLoginManager, the Facebook login ends as cancelled.
        GameHost.await("the toast", () -> "message: Facebook login cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowChannelManager.last("login"));
    }

    @Test
    public void googlePlayLoginResultArrivesThroughTheGameActivity() {
        ShadowGoogleSignIn.account = "gp-bob";
        channel.loginWithSdkId(-4);
        finishGoogleSignIn();
        message("login");
        assertEquals("gp-bob", UserInformation.getInstance().getLOGIN_ACCOUNT());
        assertEquals("1", request("google/v2", 1).get("result"));
    }

    @Test
    public void cancelledGooglePlayLoginShowsAToast() {
        channel.loginWithSdkId(-4);
        finishGoogleSignIn();
        // With no Google account set, the sign-in fails; the toast shows the failure code, and the
        // engine gets nothing.
        GameHost.await("the toast", () -> "message: Google sign-in failed: 12501".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowChannelManager.last("login"));
    }
}
