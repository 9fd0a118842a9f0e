package com.sollarix.sdk.http;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.RequestQueue;

/**
 * 请求队列: one NoHttp queue for every request of the SDK.
 */
public class CallServer {
	private static CallServer mInstance;
	private RequestQueue queue;

	private CallServer() {
		queue = NoHttp.newRequestQueue();
	}

	public static synchronized CallServer getRequestInstance() {
		if (mInstance == null)
			mInstance = new CallServer();
		return mInstance;
	}

	/** Queues the request; the answer reaches listener through HttpRespListener (which may show a loading dialog). */
	public <T> void add(Context context, int what, Request<T> request, HttpListener<T> listener,
			boolean canCancel, boolean isLoading, String msg) {
		queue.add(what, request, new HttpRespListener<T>(context, request, listener, canCancel, isLoading, msg));
	}

	/** A POST of the JSON text entity. */
	public static Request<String> doPostRequest(String url, Context context, String entity) {
		Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
		request.setRequestBody(entity);
		return request;
	}
}
