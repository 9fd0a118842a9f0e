/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * Response, an HTTP answer: its head and its body.
 */
package com.yolanda.nohttp;

public class Response<T> {
	private final Headers headers;
	private final T result;

	Response(int responseCode, T result) {
		this.headers = new Headers(responseCode);
		this.result = result;
	}

	public T get() {
		return result;
	}

	public Headers getHeaders() {
		return headers;
	}
}
