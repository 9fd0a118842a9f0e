/*
 * Runs an email sign-up screen that checks the entered email and password, registers them with the
 * server and, on success, logs in at once with the same credentials. A successful login stores the
 * user, shows a top-aligned toast, sends a local broadcast with uid, name and token, and closes
 * the screen. mUser carries state across these steps: register() fills in the credentials,
 * requestLogin() adds uid and token, and onLogined() reads all of them. The back button opens one
 * of two login screens, chosen by the "code" extra of the starting intent.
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

import com.sollarix.sdk.FFSDK;
import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.LoginedView;
import com.sollarix.sdk.widget.RegisterLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册界面
 */


public class RegisterActivity extends BaseActivity {
    /**
     * Set to the activity itself in onCreate; it is used for toasts, strings, storage and the
     * broadcast manager.
     */
    private Context mContext;
    private RegisterLayout mLayout;
    private A8HttpEvents callServer;
    /**
     * Holds the credentials from the latest register attempt, even one that fails validation; the
     * later login reads them back from here.
     */
    private UserTO mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new RegisterLayout(this);
        setContentView(mLayout);
        mContext = this;
        mUser = new UserTO();
        callServer = new A8HttpEvents(mContext);
        mLayout.setOnButtonClickListener(new RegisterLayout.onButtonsClickListener() {

            @Override
            public void onRegisterClick(View v) {
                register();
            }

            @Override
            public void onBackClick(View v) {
                Intent i;
                // A "code" extra of 2 returns to EmailLoginActivity; any other value, including a
                // missing extra (default 0), opens LoginDialogActivity with code 1.
                if (getIntent().getIntExtra("code", 0) == 2) {
                    i = new Intent(RegisterActivity.this,EmailLoginActivity.class);
                } else {
                    i = new Intent(RegisterActivity.this, LoginDialogActivity.class);
                    i.putExtra("code", 1);
                }
                startActivity(i);
                // Finishing keeps this screen from staying on the back stack under the login
                // screen it just opened.
                finish();
            }
        });
    }

    private void register() {
        final String user = mLayout.getUserName();
        String pwd = mLayout.getPwd();
        // The values are stored before validation so requestLogin() sends exactly what was
        // registered.
        mUser.setUserName(user);
        mUser.setPassword(pwd);


        if (TextUtils.isEmpty(user)) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_email"));
        } else if (!Util.isEmail(user) || user.length() < 6 || user.length() > 30) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_correct_email"));
        } else if (TextUtils.isEmpty(pwd)) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_pwd"));
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_correct_pwd"));
        } else {
            callServer.regist(user, pwd, new HttpReqListener() {

                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject response = new JSONObject(jsonString);
                        // Only RESULT_OK goes on to the automatic login; a successful registration
                        // with any other code never logs in.
                        if (response.getInt("code") == A8HttpEvents.RESULT_OK) {
                            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_register_success"));
                            requestLogin();
                        } else {
                            // A missing desc key gives the failure toast; so does a reply without code,
                            // through the JSONException.
                            if (!TextUtils.isEmpty(response.optString("desc"))) {
                                Util.showToast(mContext, response.getString("desc"));
                            } else {
                                Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_register_fail"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_register_fail"));
                    }

                }

                @Override
                public void onFailure() {
                    Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_register_fail"));
                }
            });
        }
    }

    private void requestLogin() {
        // Reads the credentials that register() put into mUser, so it must run after a successful
        // registration.
        callServer.login(mUser.getUserName(), mUser.getPassword(), new HttpReqListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject response = new JSONObject(jsonString);
                    // If uid or token is absent, getString throws JSONException, so the catch
                    // shows the login-failure toast and the user is not saved.
                    if (response.getInt("code") == A8HttpEvents.RESULT_OK) {
                        mUser.setUid(response.getString("uid"));
                        mUser.setToken(response.getString("token"));
                        // Tags the account with FFSDK.A8_LOGIN_CODE as its login type before the
                        // user is stored.
                        mUser.setThirdType(FFSDK.A8_LOGIN_CODE);
                        onLoginSucceed(mUser);
                    } else {
                        if (!TextUtils.isEmpty(response.optString("desc"))) {
                            Util.showToast(mContext, response.getString("desc"));
                        } else {
                            Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
                }
            }

            @Override
            public void onFailure() {
                Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
            }
        });
    }

    private void onLoginSucceed(UserTO user) {
        // Writes null under "a8_lastLoginUser" before the new user is saved.
        Util.sharedPreferencesSave("a8_lastLoginUser", null, mContext);
        // Stores the login time in epoch milliseconds, set just before both saves.
        user.setLastLoginTime(System.currentTimeMillis());
        Util.saveUser(mContext, user);
        // The user is saved twice, once through Util.saveUser and once in the database, with the
        // same fields.
        DBUtil.getInstance(mContext).saveUser(user);
        onLogined();
    }

    private void onLogined () {
        String name = mUser.getUserName();
        if (TextUtils.isEmpty(name)) {
            name = mUser.getUserName();
        }

        Toast toast = new Toast(mContext);
        View view = new LoginedView(mContext,name + Util.getString(mContext,"a8_login_tips_loginsuccess"));
        // Used as the vertical offset from the top edge for the custom toast.
        int offset = Util.getInt(mContext, 24);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, offset);
        toast.show();

        // The broadcast goes only to receivers registered for UserConfig.ACTION with
        // LocalBroadcastManager in this app.
        Intent intent = new Intent(UserConfig.ACTION);
        intent.putExtra(UserConfig.UID, mUser.getUid());
        intent.putExtra(UserConfig.UNAME, mUser.getUserName());
        intent.putExtra(UserConfig.TOKEN, mUser.getToken());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Closes the screen only after the broadcast has been sent.
        finish();
    }
}
