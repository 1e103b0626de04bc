/*
 * Small wrappers: a short toast, the clock in milliseconds as text (CommonUtil.getTime gives
 * seconds), and CommonUtil's MD5 under another name.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class CommonUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getSystemTimeMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getMd5EncryptionStr(String src) {
		return CommonUtil.getMd5Str(src);
	}
}
