/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * what plugins read from the framework's settings file (developer parameters, game id, debug
 * flag), logging, the network check, and the POST to the framework's login and order server.
 */
package com.game.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.game.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PluginHelper {
	private static final String TAG = "PluginHelper";
	private static JSONObject sSettings = new JSONObject();
	private static final Hashtable<String, String> sParams = new Hashtable<String, String>();

	static void setSettings(JSONObject settings) {
		sSettings = settings;
		sParams.clear();
		JSONObject params = settings.optJSONObject("params");
		if (params != null) {
			for (Iterator<String> it = params.keys(); it.hasNext();) {
				String key = it.next();
				sParams.put(key, params.optString(key));
			}
		}
	}

	/** The developer parameters of the settings file ("params"); the live table. */
	public static Hashtable<String, String> getParamsInfo() {
		return sParams;
	}

	public static String getGameId() {
		return sSettings.optString("gameId");
	}

	public static boolean getDebugModeStatus() {
		return sSettings.optBoolean("debug");
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void LogD(String tag, String msg) {
		if (getDebugModeStatus()) {
			Log.d(tag, msg);
		}
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	/**
	 * POSTs the fields form-encoded to the settings' "serverUrl" + action on a worker thread; the
	 * listener hears on the main thread.
	 */
	static void post(final String action, final Hashtable<String, String> fields, final SdkHttpListener listener) {
		final String url = sSettings.optString("serverUrl") + action;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> e : fields.entrySet()) {
						body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(body.toString().getBytes("UTF-8"));
					os.close();
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						answer = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					LogE(TAG, "post " + url, e);
				}
				final String response = answer;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (response == null) {
							listener.onError();
						} else {
							listener.onResponse(response);
						}
					}
				});
			}
		}).start();
	}
}
