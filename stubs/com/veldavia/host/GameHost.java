package com.veldavia.host;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the game's process: starts the game activity and lets the main thread run while
 * the SDK's requests are answered on their own threads.
 */
public class GameHost {
    public static ActivityController<GameActivity> start() {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** Puts every stand-in back as at a new start: no messages, accounts, sign-ins or store. */
    public static void reset() {
        ShadowChannelManager.messages.clear();
        SdkServer.reset();
        ShadowLoginManager.account = null;
        ShadowGoogleSignIn.account = null;
        ShadowGoogleApiAvailability.status = ConnectionResult.SUCCESS;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
