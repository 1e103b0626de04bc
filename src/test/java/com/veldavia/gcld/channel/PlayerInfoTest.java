/*
 * Tests that updatePlayerInfo reports the role to the server's add_server path, stores the server
 * id for later requests, and sends a level event to both the Facebook and AppsFlyer libraries,
 * which the test sees in their debug logs.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import com.sylavik.sdk.utils.SharedPreferencesHelper;
import com.veldavia.host.GameHost;
import com.veldavia.host.ShadowLoginManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PlayerInfoTest extends ChannelTestBase {
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void updatePlayerInfoStoresAndReportsTheServerCode() {
        loginAsGuest();
        // These events can only be seen in ShadowLog because debug logging is switched on for both
        // libraries.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);
        channel.updatePlayerInfo("10001", "r1", "12", "Hero", "s7", "");
        Map<String, String> report = request("add_server", 1);
        assertEquals("s7", report.get("gameServerId"));
        // The report names the guest that loginAsGuest logged in, which SdkServer calls guest1.
        assertEquals("guest1", report.get("loginAccount"));
        assertEquals("1", report.get("result"));
        assertEquals("s7", SharedPreferencesHelper.getInstance().getServerCode(game));
        // the level event reaches both libraries
        assertTrue(logged("FacebookSDK.AppEvents", "\"fb_mobile_level_achieved\""));
        // The AppsFlyer event is logged later, so it is awaited; the second check looks for level
        // 12, the curVipLevel argument, in the event's escaped JSON.
        GameHost.await("the AppsFlyer level event", () -> logged("AppsFlyer_4.8.13",
                "sendTrackingWithEvent: af_level_achieved") && logged("AppsFlyer_4.8.13", "af_level\\\":\\\"12"));

        // bind requests name the stored server
        ShadowLoginManager.account = "fb-fay";
        channel.bindWithSdkId(101);
        assertEquals("s7", request("bind_fb/v2", 1).get("gameServerId"));
    }
}
