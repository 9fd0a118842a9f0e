/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * Headers, the response head (only the response code is read here).
 */
package com.yolanda.nohttp;

public class Headers {
	private final int responseCode;

	Headers(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
