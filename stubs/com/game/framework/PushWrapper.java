/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * push plugin results go to the listener set on GamePush.
 */
package com.game.framework;

import com.game.framework.java.GamePush;

public class PushWrapper {
	public static void onActionResult(InterfacePush adapter, int code, String msg) {
		GamePush.getInstance().onResult(code, msg);
	}
}
