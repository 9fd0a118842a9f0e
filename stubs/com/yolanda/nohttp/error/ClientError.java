/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * ClientError, the request was refused (an answer from 400 to 499).
 */
package com.yolanda.nohttp.error;

public class ClientError extends Exception {
	public ClientError(String message, Throwable cause) {
		super(message, cause);
	}
}
