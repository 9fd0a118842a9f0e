/*
 * Typed callback that HttpRespListener forwards results to after its own UI handling.
 */
package com.sollarix.sdk.http;

import com.yolanda.nohttp.Response;

public interface HttpListener<T> {

	void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
