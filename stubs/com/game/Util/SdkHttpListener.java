/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the answer of a request to the framework's login or order server.
 */
package com.game.Util;

public interface SdkHttpListener {
	/** The server's answer (HTTP 200), on the main thread. */
	void onResponse(String response);

	/** No answer or a status other than 200, on the main thread. */
	void onError();
}
