/*
 * Email and password sign-in screen. The enter button validates input with the same bounds as
 * binding (email 6 to 30 characters and accepted by Util.isEmail, password 6 to 20), then loginReq
 * calls the server. A success code fills the shared mUser, which onLoginSucceed saves to the
 * database and preferences and onLogined announces with a toast at the top and a local broadcast
 * before closing. The left link and the password field's right icon open registration and password
 * recovery with code 2, finishing this screen.
 */
package com.sollarix.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.EmailLoginLayout;
import com.sollarix.sdk.widget.LoginedView;
import com.sollarix.sdk.widget.SdkEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK邮箱登录界面
 * 
 * 
 */
public class EmailLoginActivity extends BaseActivity {

	/**
	 * Stored as the user's third-party type after a successful email login; same value as
	 * BindEmailActivity.A8_LOGIN_CODE.
	 */
	public static final int A8_LOGIN_CODE = 1;

	private static final String TAG = "A8_login";

	private A8HttpEvents callServer;

	private EmailLoginLayout mLoginLayout;

	private Context mContext;

	private UserTO mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// A fresh UserTO for this screen; loginReq fills it only when the response has a success
		// code.
		mUser = new UserTO();
		callServer = new A8HttpEvents(mContext);
		initLoginLayout();
		setContentView(mLoginLayout);
	}

	/**
	 * 初始化登录布局
	 */
	private void initLoginLayout() {
		mLoginLayout = new EmailLoginLayout(this);
		mLoginLayout.setOnButtonsClickListener(new EmailLoginLayout.onButtonsClickListener() {
			@Override
			public void onEnterClick(View view) {
				final String userName = mLoginLayout.getUser();
				String pwd = mLoginLayout.getPassword();
				// Checks run in order, so an empty email gets the enter-email hint before any
				// format or password check.
				if (TextUtils.isEmpty(userName)) {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_login_tips_please_enter_email"));
				} else if (Util.isEmail(userName) && userName.length() >= 6
						&& userName.length() <= 30) {
					if (TextUtils.isEmpty(pwd)) {
						Util.showToast(mContext, Util.getString(mContext,
								"a8_register_tips_please_enter_pwd"));
					} else if (pwd.length() >= 6 && pwd.length() <= 20) {
						loginReq(userName, pwd, false);
					} else {
						Util.showToast(mContext, Util.getString(mContext,
								"a8_register_tips_please_enter_correct_pwd"));
					}
				} else {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_register_tips_please_enter_correct_email"));
				}
			}

			@Override
			public void onLeftLinkClick(View view) {
				Intent intent = new Intent(EmailLoginActivity.this,
						RegisterActivity.class);
				// Code 2 tells the next screen it was opened from email login; finish() removes
				// this screen, so returning here needs a new start.
				intent.putExtra("code", 2);
				startActivity(intent);
				finish();
			}

			@Override
			public void onRightLinkClick(View view) {
				finish();
			}
		});
		mLoginLayout.mPwdEdit
				.setRightIconOnClickListener(new SdkEditText.onRightIconClickListener() {
					@Override
					public void onClick(View view) {
						// FindPwdActivity's back button sees code 2 and starts a new
						// EmailLoginActivity, since this one has finished.
						Intent intent = new Intent(EmailLoginActivity.this,
								FindPwdActivity.class);
						intent.putExtra("code", 2);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * 邮箱登录
	 * 
	 * @param isAutoLogin
	 *            true - 是自动登录 false - 否
	 */
	private void loginReq(final String userName, final String pwd,
			final boolean isAutoLogin) {
		callServer.login(userName, pwd, new HttpReqListener() {

			@Override
			public void onSuccess(final String jsonString) {

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonString);
					// Any other code shows the server's desc text, or the generic login failure
					// message when desc is empty or absent.
					if (jsonObject.getInt("code") == A8HttpEvents.RESULT_OK) {
						mUser.setUid(jsonObject.getString("uid"));
						mUser.setToken(jsonObject.getString("token"));
						mUser.setUserName(userName);
						mUser.setPassword(pwd);
						mUser.setThirdType(A8_LOGIN_CODE);
						onLoginSucceed(mUser);
					} else if (!TextUtils.isEmpty(jsonObject.optString("desc"))) {
						Util.showToast(mContext,
								jsonObject.getString("desc"));
					} else {
						Util.showToast(mContext, Util.getString(mContext,
								"a8_login_tips_loginfail"));
					}
				} catch (JSONException e) {
					// Parse errors, including a success code without uid or token, are reported as
					// a login failure.
					e.printStackTrace();
					Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
				}

			}

			@Override
			public void onFailure() {
				Util.showToast(mContext,
						Util.getString(mContext, "a8_login_tips_loginfail"));

			}
		});
	}

	/**
	 * 登录成功
	 * 
	 * @param user
	 *            通过用户名和密码获取到的用户信息
	 */
	private void onLoginSucceed(UserTO user) {
		Util.sharedPreferencesSave("a8_lastLoginUser", null, mContext);
		// Re-reads the password from the field; it equals pwd unless the field changed while the
		// request was in flight.
		user.setPassword(mLoginLayout.getPassword());
		user.setLastLoginTime(System.currentTimeMillis());
		DBUtil.getInstance(mContext).saveUser(user);
		Util.saveUser(mContext, user);
		onLogined();
	}

	/**
	 * 登录成功操作
	 */
	private void onLogined() {
		String userName = mUser.getUserName();
		if (TextUtils.isEmpty(userName)) {
			userName = mUser.getUserName();
		}
		Toast toast = new Toast(mContext);
		View view = new LoginedView(mContext, userName
				+ Util.getString(mContext, "a8_login_tips_loginsuccess"));
		// This value is the y offset passed to setGravity, moving the toast down from the top
		// edge.
		int offset = Util.getInt(mContext, 24);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, offset);
		toast.show();
		// Receivers read the uid, uName and token extras by the UserConfig key constants.
		Intent intent = new Intent(UserConfig.ACTION);
		intent.putExtra(UserConfig.UID, mUser.getUid());
		intent.putExtra(UserConfig.UNAME, mUser.getUserName());
		intent.putExtra(UserConfig.TOKEN, mUser.getToken());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		finish();
	}

}
