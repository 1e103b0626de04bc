package com.sylavik.sdk.data;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The parameters of one SDK request. Serializable, so a pending request can be saved to a file
 * and sent again later.
 */
public class HttpRequestEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public HttpRequestEntity(Bundle bundle) {
        for (String key : bundle.keySet()) {
            params.put(key, bundle.getString(key));
        }
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
