/*
 * Reads and writes two device-wide values in the private SDK settings file: the flag that records
 * an accepted install report, and the cached Google advertising id. Each setter uses commit, which
 * writes synchronously, so a read right after a set sees the new value.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device-wide SDK flags, kept in the SDK settings file.
 */
public class ApplicationPrefUtils {
	private static final String GOOGLE_AD_ID = "google_ad_id";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
	}

	/** True once the install report has been accepted. */
	public static boolean getFirstStartFlag(Context context) {
		return prefs(context).getBoolean(Constant.IS_FIRSTINSTALL, false);
	}

	public static void setFirstStartFlag(Context context, boolean flag) {
		prefs(context).edit().putBoolean(Constant.IS_FIRSTINSTALL, flag).commit();
	}

	public static String getGoogleAdveriseId(Context context) {
		// Null until an id has been stored; storing null removes the entry, so this gives null
		// again.
		return prefs(context).getString(GOOGLE_AD_ID, null);
	}

	public static void setGoogleAdveriseId(Context context, String id) {
		prefs(context).edit().putString(GOOGLE_AD_ID, id).commit();
	}
}
