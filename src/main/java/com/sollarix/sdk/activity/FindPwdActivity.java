/*
 * Password recovery screen. Next checks the email (non-empty, Util.isEmail, 6 to 30 characters)
 * and sends a find-password request of type FLAG_VERIFY_EMAIL. On a success code the stored
 * password for that user name is blanked in the database and the login dialog opens with code 1.
 * Back returns to EmailLoginActivity when this screen was started with code 2, otherwise to the
 * login dialog, and this screen finishes either way.
 */
package com.sollarix.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.FindPwdLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 * 
 */
public class FindPwdActivity extends BaseActivity {

	private FindPwdLayout mLayout;

	private A8HttpEvents callServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new FindPwdLayout(this);
		setContentView(mLayout);
		callServer = new A8HttpEvents(mContext);
		mLayout.setOnButtonClickListener(new FindPwdLayout.onButtonsClickListener() {

			@Override
			public void onNextClick(View view) {
				// Each early return stops before the request; an empty field gets the email hint
				// rather than the format message.
				final String uName = mLayout.getUNameEdit().getText();
				if (TextUtils.isEmpty(uName)) {
					Util.showToast(mContext,
							Util.getString(mContext, "a8_login_email_hint"));
					return;
				} else if (!Util.isEmail(uName) || uName.length() < 6
						|| uName.length() > 30) {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_register_tips_please_enter_correct_email"));
					return;
				}

				callServer.findPwd(uName,
						UserConfig.FLAG_VERIFY_EMAIL, new HttpReqListener() {

							@Override
							public void onSuccess(final String jsonString) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(jsonString);
									if (jsonObject.getInt("code") == A8HttpEvents.RESULT_OK) {
										// Blanks the locally stored password for this user name
										// once the server accepts the request.
										DBUtil.getInstance(mContext)
												.updateUserPassword(uName, "");
										Util.showToastLong(mContext, Util
												.getString(mContext,
														"a8_findpwd_tips_auth_success"));
										Intent intent = new Intent(
												FindPwdActivity.this,
												LoginDialogActivity.class);
										// Code 1 is the same value onBackClick passes when
										// reopening the login dialog.
										intent.putExtra("code", 1);
										startActivity(intent);
										finish();
									} else if (!TextUtils.isEmpty(jsonObject
											.optString("desc"))) {
										Util.showToast(mContext,
												jsonObject.getString("desc"));
									} else {
										Util.showToast(mContext, Util
												.getString(mContext,
														"a8_findpwd_tips_send_fail"));
									}
								} catch (JSONException e) {
									// A body that is not JSON or has no code only prints the stack
									// trace; no toast is shown.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure() {
								Util.showToast(mContext, Util.getString(
										mContext, "a8_findpwd_tips_send_fail"));
							}
						});
			}

			@Override
			public void onBackClick(View view) {
				// The default 0 applies when the extra is absent, so only a start with code 2
				// leads back to EmailLoginActivity.
				if (getIntent().getIntExtra("code", 0) == 2) {
					startActivity(new Intent(FindPwdActivity.this,
							EmailLoginActivity.class));
				} else {
					Intent intent = new Intent(FindPwdActivity.this,
							LoginDialogActivity.class);
					intent.putExtra("code", 1);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
