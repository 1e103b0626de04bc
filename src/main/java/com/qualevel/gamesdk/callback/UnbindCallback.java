package com.qualevel.gamesdk.callback;

import java.util.Map;

/**
 * Unbind result for the game: stateCode 1 is success, anything else failure with "msg" in params.
 */
public interface UnbindCallback {
    void onResult(int stateCode, Map<String, String> params);
}
