package com.a8.csdk.http;

/**
 * Receives the server's answer to init and to the last-game-server request (null when no answer came).
 */
public interface CsdkMobileGameListener {
	void onResponse(String response);
}
