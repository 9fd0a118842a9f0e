/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * NetworkError, the connection failed (connect refused, reset, other I/O errors).
 */
package com.yolanda.nohttp.error;

public class NetworkError extends Exception {
	public NetworkError(String message, Throwable cause) {
		super(message, cause);
	}
}
