/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * TimeoutError, connecting or reading timed out.
 */
package com.yolanda.nohttp.error;

public class TimeoutError extends Exception {
	public TimeoutError(String message, Throwable cause) {
		super(message, cause);
	}
}
