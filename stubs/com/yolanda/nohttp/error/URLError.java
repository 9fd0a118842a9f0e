/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * URLError, the request URL is malformed.
 */
package com.yolanda.nohttp.error;

public class URLError extends Exception {
	public URLError(String message, Throwable cause) {
		super(message, cause);
	}
}
