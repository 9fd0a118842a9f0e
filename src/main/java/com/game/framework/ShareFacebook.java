/*
 * The constructor starts Facebook init on the main thread using the developer parameters. share
 * later turns a string table into link content and opens the wrapper's dialog, also on the main
 * thread.
 */
package com.game.framework;

import android.content.Context;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

import java.util.Hashtable;

/**
 * Share plugin over Facebook's share dialog through FacebookWrapper. Results go to
 * ShareWrapper.onShareResult: 0 shared, 1 failed, 2 cancelled.
 */
public class ShareFacebook implements InterfaceShare {
	private static final String LOG_TAG = "ShareFacebook";
	private Context mContext = null;
	/**
	 * Points to this object and is given to the wrapper and to ShareWrapper, so each result is
	 * tagged with this plugin.
	 */
	private ShareFacebook mAdapter = null;

	public ShareFacebook(Context context) {
		mContext = context;
		mAdapter = this;
		// Init is queued at construction. getParamsInfo must not return null, since
		// configDeveloperInfo calls toString on it.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Only a failed init is reported; a successful one needs no share result.
				ILoginCallback listener = new ILoginCallback() {

					@Override
					public void onSuccessed(int code, String content) {
						LogD("init: " + content);
					}

					@Override
					public void onFailed(int code, String content) {
						// A failed init is reported as share code 1, whatever code the wrapper
						// passed.
						actionResult(1, content);
					}
				};
				// A false return from initSDK is also reported as code 1, so a failed init can be
				// reported either from the listener or from here.
				if (!FacebookWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
					actionResult(1, "initSDK false");
				}
			}
		});
	}

	/**
	 * Shows the share dialog for the link in "url", with "title" and "description" when given. The
	 * dialog's answer reaches the wrapper's share callback.
	 */
	@Override
	public void share(Hashtable<String, String> shareInfo) {
		LogD("share(" + shareInfo.toString() + ") invoked!");
		final Hashtable<String, String> curShareInfo = shareInfo;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A missing url leaves the content URL null instead of passing null to Uri.parse;
				// title and description stay null when absent.
				String url = curShareInfo.get("url");
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(url == null ? null : Uri.parse(url))
						.setContentTitle(curShareInfo.get("title"))
						.setContentDescription(curShareInfo.get("description"))
						.build();
				// The dialog's outcome is not reported here; its codes reach ShareWrapper
				// elsewhere.
				FacebookWrapper.getInstance().getShareDialog().show(content);
			}
		});
	}

	@Override
	public String getPluginVersion() {
		return FacebookWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return FacebookWrapper.getInstance().getSDKVersion();
	}

	public void actionResult(int code, String msg) {
		LogD("actionResult(" + code + ", " + msg + ") invoked!");
		ShareWrapper.onShareResult(mAdapter, code, msg);
	}

	protected void LogE(String msg, Exception e) {
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Any exception thrown while logging is caught and sent to LogE, so debug logging never throws
	 * to the caller.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
