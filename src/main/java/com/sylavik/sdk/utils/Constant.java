/*
 * Holds the shared constants of the SDK: relative endpoint paths, the base URLs they are appended
 * to, and the preference file name and keys. Callers build a request address by concatenation, for
 * example AD_URL + REFERRER_URL in the tracker. The paths therefore carry no leading slash, and
 * each base URL ends in one.
 */
package com.sylavik.sdk.utils;

import android.os.Environment;

public class Constant {

	// 登录和注册
	public static final String LOGIN_URL = "login";
	public static final String REGISTER_URL = "register";
	public static final String MODIFY_URL = "changePwd";
	public static final String FINDPWD_URL = "Account/findByEmail";
	public static final String ENTERSERVER_URL = "add_server";
	public static final String THIRDPART_URL = "direct_login/v2";
	public static final String ORDER_URL = "submit";
	public static final String GOODS_URL = "callback";
	public static final String ADDTOKEN_URL = "add_token";
	public static final String DIRLOGIN = "login/dirLogin";
	public static final String REFERRER_URL = "installInfo";
	// 第三方平台--facebook
	public static final String FACEBOOK_URL = "facebook/v2";
	public static final String FB_USER_URL = "get_fb_user_info";
	// 第三方平台-- google
	public static final String GOOGLE_URL = "google/v2";

	/**
	 * Base URL for ad and install reporting. The trailing slash lets a relative path such as
	 * REFERRER_URL be appended directly.
	 */
	public static final String AD_URL = "http://sdk-api.example/";

	//游戏内部调用链接
	public static final String GAME_URL = "http://sdk-api.example/";
	public static final String MPASSPORT_URL = "https://account.example/";
	//bind_fb/v2
	public static final String BIND_FACEBOOK_URL = "bind_fb/v2";
	//unbind_fb/v2
	public static final String UNBUND_FACEBOOK_URL = "unbind_fb/v2";
	//bind_gp/v2
	public static final String BIND_GOOOGLE_URL = "bind_gp/v2";
	//unbind_gp/v2
	public static final String UNBUND_GOOOGLE_URL = "unbind_gp/v2";
	public static final String PERFECT_INFO = "Account";
	//faq/contactus
	public static final String CONTACT_URL = "Faq/contactus";
	//faq 
	public static final String GAME_FAQ = "Faq";
	//supportOrder/create
	public static final String CUSTOM_CENTER = "SupportOrder/create";
	public static final String LOGINRELEASE_URL = "https://sdk-api.example/";
	public static final String PAYRELEASE_URL = "https://store.example/en/google_play/";
			
	/**
	 * Name of the private SharedPreferences file that SharedPreferencesHelper opens for the user
	 * type, role id and server code.
	 */
	public static final String SETTINGS_FILE = "games37_config";
	/**
	 * Evaluated at compile time to 30000.
	 */
	public static final long DELAY_TIME = 30 * 1000;
	public static final String IS_FIRSTINSTALL = "first_install";
	public static final String ORIGIN_FIRSTINSTALL = "origin_first_install";

	// sdcard base path， 系统在如果有sdcard的话这就是sdcard的绝对路径
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	// 用户类型 匿名或用户类型
	public static final String USERTYPE = "usertype";
	
	//是否记住账号
	public static final String REMEMBER_ACCOUNT = "remember_account";

	/**
	 * Not final and without an initializer, so it reads as null until some code assigns it.
	 */
	public static String SENDER_ID;
}
