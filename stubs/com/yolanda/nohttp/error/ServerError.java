/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * ServerError, the server failed the request (an answer of 500 or more).
 */
package com.yolanda.nohttp.error;

public class ServerError extends Exception {
	public ServerError(String message, Throwable cause) {
		super(message, cause);
	}
}
