package com.qualevel.gamesdk.callback;

/**
 * Called once the SDK session has ended.
 */
public interface LogoutCallback {
    void onFinished();
}
