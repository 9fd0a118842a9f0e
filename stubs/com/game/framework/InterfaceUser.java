/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * a user (sign-in) plugin. Results go to UserWrapper.onActionResult.
 */
package com.game.framework;

public interface InterfaceUser {
	void login();

	void logout();

	String getUserID();

	String getPluginVersion();

	String getSDKVersion();
}
