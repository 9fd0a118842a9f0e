/*
 * Bridges the FFSDK login and payment SDK to the framework's user and IAP adapters through one
 * shared instance. initSDK must run first: it stores the context, registers lifecycle forwarding
 * and, on the main thread, installs one SDKCallback that routes init, login, logout, bind and pay
 * events. A login success from the SDK stores uid, session token and user name, then
 * getAccessToken sends them through UserWrapper. On an "ok" reply it replaces the uid with the
 * server's and marks the user logged in. Results go back through ILoginCallback listeners or
 * straight into the adapters.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sollarix.sdk.FFSDK;
import com.sollarix.sdk.SDKCallback;
import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

public class A8overseasWrapper {
	private static final String LOG_TAG = "A8overseasWrapper";
	private static final String SDK_VERSION = "1.0.5";
	private static final String PLUGIN_VERSION = "2.0.6_1.0.5";
	private static final String PLUGIN_ID = "431";
	private static final String CHANNEL = "A8overseas";

	private static A8overseasWrapper mInstance = null;
	private UserA8overseas mUserAdapter = null;
	private IAPOnlineA8overseas mIAPAdapter = null;

	private boolean mDebug = false;
	private Context mContext = null;

	private boolean isLogined = false;
	private boolean isInited = false;

	/**
	 * Filled by the SDK login callback; sUid is overwritten with the uid from an "ok" access-token
	 * reply, so getUserID returns the server's id after a successful exchange.
	 */
	private String sUid = "";
	private String sToken = "";
	private String sUserName = "";
	/**
	 * Receives the access-token outcome; initSDK sets it to a callback that forwards to
	 * mUserAdapter, and userLogin replaces it with the caller's listener.
	 */
	private ILoginCallback loginListener;

	public static A8overseasWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new A8overseasWrapper();
		}
		return mInstance;
	}

	public boolean initSDK(final Context context,
			Hashtable<String, String> cpInfo, Object adapter,
			final ILoginCallback listener) {
		// Each call registers whichever adapter it carries, so the user and IAP plugins can both
		// call initSDK and both get wired in, although only the first call runs the rest.
		if (adapter instanceof InterfaceUser) {
			mUserAdapter = (UserA8overseas) adapter;
		} else if (adapter instanceof InterfaceIAP) {
			mIAPAdapter = (IAPOnlineA8overseas) adapter;
		}
		// The flag is set before the SDK reports back, so repeated calls return true at once;
		// onInitResult later sets it to false on a nonzero code.
		if (isInited) {
			return isInited;
		} else {
			isInited = true;
		}
		mContext = context;
		mDebug = PluginHelper.getDebugModeStatus();

		loginListener = new ILoginCallback() {

			@Override
			public void onSuccessed(int code, String msg) {
				mUserAdapter.actionResult(code, msg);
			}

			@Override
			public void onFailed(int code, String msg) {
				mUserAdapter.actionResult(code, msg);
			}
		};
		setActivityCallback();

		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				FFSDK.getInstance((Activity) mContext).init(new SDKCallback() {

					@Override
					public void onInitResult(int code, String desc) {
						LogD("Init：code=" + code + ";desc=" + desc);
						// SDK code 0 means success; any other value is reported to the init
						// listener as code 1.
						if (code == 0) {
							isInited = true;
							listener.onSuccessed(0, "init success");
						} else {
							isInited = false;
							listener.onFailed(1, "init fail");
						}
					}

					@Override
					public void onLoginSuccess(String uid, String sessionId,
							String uName) {
						LogD("uid:" + uid + ";;uName:" + uName);
						sUid = uid;
						sToken = sessionId;
						sUserName = uName;
						// Reads loginListener at this moment, so the listener stored by the latest
						// userLogin receives the token result.
						getAccessToken(loginListener);

					}

					@Override
					public void onCancel() {
						LogD("onCancel");
					}

					@Override
					public void onLogoutSuccess() {
						LogD("Logout Success！");
						isLogined = false;
						mUserAdapter.actionResult(7, "logout success");
					}

					@Override
					public void onPayResult(int code, String content) {
						LogD("Pay Result：code=" + code + ";desc=" + content);
						// Every nonzero SDK code becomes result 1, so the specific SDK code
						// appears only in the debug log.
						if (code == 0) {
							mIAPAdapter.payResult(0, "pay success");
						} else {
							mIAPAdapter.payResult(1, "pay fail");
						}
					}

					@Override
					public void onBindSuccess(int code) {
						mUserAdapter.actionResult(50000, code + "");
					}
				});
			}
		});

		// Returns the flag set above, not the SDK outcome, which arrives later through listener.
		return isInited;
	}

	public void userLogin(final ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Assigned on the main thread just before login(), so the SDK's later
				// onLoginSuccess hands the token result to this listener.
				loginListener = listener;
				FFSDK.getInstance((Activity) mContext).login();
			}
		});

	}

	public void getAccessToken(final ILoginCallback listener) {
		Hashtable<String, String> codeInfo = new Hashtable<String, String>();

		codeInfo.put("plugin_id", getPluginId());
		codeInfo.put("channel", CHANNEL);
		codeInfo.put("uid", sUid);
		codeInfo.put("token", sToken);
		codeInfo.put("userName", sUserName);

		// log the request parameters without the session token
		Hashtable<String, String> logInfo = new Hashtable<String, String>(codeInfo);
		logInfo.remove("token");
		LogD("getAccessTokenParams:" + logInfo.toString());

		UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);

				try {
					JSONObject jsonObj = new JSONObject(response);
					String status = jsonObj.optString("status");
					// Success needs status "ok"; the uid inside "common" then replaces the SDK
					// uid, and "ext" is passed on with code 2.
					if (status != null && status.equals("ok")) {
						isLogined = true;
						sUid = jsonObj.getJSONObject("common").optString("uid");
						String ext = jsonObj.optString("ext");
						if (ext == null) {
							ext = "";
						}
						listener.onSuccessed(2, ext);
					} else {
						// On rejection, error_no and error from the "data" object are joined into
						// the failure message; a reply without "data" throws into the catch below,
						// which still reports code 5.
						isLogined = false;
						String errorCode = jsonObj.getJSONObject("data")
								.optString("error_no");
						String error = jsonObj.getJSONObject("data").optString(
								"error");
						listener.onFailed(5, "error_no=" + errorCode + "error="
								+ error);
					}

				} catch (Exception e) {
					LogE("getAccessToken response error", e);
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}

			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}

	public String getUserID() {
		return sUid;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public boolean isInited() {
		return isInited;
	}

	/**
	 * Only onDestroy and onActivityResult are forwarded to the SDK; the other lifecycle hooks do
	 * nothing.
	 */
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onStop() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onNewIntent(Intent intent) {
			}

			@Override
			public void onDestroy() {
				FFSDK.getInstance((Activity) mContext).onDestroy();
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				FFSDK.getInstance((Activity) mContext).onActivityResult(
						requestCode, resultCode, data);
			}
		});
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
