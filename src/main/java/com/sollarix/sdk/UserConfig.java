/*
 * Holds shared constants for user authentication: the request type flags sent to the user
 * endpoint, the action and extra keys of the local login broadcast, and two app id fields that
 * start empty and are not final, so they can be set at run time.
 */
package com.sollarix.sdk;

/**
 * 用戶權鑒相關配置
 * 
 * 
 */
public class UserConfig {

	// 用戶權鑒Base url
	public static final String USER_URL = "http://api.example/sdk/user/user.do";
	// 權鑒類型
	public static final int FLAG_REGISTER = 0;
	public static final int FLAG_LOGIN = 1;
	public static final int FLAG_BIND_ACCOUNT = 21;
	public static final int FLAG_LOGIN_OAUTH = 22;
	public static final int FLAG_THIRD_LOGIN_OAUTH = 23;
	public static final int FLAG_LOGOUT = 6;
	public static final int FLAG_TRY_PLAY = 16;
	public static final int FLAG_VERIFY_EMAIL = 18;
	public static final int FLAG_GET_INIT_CONFIG = 24;
	public static final int FLAG_GET_LAST_LOGIN_TYPE = 25;

	/**
	 * 用户登录成功 广播Action
	 */
	public static final String ACTION = "com.sollarix.account.login";

	/**
	 * Extra keys for the ACTION broadcast; EmailLoginActivity puts uid, user name and token under
	 * these three keys.
	 */
	public static final String UID = "uid";

	public static final String UNAME = "uName";

	public static final String TOKEN = "token";

	public static String FACEBOOK_APP_ID = "";

	public static String GOOGLEPLAY_APP_ID = "";

}
