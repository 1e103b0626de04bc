package com.sylavik.sdk.data;

import android.content.Context;

import java.util.HashMap;

/**
 * One POST for NetAsyncTask: the address and the parameters of an entity.
 */
public class RequestModel {
    private final String requestUrl;
    private final HashMap<String, Object> params;

    public RequestModel(String requestUrl, Context context, HttpRequestEntity entity) {
        this.requestUrl = requestUrl;
        this.params = entity.getParams();
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
