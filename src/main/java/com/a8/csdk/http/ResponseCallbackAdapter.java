package com.a8.csdk.http;

import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Response;

/**
 * Listener adapter.
 * 
 * 
 * @param <T> the type of data that would be returned
 */
public final class ResponseCallbackAdapter<T> implements OnResponseListener<T> {
    private HttpCallback<T> callback;

    /**
     * Create a new adapter with the specified callback
     * to be wrapped.
     * 
     * @param httpListener     the httpListener which would be wrapped.
     */
    public ResponseCallbackAdapter(HttpCallback<T> httpListener) {
        this.callback = httpListener;
    }

    @Override
    public void onStart(int what) {
    }

    /**
     * The request success.
     * 
     * @param what the what the request was queued with.
     * @param response response data.
     */
    @Override
    public final void onSucceed(int what, Response<T> response) {
        if (null != callback)
            callback.onSucceed(what, response);
    }
    
    /**
     * The request fails.
     *
     * @param what the what the request was queued with.
     * @param url request path url.
     * @param tag the tag of the request.
     * @param exception exception message.
     * @param responseCode http response code.
     * @param networkMillis the time the request takes, milliseconds.
     */
    @Override
    public final void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        if (null != callback)
            callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
    }

    @Override
    public void onFinish(int what) {
    }
}
