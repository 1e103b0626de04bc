package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veldavia.host.GameActivity;
import com.veldavia.host.GameHost;
import com.veldavia.host.SdkServer;
import com.veldavia.host.ShadowChannelManager;
import com.veldavia.host.ShadowGoogleSignIn;
import com.veldavia.host.ShadowLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    @Test
    public void initSendsInstallReport() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GameActivity a = GameHost.start().get();
        GameHost.await("install report", () -> !SdkServer.requests.isEmpty());
        ShadowLoginManager.account = "fbuser";
        ChannelManager.getInstance().loginWithSdkId(-3);
        GameHost.await("login", () -> ShadowChannelManager.last("login") != null);
        ShadowGoogleSignIn.account = "gpuser";
        ChannelManager.getInstance().bindWithSdkId(201);
        GameHost.await("gsi", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        GameHost.await("bind", () -> ShadowChannelManager.last("bind") != null);
        ChannelManager.getInstance().bindWithSdkId(202);
        GameHost.await("unbind", () -> ShadowChannelManager.last("unbind") != null);
        ChannelManager.getInstance().logout();
        GameHost.await("logout", () -> ShadowChannelManager.last("logout") != null);
        System.out.println(SdkServer.requests);
    }
}
