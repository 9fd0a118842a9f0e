/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * NoHttp, the entry point that keeps the application and makes queues and string requests.
 */
package com.yolanda.nohttp;

import android.app.Application;

public class NoHttp {
	private static Application sContext;

	public static void init(Application application) {
		sContext = application;
	}

	public static RequestQueue newRequestQueue() {
		return new RequestQueue();
	}

	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new Request<String>(url, method);
	}
}
