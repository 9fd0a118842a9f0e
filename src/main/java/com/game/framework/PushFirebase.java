/*
 * A push plugin backed by Firebase Cloud Messaging. The constructor stores the instance in a
 * static field, which the two Firebase services read through getmAdapter. It then looks up any
 * existing token on the main thread and reports it with code 60000. The start, close, alias, tag
 * and debug methods only log. Topic subscription is passed to FirebaseMessaging, and the version
 * methods return constants.
 */
package com.game.framework;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class PushFirebase implements InterfacePush {
	private static final String LOG_TAG = "PushFirebase";
	private static final String PLUGIN_ID = "536";
	private static final String PLUGIN_VERSION = "2.0.0_10.0.0";
	private static final String SDK_VERSION = "10.0.0";
	/**
	 * Holds the most recently constructed instance. Both Firebase services use it as the target
	 * for their results, and it is null before the first construction.
	 */
	private static PushFirebase mAdapter = null;
	private Context mContext = null;
	private boolean mDebug = false;
	
	public PushFirebase(Context context) {
		mContext = context;
		mAdapter = this;
		mDebug = PluginHelper.getDebugModeStatus();
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	protected void LogE(String msg, Exception e) {
		if (null == e) {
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

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A token issued on an earlier run goes to the adapter under code 60000 as a refreshed
				// one does; it may still be null, and a token produced later reaches the adapter
				// through MyFirebaseInstanceIDService.
				String token = FirebaseInstanceId.getInstance().getToken();
				LogD("***token=" + token);
				if (token != null) {
					PushWrapper.onActionResult(mAdapter, 60000, token);
				}
			}
		});
	}

	/**
	 * Matches any public method name, inherited ones included. For example, "subscribeToTopic"
	 * gives true because it is declared public here.
	 */
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");
		Method[] methods = PushFirebase.class.getMethods();
		for(int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void startPush() {
		LogD("startPush() invoked!");
	}

	@Override
	public void closePush() {
		LogD("closePush() invoked!");
	}

	@Override
	public void setAlias(String alias) {
		LogD("setAlias(" + alias + ") invoked!");
	}

	@Override
	public void delAlias(String alias) {
		LogD("delAlias(" + alias + ") invoked!");
	}

	@Override
	public void setTags(ArrayList<String> tags) {
		LogD("setTags(" + tags.toString() + ") invoked!");
	}

	@Override
	public void delTags(ArrayList<String> tags) {
		LogD("delTags(" + tags.toString() + ") invoked!");
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	@Override
	public String getSDKVersion() {
		LogD("getPluginVersion() invoked!");
		return SDK_VERSION;
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	/**
	 * Exposes the static instance to the Firebase services. It returns null until a PushFirebase
	 * is constructed.
	 */
	public static InterfacePush getmAdapter() {
		return mAdapter;
	}
	
	public void subscribeToTopic(String topic) {
		LogD("subscribeToTopic(" + topic + ") invoked!");
		// The subscription request is handed to Firebase, and its outcome is not observed here.
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}
}
