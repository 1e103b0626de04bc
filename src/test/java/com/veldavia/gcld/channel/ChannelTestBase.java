package com.veldavia.gcld.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veldavia.host.GameActivity;
import com.veldavia.host.GameHost;
import com.veldavia.host.SdkServer;
import com.veldavia.host.ShadowChannelManager;

import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game in its host, as the engine sees it, with every stand-in new. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {
    protected final ChannelManager channel = ChannelManager.getInstance();
    protected GameActivity game;

    @Before
    public void startGame() {
        GameHost.reset();
        game = GameHost.start().get();
        GameHost.await("the install report", () -> !SdkServer.requestsTo("installInfo").isEmpty());
    }

    /** Waits for the engine message with this action and gives it. */
    protected static Map<String, Object> message(String action) {
        GameHost.await(action + " message", () -> ShadowChannelManager.last(action) != null);
        return ShadowChannelManager.last(action);
    }

    /** Waits for the number of server requests to paths ending with pathEnd. */
    protected static Map<String, String> request(String pathEnd, int count) {
        GameHost.await(count + " " + pathEnd, () -> SdkServer.requestsTo(pathEnd).size() >= count);
        return SdkServer.requestsTo(pathEnd).get(count - 1);
    }

    /** The Google sign-in screen closes and its result goes back through the game activity. */
    protected void finishGoogleSignIn() {
        GameHost.await("the sign-in screen", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
    }

    protected void loginAsGuest() {
        channel.login();
        message("login");
        ShadowChannelManager.messages.clear();
    }
}
