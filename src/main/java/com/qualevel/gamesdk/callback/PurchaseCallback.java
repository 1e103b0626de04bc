package com.qualevel.gamesdk.callback;

import java.util.Map;

/**
 * Purchase result for the game: stateCode 1 is success, anything else failure with "msg" in params.
 */
public interface PurchaseCallback {
    void onResult(int stateCode, Map<String, String> params);
}
