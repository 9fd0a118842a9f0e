/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * the argument of a callFunction call: a string, or a map that reaches the plugin method as the
 * JSONObject or Hashtable it takes.
 */
package com.game.framework.java;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class GameParam {
	private final Object mValue;

	public GameParam(String value) {
		mValue = value;
	}

	public GameParam(Map<String, String> value) {
		mValue = value;
	}

	/** The value as the plugin method's parameter type wants it. */
	@SuppressWarnings("unchecked")
	Object as(Class<?> type) {
		if (mValue instanceof Map) {
			if (type == JSONObject.class) {
				return new JSONObject((Map<String, String>) mValue);
			}
			if (type == Hashtable.class) {
				return GameBase.toHashtable((Map<String, String>) mValue);
			}
		}
		return mValue;
	}
}
