package com.qualevel.gamesdk.callback;

import java.util.Map;

/**
 * Login result for the game: stateCode 1 is success, anything else failure with "msg" in params.
 */
public interface LoginCallback {
    void onResult(int stateCode, Map<String, String> params);
}
