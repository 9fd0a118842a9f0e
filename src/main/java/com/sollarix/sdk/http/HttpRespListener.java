/*
 * Turns the library's response events into UI feedback plus an HttpListener callback. With
 * isLoading set and a context given, the constructor builds a spinner dialog on the main thread.
 * onStart shows the dialog, and onSucceed, onFailed and onFinish dismiss it, each through a
 * main-looper post. Failures also show a toast picked by exception type before the callback's
 * onFailed runs.
 */
package com.sollarix.sdk.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.sollarix.sdk.util.Util;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.error.ClientError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

public class HttpRespListener<T> implements OnResponseListener<T>{

	private HttpListener<T> callback;
	private Request<?> mRequest;
	private boolean isLoading;
	private Context mContext;
	
	/**
	 * Created in a task posted by the constructor, so it can still be null when an event arrives;
	 * every use checks for null first.
	 */
	private ProgressDialog dialog;
	
	public HttpRespListener(Context context, Request<?> request, HttpListener<T> httpCallback,
			boolean canCancel, boolean isLoading, String msg) {
		mRequest = request;
		mContext = context;
		// Without a context or with isLoading false, no dialog is ever built and the event
		// handlers only forward callbacks.
		if (context != null && isLoading) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					dialog = new ProgressDialog(context);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(msg);
					dialog.setCancelable(canCancel);
					// Closing the dialog cancels the request, which can happen only when canCancel
					// made it cancelable.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mRequest.cancel(true);
						}
					});
				}
			});
		}
		callback = httpCallback;
		this.isLoading = isLoading;
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
			long networkMillis) {
		
		// Error types are checked in this fixed order and the first match wins; any other
		// exception type gets the a8_nohttp_error8 message.
		if (exception instanceof ClientError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error1"), Toast.LENGTH_LONG).show();
		} else if (exception instanceof ServerError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error2"), Toast.LENGTH_LONG).show();
		} else if (exception instanceof NetworkError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error3"), Toast.LENGTH_LONG).show();
		} else if (exception instanceof TimeoutError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error4"), Toast.LENGTH_LONG).show();
		} else if (exception instanceof UnKnownHostError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error5"), Toast.LENGTH_LONG).show();
		} else if (exception instanceof URLError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error6"), Toast.LENGTH_LONG).show();
		} else if (exception instanceof NotFoundCacheError) {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error7"), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, Util.getString(mContext, "a8_nohttp_error8"), Toast.LENGTH_LONG).show();
		}
		Log.d("A8", "NoHttp Error：" + exception.getMessage());
		// The dismissal is posted so it runs on the main thread whichever thread delivered the
		// failure.
		new Handler(mContext.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (isLoading) {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		});
		
		// A null callback leaves only the toast and the dialog handling.
		if (callback != null) {
			callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
		}
		
	}

	@Override
	public void onFinish(int what) {
		new Handler(mContext.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (isLoading) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	@Override
	public void onStart(int what) {
		new Handler(mContext.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (isLoading) {
					// If the constructor's posted task has not yet built the dialog, nothing is
					// shown for this request.
					if (dialog!=null && !dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});

	}

	@Override
	public void onSucceed(int what, Response<T> response) {
		new Handler(mContext.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (isLoading) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		// The callback runs directly, without waiting for the posted dismissal.
		if (callback != null) {
			callback.onSucceed(what, response);
		}
        
	}

}
