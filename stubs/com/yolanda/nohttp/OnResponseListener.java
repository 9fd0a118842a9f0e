/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * OnResponseListener, the callbacks of a queued request; RequestQueue calls them on the main thread.
 */
package com.yolanda.nohttp;

public interface OnResponseListener<T> {
	void onStart(int what);

	/** Any HTTP answer, whatever its response code. */
	void onSucceed(int what, Response<T> response);

	/** No HTTP answer: the exception is one of com.yolanda.nohttp.error.* (or what else was thrown). */
	void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

	void onFinish(int what);
}
