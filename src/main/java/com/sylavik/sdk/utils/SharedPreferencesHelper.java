/*
 * Reads and writes the user type, role id and server code in the private preference file named by
 * Constant.SETTINGS_FILE, through a lazily created singleton. Every method opens the file from the
 * given Context on each call. The user type is stored as an int ordinal of UserType and mapped
 * back through UserType.values().
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimetra.sdk.utils.LogUtils;
import com.sylavik.sdk.data.UserType;

public class SharedPreferencesHelper {

	private static SharedPreferencesHelper instance;
	public static final String TAG = LogUtils.makeLogTag(SharedPreferencesHelper.class.getSimpleName());

	/**
	 * Zero-length array used only as the monitor while the singleton is created.
	 */
	private static byte[] lock = new byte[0];

	private SharedPreferencesHelper() {
	}

	public static SharedPreferencesHelper getInstance() {
		// Checked again inside the lock, so two threads that pass the first check together still
		// create only one instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SharedPreferencesHelper();
				}
			}
		}
		return instance;
	}

	public boolean setUserType(Context context, final int userType) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		LogUtils.LOGD(TAG, "current setUserType:" + userType);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(Constant.USERTYPE, userType);
		// commit writes synchronously and returns whether the write succeeded.
		return edit.commit();
	}

	@SuppressWarnings("deprecation")
	public UserType getUserType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE,
				Context.MODE_PRIVATE);

		// With nothing stored, the default is the ordinal of ANYNOMOUS_TYPE. Any stored int must
		// be a valid ordinal, because it indexes values() directly and an out-of-range number
		// throws ArrayIndexOutOfBoundsException.
		int saveType = sp.getInt(Constant.USERTYPE, UserType.ANYNOMOUS_TYPE.ordinal());
		LogUtils.LOGD(TAG, "current getUserType:" + saveType);

		return UserType.values()[saveType];
	}

	@SuppressWarnings("deprecation")
	public UserType getUserTypeWithDefault(Context context, int defaultType) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE,
				Context.MODE_PRIVATE);

		// defaultType is used as an ordinal as well, so it must also lie within the range of
		// UserType.values().
		int saveType = sp.getInt(Constant.USERTYPE, defaultType);
		LogUtils.LOGD(TAG, "current getUserType:" + saveType);

		return UserType.values()[saveType];
	}

	public void setRoleId(Context context, String roleId) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("roleId", roleId);
		// The boolean from commit is discarded here, unlike in setUserType.
		editor.commit();
	}

	public String getRoleId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		// Returns an empty string when no role id has been stored. getServerCode behaves the same
		// for its key.
		String roleId = sp.getString("roleId", "");
		return roleId;
	}

	public void setServerCode(Context context, String serverCode) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("serverCode", serverCode);
		editor.commit();
	}

	public String getServerCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
		String serverCode = sp.getString("serverCode", "");
		return serverCode;
	}

}
