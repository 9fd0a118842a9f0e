/*
 * Stand-in for the Facebook SDK's access token (written from this project's callers): the account
 * answered on the stand-in sign-in screen; the current one is kept in the app's preferences, as the
 * SDK keeps it between starts, until LoginManager.logOut().
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {
	private static final String PREFS = "com.facebook.AccessToken";
	private static AccessToken current;
	private final String token;
	private final String userId;
	final String name;
	final String email;

	public AccessToken(String token, String userId, String name, String email) {
		this.token = token;
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
		Context context = FacebookSdk.getApplicationContext();
		if (context == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
		if (accessToken != null)
			editor.putString("token", accessToken.token).putString("user_id", accessToken.userId)
					.putString("name", accessToken.name).putString("email", accessToken.email);
		editor.apply();
	}

	static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		current = token == null ? null : new AccessToken(token, prefs.getString("user_id", null),
				prefs.getString("name", null), prefs.getString("email", null));
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return false;
	}
}
