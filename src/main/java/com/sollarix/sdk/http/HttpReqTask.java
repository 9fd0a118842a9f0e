/*
 * Posts payment requests one at a time through a shared instance. A new doRequest cancels any
 * request still pending, and each completion clears the slot. The library's response is reduced to
 * HttpReqListener calls, passing the body only on HTTP 200, and no progress dialog is requested.
 */
package com.sollarix.sdk.http;

import android.content.Context;
import android.util.Log;

import com.sollarix.sdk.util.Util;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

public class HttpReqTask {
	
	private static HttpReqTask mInstance;
	/**
	 * Holds only the latest pending request; it is null once that request completes.
	 */
	private Request<String> request;
	
	private HttpReqTask(){}
	
	public static HttpReqTask newInstance(){
		if(mInstance == null){
			mInstance = new HttpReqTask();
		}
		return mInstance;
	}
	
	/**
	 * Here what is both the queue id and the value echoed back to the inner callbacks.
	 */
	public void doRequest(final Context context, final int what, String url, String entity, final HttpReqListener listener){
		if (request != null)
			request.cancel(true);
		request = CallServer.doPostRequest(url, context, entity);
		CallServer.getRequestInstance().add(context, what, request, new HttpListener<String>() {
			
			@Override
			public void onSucceed(int what, Response<String> response) {
				Log.d("A8", "A8 PayResp Resp:statueCode="
						+ response.getHeaders().getResponseCode() + ",Entity=" + response.get());
				// A delivered response with any other status, such as 500, counts as a failure and
				// its body is dropped.
				if(response != null && response.getHeaders() != null && response.getHeaders().getResponseCode() == 200){
					listener.onSuccess(response.get());
				} else {
					listener.onFailure();
				}
				// Clearing the slot means the next doRequest has nothing to cancel, and doCancel
				// then returns false.
				request = null;
			}
			
			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
					long networkMillis) {
				listener.onFailure();
				request = null;
			}
		} , false, false, Util.getString(context, "a8_nohttp_dialog_msg"));
	}
	
	/**
	 * Returns true only when a request is pending and the cancel took effect; with nothing pending
	 * it returns false.
	 */
	public boolean doCancel(){
		if(request != null)
			request.cancel(true);
		return request != null ? request.isCanceled() : false;
	}
}
