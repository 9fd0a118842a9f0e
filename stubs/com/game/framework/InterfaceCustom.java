/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * a custom plugin, reached by method name through GameCustom.callFunction. Results go to
 * CustomWrapper.onCustomResult.
 */
package com.game.framework;

public interface InterfaceCustom {
	boolean isFunctionSupported(String functionName);

	String getPluginVersion();

	String getSDKVersion();
}
