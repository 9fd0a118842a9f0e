/*
 * A small working replacement of the NoHttp library (com.yolanda.nohttp), written from its callers here:
 * Logger, prints the client's traffic to android.util.Log while debug is on.
 */
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {
	private static boolean sDebug;
	private static String sTag = "NoHttp";

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void setTag(String tag) {
		sTag = tag;
	}

	static void d(String msg) {
		if (sDebug)
			Log.d(sTag, msg);
	}
}
