/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * NotFoundCacheError, no cached answer (this replacement keeps no cache, so it is never raised).
 */
package com.yolanda.nohttp.error;

public class NotFoundCacheError extends Exception {
	public NotFoundCacheError(String message, Throwable cause) {
		super(message, cause);
	}
}
