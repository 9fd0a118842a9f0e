/*
 * Stand-in for the Facebook SDK's login manager (written from this project's callers): login starts
 * the stand-in sign-in screen (StandInLoginScreen) for result; its answer, handed over by the
 * CallbackManager, signs the account in: RESULT_OK with "user_id" and "token" (and "name", "email"
 * if given) -> onSuccess, RESULT_OK without them -> onError, anything else -> onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				String userId = data == null ? null : data.getStringExtra("user_id");
				String token = data == null ? null : data.getStringExtra("token");
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
					callback.onError(new FacebookException("sign-in answered without user_id and token"));
					return;
				}
				AccessToken accessToken = new AccessToken(token, userId, data.getStringExtra("name"), data.getStringExtra("email"));
				AccessToken.setCurrentAccessToken(accessToken);
				callback.onSuccess(new LoginResult(accessToken));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, StandInLoginScreen.class);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
