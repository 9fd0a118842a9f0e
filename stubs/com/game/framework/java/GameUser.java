/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the game's entry to the user plugin.
 */
package com.game.framework.java;

import com.game.framework.InterfaceUser;

public class GameUser extends GameBase {
	private static GameUser sInstance;

	private GameUser() {
		super("user");
	}

	public static GameUser getInstance() {
		if (sInstance == null) {
			sInstance = new GameUser();
		}
		return sInstance;
	}

	public void login() {
		InterfaceUser user = (InterfaceUser) plugin();
		if (user != null) {
			user.login();
		}
	}

	public void logout() {
		InterfaceUser user = (InterfaceUser) plugin();
		if (user != null) {
			user.logout();
		}
	}

	public String getUserID() {
		InterfaceUser user = (InterfaceUser) plugin();
		return user == null ? null : user.getUserID();
	}
}
