package com.mimetra.sdk.platform;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Where the SDK finds its resources and its settings.
 */
public class AtlasGameSDK {
    /** The package whose R class holds the SDK's resources (see ResourceMans). */
    public static final String PACKAGENAME = "com.sylavik.sdk";

    private static final String CONFIG_CLASS = "com.mimetra.sdk.platform.AtlasGameSDKConfig";

    /**
     * Reads the named static field of the settings class; null when there is no such setting.
     */
    public static String reflectSDKConfigValue(String name) {
        try {
            Field field = Class.forName(CONFIG_CLASS).getDeclaredField(name);
            return String.valueOf(field.get(null));
        } catch (Exception e) {
            Log.e("AtlasGameSDK", "no SDK setting " + name, e);
            return null;
        }
    }
}
