/*
 * Stand-in for the Facebook SDK's Graph API request (written from this project's callers): the "me"
 * request answers on the main thread with the account given on the stand-in sign-in screen (id,
 * name, email), limited to the "fields" parameter when one is set; no token gives no object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me(), new GraphResponse());
			}
		});
	}

	private JSONObject me() {
		if (accessToken == null)
			return null;
		String fields = parameters == null ? null : parameters.getString("fields");
		List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
		JSONObject me = new JSONObject();
		try {
			String[][] values = { { "id", accessToken.getUserId() }, { "name", accessToken.name }, { "email", accessToken.email } };
			for (String[] value : values)
				if (wanted == null || wanted.contains(value[0]))
					me.putOpt(value[0], value[1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return me;
	}
}
