/*
 * The constructor queues Facebook init on the main thread. Login, logout and the user ID are
 * handed to FacebookWrapper. Every code the wrapper sends back goes unchanged to UserWrapper,
 * tagged with this plugin.
 */
package com.game.framework;

import android.content.Context;

import java.util.Hashtable;

/**
 * User plugin over Facebook login through FacebookWrapper. Results go to UserWrapper.onActionResult:
 * 0 init ok, 2 login ok, 5 login error, 6 login cancel, 7 logout.
 */
public class UserFacebook implements InterfaceUser {
	private static final String LOG_TAG = "UserFacebook";
	private Context mContext = null;
	private UserFacebook mAdapter = null;

	public UserFacebook(Context context) {
		mContext = context;
		mAdapter = this;
		// Init is queued at construction, so the developer parameters must be ready before this
		// plugin is created.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	/**
	 * FBIsAccessToken in the developer parameters decides whether a login is exchanged with the
	 * server.
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Both callbacks forward the wrapper's own code, so the codes UserWrapper sees are
				// the wrapper's codes.
				ILoginCallback listener = new ILoginCallback() {

					@Override
					public void onSuccessed(int code, String content) {
						actionResult(code, content);
					}

					@Override
					public void onFailed(int code, String content) {
						actionResult(code, content);
					}
				};
				if (!FacebookWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
					// A false return from initSDK is reported as code 1, from here rather than
					// from the wrapper.
					actionResult(1, "initSDK false");
				}
			}
		});
	}

	@Override
	public void login() {
		LogD("login() invoked!");
		// Unlike init, login is not posted to the main thread, so it runs on the caller's thread.
		FacebookWrapper.getInstance().userLogin(new ILoginCallback() {

			@Override
			public void onSuccessed(int code, String content) {
				actionResult(code, content);
			}

			@Override
			public void onFailed(int code, String content) {
				actionResult(code, content);
			}
		});
	}

	/**
	 * The wrapper reports code 7 itself.
	 */
	@Override
	public void logout() {
		// Nothing is reported here; the logout result comes only through the wrapper.
		FacebookWrapper.getInstance().logout();
	}

	@Override
	public String getUserID() {
		return FacebookWrapper.getInstance().getUserID();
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
		UserWrapper.onActionResult(mAdapter, code, msg);
	}

	protected void LogE(String msg, Exception e) {
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Logging failures are caught and passed to LogE, so LogD never throws.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
