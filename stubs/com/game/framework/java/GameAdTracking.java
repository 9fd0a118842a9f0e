/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the game's entry to the ad-tracking plugin.
 */
package com.game.framework.java;

import com.game.framework.InterfaceAdTracking;

import java.util.Map;

/**
 * Forwards each call to the first loaded ad-tracking plugin, with maps copied to Hashtables minus
 * null entries; with no plugin loaded, calls do nothing.
 */
public class GameAdTracking extends GameBase {
	private static GameAdTracking sInstance;

	private GameAdTracking() {
		super("adTracking");
	}

	public static GameAdTracking getInstance() {
		if (sInstance == null) {
			sInstance = new GameAdTracking();
		}
		return sInstance;
	}

	public void onRegister(String userId) {
		InterfaceAdTracking tracking = (InterfaceAdTracking) plugin();
		if (tracking != null) {
			tracking.onRegister(userId);
		}
	}

	public void onLogin(Map<String, String> userInfo) {
		InterfaceAdTracking tracking = (InterfaceAdTracking) plugin();
		if (tracking != null) {
			tracking.onLogin(toHashtable(userInfo));
		}
	}

	public void onPay(Map<String, String> productInfo) {
		InterfaceAdTracking tracking = (InterfaceAdTracking) plugin();
		if (tracking != null) {
			tracking.onPay(toHashtable(productInfo));
		}
	}

	public void trackEvent(String eventName) {
		InterfaceAdTracking tracking = (InterfaceAdTracking) plugin();
		if (tracking != null) {
			tracking.trackEvent(eventName);
		}
	}

	public void trackEvent(String eventName, Map<String, String> params) {
		InterfaceAdTracking tracking = (InterfaceAdTracking) plugin();
		if (tracking != null) {
			tracking.trackEvent(eventName, toHashtable(params));
		}
	}
}
