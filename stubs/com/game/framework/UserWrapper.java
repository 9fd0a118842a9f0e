/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * user plugin results go to the listener set on GameUser; the token exchange with the framework's
 * login server ("serverUrl" + "login").
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.framework.java.GameUser;

import java.util.Hashtable;

public class UserWrapper {
	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		GameUser.getInstance().onResult(code, msg);
	}

	public static void getAccessToken(Context context, Hashtable<String, String> codeInfo, SdkHttpListener listener) {
		PluginHelper.post("login", codeInfo, listener);
	}
}
