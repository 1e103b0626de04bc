package com.sylavik.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * Answer of one SDK request: the server's reply, or a message fit to show the user.
	 */
	public interface DataCallback<T> {
		void callbackSuccess(T result);

		void callbackError(String error);
	}

	@SuppressWarnings("deprecation")
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
