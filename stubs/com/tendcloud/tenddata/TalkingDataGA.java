/*
 * A stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata), with only the members this
 * project calls. It sends nothing: each call is printed and kept in EVENTS as "method(arg, arg, ...)",
 * e.g. "onChargeRequest(u7_1001, gem, 6.0, CNY, 60.0, google)", for tests and the launcher to read.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TalkingDataGA {
	/** Every call made on the analytics classes, oldest first. */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	static void record(String method, Object... args) {
		String list = Arrays.toString(args);
		String call = method + "(" + list.substring(1, list.length() - 1) + ")";
		System.out.println("TalkingData " + call);
		EVENTS.add(call);
	}

	public static void init(Context context, String appId, String channelId) {
		record("init", appId, channelId);
	}

	public static void onPause(Activity activity) {
		record("onPause");
	}

	public static void onResume(Activity activity) {
		record("onResume");
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		record("onEvent", eventId, new TreeMap<String, Object>(eventData));
	}
}
