/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * a share plugin. Results go to ShareWrapper.onShareResult.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceShare {
	void share(Hashtable<String, String> shareInfo);

	String getPluginVersion();

	String getSDKVersion();
}
