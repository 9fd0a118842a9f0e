package com.a8.csdk.http;

import com.yolanda.nohttp.Response;

/**
 * Listener for http.
 * 
 * @param <T> parsed Object this request will response
 * 
 * 
 */
public interface HttpCallback<T> {
    /**
     * The request success, to call back.
     * 
     * @param what the what the request was queued with.
     * @param response response data.
     */
    public void onSucceed(int what, Response<T> response);
    /**
     * The request fails, and call back.
     * 
     * @param what the what the request was queued with.
     * @param url request path url.
     * @param tag the tag you set when you call request method.
     * @param exception exception message.
     * @param responseCode http response code.
     * @param networkMillis the time the request takes, milliseconds.
     * 
     */
   
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
