/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * a push plugin. Results go to PushWrapper.onActionResult.
 */
package com.game.framework;

import java.util.ArrayList;

public interface InterfacePush {
	void startPush();

	void closePush();

	void setAlias(String alias);

	void delAlias(String alias);

	void setTags(ArrayList<String> tags);

	void delTags(ArrayList<String> tags);

	void setDebugMode(boolean debug);

	String getPluginVersion();

	String getSDKVersion();
}
