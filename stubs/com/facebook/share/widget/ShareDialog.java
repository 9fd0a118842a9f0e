/*
 * Stand-in for the Facebook SDK's share dialog (written from this project's callers): show() starts
 * the stand-in share screen (StandInShareScreen) for result with the content as extras ("link",
 * "title", "description"); its answer, handed over by the CallbackManager: RESULT_OK -> onSuccess
 * (with the "post_id" extra if any), RESULT_OK with an "error" extra -> onError, else -> onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static final int REQUEST_CODE = 64207;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK)
					callback.onCancel();
				else if (data != null && data.hasExtra("error"))
					callback.onError(new FacebookException(data.getStringExtra("error")));
				else
					callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
			}
		});
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(activity, StandInShareScreen.class);
		if (content.getContentUrl() != null)
			intent.putExtra("link", content.getContentUrl().toString());
		if (content instanceof ShareLinkContent) {
			intent.putExtra("title", ((ShareLinkContent) content).getContentTitle());
			intent.putExtra("description", ((ShareLinkContent) content).getContentDescription());
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
