package com.qualevel.gamesdk.callback;

/**
 * Told when the FAQ view is shown and when it is closed.
 */
public interface FAQCallback {
    void onViewShow();

    void onViewDismiss();
}
