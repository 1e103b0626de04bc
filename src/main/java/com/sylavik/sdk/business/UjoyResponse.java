package com.sylavik.sdk.business;

import org.json.JSONObject;

/**
 * Outcome of one request of NetAsyncTask: flag 1 means no network, flag 2 that the request was
 * sent, with the server's JSON answer or null when none could be read.
 */
public class UjoyResponse {
    private int flag;
    private JSONObject response;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
}
