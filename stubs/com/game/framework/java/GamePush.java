/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the game's entry to the push plugin (calls by name, e.g. subscribeToTopic).
 */
package com.game.framework.java;

public class GamePush extends GameBase {
	private static GamePush sInstance;

	private GamePush() {
		super("push");
	}

	public static GamePush getInstance() {
		if (sInstance == null) {
			sInstance = new GamePush();
		}
		return sInstance;
	}
}
