/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * share plugin results go to the share listener set here.
 */
package com.game.framework;

import com.game.framework.java.GameListener;

public class ShareWrapper {
	private static GameListener sListener;

	public static void setListener(GameListener listener) {
		sListener = listener;
	}

	public static void onShareResult(InterfaceShare adapter, int code, String msg) {
		if (sListener != null) {
			sListener.onCallBack(code, msg);
		}
	}
}
