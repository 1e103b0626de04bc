package com.mimetra.sdk.platform;

/**
 * The SDK settings of this game, read by name through AtlasGameSDK.reflectSDKConfigValue.
 */
public class AtlasGameSDKConfig {
    /** Key that every request sign ends with; the SDK servers sign with the same. */
    public static final String SECRETKEY = "c6f0a9d3e7b24418";
    public static final String FACEBOOK_APP_ID = "1987654321012345";
    /** The game's id on the SDK servers, sent as gameId. */
    public static final String PRODUCTID = "1089";
    public static final String GAMECODE = "gcld";
    /** The game's AppsFlyer dev key, for install and in-app event tracking. */
    public static final String APPSFLYER_DEV_KEY = "gcLdAfDevKey7Q2mX9";
    /** The OAuth client id of the game server, for the Google sign-in server auth code. */
    public static final String GOOGLE_CLIENT_ID = "1089-gcld.apps.googleusercontent.com";
    /** The Play Console's base64 RSA public key, for Checkout's purchase verification. */
    public static final String GOOGLE_PLAY_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCa5kin7uQYLR0I4tb0dBewcl9oC8SkK4YU/3RsSET6H1kLMBvlZSorX0STRiQBLLqgtGDE01Oe/8BJRogpJyLLNwMLxG4uTCCK5hDDRuvET1GkkBS/Lw4IbgeQnKU6g++WTiYrvcKWnEUXMWUs0bzsbpvBGC/IfgU8/SGcPxzbDQIDAQAB";
}
