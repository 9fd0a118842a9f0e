/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the game's entry to the share plugin.
 */
package com.game.framework.java;

import com.game.framework.InterfaceShare;

import java.util.Map;

public class GameShare extends GameBase {
	private static GameShare sInstance;

	private GameShare() {
		super("share");
	}

	public static GameShare getInstance() {
		if (sInstance == null) {
			sInstance = new GameShare();
		}
		return sInstance;
	}

	public void share(Map<String, String> shareInfo) {
		InterfaceShare share = (InterfaceShare) plugin();
		if (share != null) {
			share.share(toHashtable(shareInfo));
		}
	}
}
