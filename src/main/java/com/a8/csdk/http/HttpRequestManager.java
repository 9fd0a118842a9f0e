/*
 * Owns a single NoHttp RequestQueue behind a synchronized lazy singleton. enqueue wraps each
 * HttpCallback in a ResponseCallbackAdapter so the library's listener calls reach it. The static
 * factories build String requests with a JSON content type, a charset header, the caller's
 * User-Agent, 10-second timeouts and the given body.
 */
package com.a8.csdk.http;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.RequestQueue;

/**
 * Manager for http requests.
 * 
 * 
 */
public final class HttpRequestManager {

  private RequestQueue requestQueue;
  private static HttpRequestManager instance;

  private HttpRequestManager() {
    // The queue is created once, together with the singleton, and every enqueue goes to it.
    this.requestQueue = NoHttp.newRequestQueue();
  }

  public static synchronized HttpRequestManager getInstance() {
    if (null == HttpRequestManager.instance) {
      HttpRequestManager.instance = new HttpRequestManager();
    }
    return HttpRequestManager.instance;
  }

  // every request is queued with the given what, which its callback gets back
  public final <T> void enqueue(int what, Request<T> request, HttpCallback<T> callback) {
    // The adapter forwards only success and failure; the library's start and finish events are
    // dropped.
    this.requestQueue.add(what, request, new ResponseCallbackAdapter<T>(callback));
  }


  /**
   * Cancels the queued requests that the queue matches to this sign.
   */
  private void cancelBySign(Object sign) {
    this.requestQueue.cancelBySign(sign);
  }

  private void cancelAll() {
    this.requestQueue.cancelAll();
  }


  private void stop() {
    this.requestQueue.stop();
  }

  public static Request<String> createPostRequest(String url, String params, String userAgent) {
    // @formatter:off
    Request<String> postRequest = NoHttp.createStringRequest(url, RequestMethod.POST);
    postRequest.setHeader("Content-Type", "application/json");
    postRequest.setHeader("charset", "UTF-8");
    postRequest.setHeader("User-Agent", userAgent);
    // 10000 ms gives 10 seconds each for connecting and for reading.
    postRequest.setConnectTimeout(10000); 
    postRequest.setReadTimeout(10000); 
    postRequest.setRequestBody(params);
    // @formatter:on
    return postRequest;
  }
  
  private static Request<String> createGetRequest(String url, String params, String userAgent) {
    // @formatter:off
    Request<String> getRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
    getRequest.setHeader("Content-Type", "application/json");
    getRequest.setHeader("charset", "UTF-8");
    getRequest.setHeader("User-Agent", userAgent);
    getRequest.setConnectTimeout(10000); 
    getRequest.setReadTimeout(10000); 
    getRequest.setRequestBody(params);
    // @formatter:on
    return getRequest;
  }
}
