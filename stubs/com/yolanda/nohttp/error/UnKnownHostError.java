/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * UnKnownHostError, the host name could not be resolved.
 */
package com.yolanda.nohttp.error;

public class UnKnownHostError extends Exception {
	public UnKnownHostError(String message, Throwable cause) {
		super(message, cause);
	}
}
