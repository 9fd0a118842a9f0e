/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * init(Context) reads the settings file shipped in the app's assets (plugin_settings.json, or the
 * one the system property plugin.settings names) and creates the plugins it names, in its order, each by its (Context) constructor; it posts work to
 * the main thread and hands activity events to every registered IActivityCallback.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginWrapper {
	private static final String TAG = "PluginWrapper";
	static final String SETTINGS_FILE = "plugin_settings.json";
	private static Handler sMainHandler;
	private static final Map<String, List<Object>> sPlugins = new HashMap<String, List<Object>>();
	private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

	public static void init(Context context) {
		String file = System.getProperty("plugin.settings", SETTINGS_FILE);
		try {
			InputStream in = context.getAssets().open(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			load(context, new JSONObject(out.toString("UTF-8")));
		} catch (Exception e) {
			PluginHelper.LogE(TAG, "cannot read " + file, e);
		}
	}

	/** Creates the plugins that the settings name, in their order, each by its (Context) constructor. */
	static void load(Context context, JSONObject settings) throws JSONException {
		sPlugins.clear();
		sCallbacks.clear();
		PluginHelper.setSettings(settings);
		JSONArray plugins = settings.getJSONArray("plugins");
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject entry = plugins.getJSONObject(i);
			String kind = entry.getString("kind");
			try {
				Object plugin = Class.forName(entry.getString("class")).getConstructor(Context.class)
						.newInstance(context);
				List<Object> list = sPlugins.get(kind);
				if (list == null) {
					list = new ArrayList<Object>();
					sPlugins.put(kind, list);
				}
				list.add(plugin);
			} catch (Exception e) {
				PluginHelper.LogE(TAG, "cannot create plugin " + entry, e);
			}
		}
	}

	/** The plugins of one kind ("user", "iap", "push", "custom", "adTracking", "share"), in settings order. */
	public static List<Object> getPlugins(String kind) {
		List<Object> list = sPlugins.get(kind);
		return list == null ? new ArrayList<Object>() : list;
	}

	public static void runOnMainThread(Runnable runnable) {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		sMainHandler.post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sCallbacks.add(callback);
	}

	private static List<IActivityCallback> callbacks() {
		return new ArrayList<IActivityCallback>(sCallbacks);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback c : callbacks()) {
			c.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onPause() {
		for (IActivityCallback c : callbacks()) {
			c.onPause();
		}
	}

	public static void onResume() {
		for (IActivityCallback c : callbacks()) {
			c.onResume();
		}
	}

	public static void onNewIntent(Intent intent) {
		for (IActivityCallback c : callbacks()) {
			c.onNewIntent(intent);
		}
	}

	public static void onDestroy() {
		for (IActivityCallback c : callbacks()) {
			c.onDestroy();
		}
	}

	public static void onRestart() {
		for (IActivityCallback c : callbacks()) {
			c.onRestart();
		}
	}

	public static void onStop() {
		for (IActivityCallback c : callbacks()) {
			c.onStop();
		}
	}
}
