/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * a pay plugin. Results go to IAPWrapper.onPayResult.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	void payForProduct(Hashtable<String, String> productInfo);

	String getOrderId();

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	void setDebugMode(boolean debug);
}
