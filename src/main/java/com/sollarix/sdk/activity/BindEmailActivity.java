/*
 * Lets a user attach an email and password to the account passed in the "user" extra. The bind
 * button checks the email (Util.isEmail, 6 to 30 characters) and the password (6 to 20
 * characters), then sends the bind request with the current uid and token. On a success code the
 * returned uid and token replace the old ones, the user is saved to preferences and the database,
 * a local broadcast carries the whole user, and the screen closes. The link button only closes it.
 */
package com.sollarix.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.BindEmailLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱界面
 * 
 * 
 */
public class BindEmailActivity extends BaseActivity {

	/**
	 * Third-party type codes; only A8_LOGIN_CODE is used here, as the user's type after a
	 * successful bind.
	 */
	public static final int FAST_LOGIN_CODE = 0;
	public static final int A8_LOGIN_CODE = 1;
	public static final int FB_LOGIN_CODE = 2;
	public static final int GP_LOGIN_CODE = 3;

	private static final String TAG = "A8_bind";

	private A8HttpEvents callServer;

	private BindEmailLayout mBindLayout;

	private Context mContext;

	private UserTO mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		callServer = new A8HttpEvents(mContext);
		// bindEmail and the response handler write into this object, so the caller must put a
		// UserTO under "user".
		mUser = getIntent().getParcelableExtra("user");
		initBindLayout();
		setContentView(mBindLayout);
	}

	/**
	 * 初始化绑定布局
	 */
	private void initBindLayout() {
		mBindLayout = new BindEmailLayout(this);
		mBindLayout.setOnButtonsClickListener(new BindEmailLayout.onButtonsClickListener() {

			@Override
			public void onLinkClick(View view) {
				finish();
			}

			@Override
			public void onBindClick(View view) {
				bindEmail();

			}
		});
	}

	/**
	 * 绑定邮箱
	 */
	private void bindEmail() {
		final String userName = mBindLayout.getUser();
		final String pwd = mBindLayout.getPassword();
		// The typed values go into mUser before validation, so they stay on it even when a check
		// below fails and no request is sent.
		mUser.setUserName(userName);
		mUser.setPassword(pwd);
		if (TextUtils.isEmpty(userName)) {
			Util.showToast(mContext, Util.getString(mContext,
					"a8_login_tips_please_enter_email"));
		} else if (Util.isEmail(userName) && userName.length() >= 6
				&& userName.length() <= 30) {
			if (TextUtils.isEmpty(pwd)) {
				Util.showToast(mContext, Util.getString(mContext,
						"a8_register_tips_please_enter_pwd"));
			} else if (pwd.length() >= 6 && pwd.length() <= 20) {
				// The current uid and token identify the account being bound; a success response
				// carries the values that replace them.
				callServer.bindEmail(mUser.getUid(), mUser.getToken(),
						userName, pwd, new HttpReqListener() {

							@Override
							public void onSuccess(final String jsonString) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(jsonString);
									// Any other code shows the server's desc text, or the generic
									// bind failure message when desc is empty or absent.
									if (jsonObject.getInt("code") == A8HttpEvents.RESULT_OK) {
										mUser.setUid(jsonObject.getString("uid"));
										mUser.setToken(jsonObject
												.getString("token"));
										mUser.setUserName(userName);
										mUser.setPassword(pwd);
										mUser.setThirdType(A8_LOGIN_CODE);
										onBindSucceed();
									} else if (!TextUtils.isEmpty(jsonObject
											.optString("desc"))) {
										Util.showToast(mContext, jsonObject
												.getString("desc"));
									} else {
										Util.showToast(mContext, Util
												.getString(mContext,
														"a8_bind_tips_fail"));
									}
								} catch (JSONException e) {
									// A malformed body, or a success code without uid or token,
									// ends here and is shown as a bind failure.
									e.printStackTrace();
									Util.showToast(mContext, Util.getString(mContext, "a8_bind_tips_fail"));
								}

							}

							@Override
							public void onFailure() {
								Util.showToast(
										mContext,
										Util.getString(mContext,
												"a8_bind_tips_fail"));

							}
						});
			} else {
				Util.showToast(mContext, Util.getString(mContext,
						"a8_register_tips_please_enter_correct_pwd"));
			}
		} else {
			Util.showToast(mContext, Util.getString(mContext,
					"a8_register_tips_please_enter_correct_email"));
		}
	}

	/**
	 * 绑定成功
	 */
	private void onBindSucceed() {
		// After binding, the account is marked as no longer a fast account and gets a fresh login
		// time.
		mUser.setFast(false);
		mUser.setLastLoginTime(System.currentTimeMillis());
		Util.sharedPreferencesSave("a8_lastLoginUser", null, mContext);
		Util.saveUser(mContext, mUser);
		DBUtil.getInstance(mContext).saveUser(mUser);

		Util.showToast(mContext,
				Util.getString(mContext, "a8_bind_tips_success"));
		Intent intent = new Intent(UserConfig.ACTION);
		// Unlike EmailLoginActivity, which sends uid, name and token as separate extras, this
		// broadcast carries the whole UserTO under "user".
		intent.putExtra("user", mUser);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		finish();
	}

}
