/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * RequestQueue, runs requests on three worker threads and calls the listener on the main thread.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Request<?>> requests = new ArrayList<Request<?>>();
	private final ExecutorService workers = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "NoHttp");
		t.setDaemon(true);
		return t;
	});

	RequestQueue() {
	}

	public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
		synchronized (requests) {
			requests.add(request);
		}
		workers.execute(() -> {
			if (request.isCanceled()) {
				done(request);
				return;
			}
			main.post(() -> {
				if (!request.isCanceled())
					listener.onStart(what);
			});
			long start = System.currentTimeMillis();
			Response<T> response = null;
			Exception error = null;
			try {
				response = request.execute();
			} catch (Exception e) {
				error = e;
			}
			done(request);
			final long millis = System.currentTimeMillis() - start;
			final Response<T> answer = response;
			final Exception failure = error;
			main.post(() -> {
				if (request.isCanceled())
					return;
				// This stub always passes a null tag and -1 as the response code to onFailed,
				// whereas NoHttp passes the request's tag and the code it received.
				if (answer != null)
					listener.onSucceed(what, answer);
				else
					listener.onFailed(what, request.url, null, failure, -1, millis);
				listener.onFinish(what);
			});
		});
	}

	private void done(Request<?> request) {
		synchronized (requests) {
			requests.remove(request);
		}
	}

	public void cancelBySign(Object sign) {
		synchronized (requests) {
			for (Request<?> request : requests)
				if (sign != null && sign.equals(request.cancelSign))
					request.cancel(true);
		}
	}

	public void cancelAll() {
		synchronized (requests) {
			for (Request<?> request : requests)
				request.cancel(true);
		}
	}

	/** Cancels every waiting or running request and ends the worker threads. */
	public void stop() {
		cancelAll();
		workers.shutdownNow();
	}
}
