/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * custom plugin results go to the listener set on GameCustom.
 */
package com.game.framework;

import com.game.framework.java.GameCustom;

public class CustomWrapper {
	public static void onCustomResult(InterfaceCustom adapter, int code, String msg) {
		GameCustom.getInstance().onResult(code, msg);
	}
}
