/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the game's entry to the custom plugin (calls by name).
 */
package com.game.framework.java;

public class GameCustom extends GameBase {
	private static GameCustom sInstance;

	private GameCustom() {
		super("custom");
	}

	public static GameCustom getInstance() {
		if (sInstance == null) {
			sInstance = new GameCustom();
		}
		return sInstance;
	}
}
