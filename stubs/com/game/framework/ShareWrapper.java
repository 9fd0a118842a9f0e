/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * share plugin results go to the listener set on GameShare.
 */
package com.game.framework;

import com.game.framework.java.GameShare;

public class ShareWrapper {
	public static void onShareResult(InterfaceShare adapter, int code, String msg) {
		GameShare.getInstance().onResult(code, msg);
	}
}
