/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the outcome of a plugin's init or login step.
 */
package com.game.framework;

public interface ILoginCallback {
	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
