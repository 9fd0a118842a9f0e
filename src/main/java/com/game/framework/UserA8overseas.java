/*
 * Adapts FFSDK to the framework's user plugin interface. The constructor starts SDK init with the
 * developer params from PluginHelper, and every action posts its work to the main thread. Init and
 * login results come back through the wrapper's callbacks into actionResult, which tags them with
 * this adapter for UserWrapper. The wrapper singleton holds init state, the user id and the
 * versions, so login consults it first and the getters read from it.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import com.sollarix.sdk.FFSDK;

import java.util.Hashtable;

/**
 * User plugin over FFSDK. Init and login go through A8overseasWrapper; the SDK's extra sign-in and
 * binding functions are public methods under the names the game calls (SDKDef). Every result goes
 * to UserWrapper.onActionResult: 0 init ok, 1 init fail, 2 login ok, 5 login fail, 7 logout ok,
 * 50000 bound.
 */
public class UserA8overseas implements InterfaceUser {
	private static final String LOG_TAG = "UserA8overseas";
	private Context mContext = null;
	/**
	 * The same object as this, kept so the anonymous Runnables and callbacks can hand the adapter
	 * itself to the wrapper and to UserWrapper.
	 */
	private UserA8overseas mAdapter = null;

	public UserA8overseas(Context context) {
		mContext = context;
		mAdapter = this;
		// Init starts when the plugin is constructed; its result arrives later, on the main
		// thread, through actionResult.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The wrapper reports init as 0 (success) or 1 (fail), the user action codes.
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
				// A false return reports init failure at once; on true the outcome comes only
				// through the listener.
				if (!A8overseasWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
					actionResult(1, "initSDK false");
				}
			}
		});
	}

	@Override
	public void login() {
		LogD("login() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Both checks answer with code 5 and return before the wrapper is called, so no
				// sign-in starts.
				if (!A8overseasWrapper.getInstance().isInited()) {
					actionResult(5, "init fail");
					return;
				}
				if (!PluginHelper.networkReachable(mContext)) {
					actionResult(5, "Network not available!");
					return;
				}
				// The wrapper answers 2 after the server exchange succeeds, 5 when it fails. A
				// cancelled sign-in reports nothing.
				A8overseasWrapper.getInstance().userLogin(new ILoginCallback() {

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
		});
	}

	/**
	 * The SDK answers with onLogoutSuccess, which the wrapper reports as code 7.
	 */
	@Override
	public void logout() {
		LogD("logout() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().logout();
			}
		});
	}

	/**
	 * These sign-in and binding calls return at once; the SDK call runs later on the main thread,
	 * and nothing here reports a result.
	 */
	public void FBLogin() {
		LogD("FBLogin() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().FBLogin();
			}
		});
	}

	public void GPLogin() {
		LogD("GPLogin() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().GPLogin();
			}
		});
	}

	public void EmailLogin() {
		LogD("EmailLogin() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().EmailLogin();
			}
		});
	}

	public void bindEmail() {
		LogD("bindEmail() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().bindEmail();
			}
		});
	}

	public void bindFB() {
		LogD("bindFB() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().bindFB();
			}
		});
	}

	public void bindGP() {
		LogD("bindGP() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				getSDK().bindGP();
			}
		});
	}

	/**
	 * The cast requires the constructor's context to be an Activity; any other Context throws
	 * ClassCastException here.
	 */
	private FFSDK getSDK() {
		return FFSDK.getInstance((Activity) mContext);
	}

	@Override
	public String getUserID() {
		return A8overseasWrapper.getInstance().getUserID();
	}

	@Override
	public String getPluginVersion() {
		return A8overseasWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return A8overseasWrapper.getInstance().getSDKVersion();
	}

	/**
	 * Public so the wrapper can report through it as well as the callbacks here.
	 */
	public void actionResult(int code, String msg) {
		LogD("actionResult(" + code + ", " + msg + ") invoked!");
		UserWrapper.onActionResult(mAdapter, code, msg);
	}

	/**
	 * The overload taking the exception is used only when one is given.
	 */
	protected void LogE(String msg, Exception e) {
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		// Any exception from logging is caught and sent to LogE, so a failing log call never
		// breaks the action that logs.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
