/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * what every Game* class shares: its listener (each result is also printed, so a run shows the
 * results that go nowhere else), and calls by method name routed to the first loaded plugin of its
 * kind (the one the settings file names first).
 */
package com.game.framework.java;

import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

abstract class GameBase {
	private final String mKind;
	private GameListener mListener;

	GameBase(String kind) {
		mKind = kind;
	}

	public void setListener(GameListener listener) {
		mListener = listener;
	}

	/** A result of a plugin of this kind (from its *Wrapper): to the listener. */
	public void onResult(int code, String msg) {
		System.out.println("plugin " + mKind + " " + code + " " + msg);
		if (mListener != null) {
			mListener.onCallBack(code, msg);
		}
	}

	Object plugin() {
		List<Object> plugins = PluginWrapper.getPlugins(mKind);
		return plugins.isEmpty() ? null : plugins.get(0);
	}

	public boolean isFunctionSupported(String functionName) {
		return Boolean.TRUE.equals(call("isFunctionSupported", new GameParam(functionName)));
	}

	/** The plugin method's result (null for none). */
	public Object callFunction(String functionName) {
		return call(functionName, null);
	}

	public Object callFunction(String functionName, GameParam param) {
		return call(functionName, param);
	}

	/** Invokes the plugin's public method of that name taking no argument, or one (the param). */
	Object call(String name, GameParam param) {
		Object plugin = plugin();
		if (plugin == null) {
			PluginHelper.LogE(mKind, "no " + mKind + " plugin for " + name);
			return null;
		}
		int count = param == null ? 0 : 1;
		for (Method m : plugin.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == count) {
				try {
					return count == 0 ? m.invoke(plugin) : m.invoke(plugin, param.as(m.getParameterTypes()[0]));
				} catch (Exception e) {
					PluginHelper.LogE(mKind, "callFunction " + name, e);
					return null;
				}
			}
		}
		PluginHelper.LogE(mKind, plugin.getClass().getName() + " has no function " + name);
		return null;
	}

	/** A Hashtable holds no null values: such entries are left out. */
	static Hashtable<String, String> toHashtable(Map<String, String> map) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				table.put(e.getKey(), e.getValue());
			}
		}
		return table;
	}
}
