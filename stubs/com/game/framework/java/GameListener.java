/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * hears the results of the plugins of one kind (code and message as the plugin sent them).
 */
package com.game.framework.java;

public interface GameListener {
	void onCallBack(int code, String msg);
}
