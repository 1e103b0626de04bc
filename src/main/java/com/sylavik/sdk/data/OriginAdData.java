package com.sylavik.sdk.data;

import android.os.Bundle;

import com.mimetra.sdk.platform.AtlasGameSDK;

/**
 * The install report: the device's advertising id and whether this is the first start, signed
 * with timeStamp + secret key.
 */
public class OriginAdData extends HttpRequestEntity {
    private static final long serialVersionUID = 1L;

    public OriginAdData(String timeStamp, String sign) {
        super(build(timeStamp, sign));
    }

    private static Bundle build(String timeStamp, String sign) {
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        params.putString("gpid", UserInformation.getInstance().getGpid());
        params.putString("isFirstRun", String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
        params.putString("gameId", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));
        params.putString("gameCode", AtlasGameSDK.reflectSDKConfigValue("GAMECODE"));
        return params;
    }
}
