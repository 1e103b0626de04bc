package com.sylavik.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

	/**
	 * Unix time in seconds, as the SDK servers expect it in timeStamp.
	 */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; every request sign is made with it.
	 */
	public static String getMd5Str(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The Google advertising id, or null when Play services cannot give it. Blocks: call it off
	 * the main thread.
	 */
	public static String getGoogleAdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			Log.e("CommonUtil", "no advertising id", e);
			return null;
		}
	}
}
