/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * an ad-tracking plugin.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceAdTracking {
	void onRegister(String userId);

	void onLogin(Hashtable<String, String> userInfo);

	void onPay(Hashtable<String, String> productInfo);

	void trackEvent(String eventName);

	void trackEvent(String eventName, Hashtable<String, String> params);

	boolean isFunctionSupported(String functionName);

	String getPluginVersion();

	String getSDKVersion();
}
