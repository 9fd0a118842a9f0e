/*
 * A stand-in for the AppsFlyer ad-tracking SDK (com.appsflyer), with only the members this project calls.
 * It sends nothing: each call is printed and kept in EVENTS as "method(arg, arg, ...)", event values in key
 * order, e.g. "trackEvent(af_login, {af_customer_user_id=u7})", for tests and the launcher to read.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	/** Every call made, oldest first. */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	private static void record(String method, Object... args) {
		String list = Arrays.toString(args);
		String call = method + "(" + list.substring(1, list.length() - 1) + ")";
		System.out.println("AppsFlyer " + call);
		EVENTS.add(call);
	}

	public void sendDeepLinkData(Context activity) {
		record("sendDeepLinkData");
	}

	public void setDebugLog(boolean debug) {
		record("setDebugLog", debug);
	}

	public void startTracking(Application application, String devKey) {
		record("startTracking", devKey);
	}

	public void setCustomerUserId(String userId) {
		record("setCustomerUserId", userId);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		record("trackEvent", eventName, eventValues == null ? null : new TreeMap<String, Object>(eventValues));
	}
}
