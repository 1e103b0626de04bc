/*
 * Tests that binding and unbinding a Facebook or Google account, through bindWithSdkId, send the
 * right flags to the engine and the right requests to the server. Each test starts as a logged-in
 * guest. An account name is set on ShadowLoginManager or ShadowGoogleSignIn first, and a test that
 * sets none sees the sign-in end with no account. The call helper clears earlier engine messages,
 * so each call returns the message that call produced.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimetra.sdk.business.InteractiveHandle;
import com.veldavia.host.ShadowChannelManager;
import com.veldavia.host.ShadowGoogleSignIn;
import com.veldavia.host.ShadowLoginManager;

import java.util.Map;

import org.junit.Test;

public class BindTest extends ChannelTestBase {
    /**
     * Only odd codes above 200, which is 201 here, open the Google sign-in screen and so need it
     * finished; 101, 102 and 202 answer without it. Clearing the messages first stops message()
     * from returning an earlier bind or unbind.
     */
    private Map<String, Object> call(int code, String action) {
        ShadowChannelManager.messages.clear();
        channel.bindWithSdkId(code);
        if (code > 200 && code % 2 == 1) {
            finishGoogleSignIn();
        }
        return message(action);
    }

    @Test
    public void facebookBindThenUnbindThenASecondUnbindIsRefused() {
        loginAsGuest();
        ShadowLoginManager.account = "fb-cat";
        Map<String, Object> bind = call(101, "bind");
        assertEquals(true, bind.get("result"));
        assertEquals("FB", bind.get("channel"));
        assertEquals("1", bind.get("isFBBind"));
        InteractiveHandle handle = new InteractiveHandle(game);
        assertTrue(handle.getSDKLoginStatus());
        assertEquals("fb-cat", handle.getFacebookLoginStatus());

        Map<String, Object> unbind = call(102, "unbind");
        assertEquals(true, unbind.get("isUnBind"));
        assertEquals("0", unbind.get("isFBBind"));
        // a guest with nothing left bound is logged out
        assertEquals("1", unbind.get("isLoginOut"));
        assertNull(handle.getFacebookLoginStatus());

        Map<String, Object> again = call(102, "unbind");
        assertEquals(false, again.get("isUnBind"));
        assertEquals("0", again.get("isLoginOut"));
        // A second unbind of the same account is refused twice over: in the engine message, and by
        // the server, whose second unbind_fb/v2 request has result 0.
        assertEquals("0", request("unbind_fb/v2", 2).get("result"));
    }

    @Test
    public void googleBindThenUnbindKeepsTheUserWhileFacebookStaysBound() {
        loginAsGuest();
        ShadowLoginManager.account = "fb-dan";
        ShadowGoogleSignIn.account = "gp-dan";
        call(101, "bind");
        Map<String, Object> bind = call(201, "bind");
        assertEquals(true, bind.get("result"));
        assertEquals("GP", bind.get("channel"));
        assertEquals("1", bind.get("isGPBind"));
        assertEquals("1", bind.get("isFBBind"));

        Map<String, Object> unbind = call(202, "unbind");
        assertEquals(true, unbind.get("isUnBind"));
        assertEquals("0", unbind.get("isGPBind"));
        assertEquals("0", unbind.get("isLoginOut"));
    }

    @Test
    public void unbindingTheAccountTheUserLoggedInWithForcesALogout() {
        loginAsGuest();
        ShadowGoogleSignIn.account = "gp-eve";
        ShadowLoginManager.account = "fb-eve";
        call(201, "bind");
        // Logging in with Google makes it the session's account, so the later Google unbind (202)
        // must log out even though Facebook stays bound.
        channel.loginWithSdkId(-4);
        finishGoogleSignIn();
        assertEquals("1", message("login").get("isGPBind"));
        call(101, "bind");

        Map<String, Object> unbind = call(202, "unbind");
        assertEquals("1", unbind.get("isFBBind"));
        assertEquals("1", unbind.get("isLoginOut"));
    }

    @Test
    public void cancelledSignInEndsTheBindWithoutResult() {
        loginAsGuest();
        // No Facebook account is set, so the sign-in yields none: the bind message carries result
        // false and no bind flags.
        Map<String, Object> bind = call(101, "bind");
        assertEquals(false, bind.get("result"));
        assertFalse(bind.containsKey("isFBBind"));
    }
}
