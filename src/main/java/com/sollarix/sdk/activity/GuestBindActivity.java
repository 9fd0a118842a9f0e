/*
 * Binds a guest account, read from the launching intent's "user" extra, to an email and password,
 * a Facebook account or a Google account. Each path writes into the shared mUser and sends it to
 * the server through A8HttpEvents. On a response whose code is RESULT_OK, the returned uid and
 * token replace the guest's, and onBindSucceed stores the user and closes the screen. The Facebook
 * and Google SDKs are set up only when their UserConfig app ids are non-empty, and both hand their
 * sign-in results back through onActivityResult.
 */
package com.sollarix.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.GuestBindLayout;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestBindActivity extends BaseActivity {

    /**
     * Values stored as mUser's third type: email binds set A8_LOGIN_CODE, Facebook FB_LOGIN_CODE
     * and Google GP_LOGIN_CODE; FAST_LOGIN_CODE is not set anywhere in this class.
     */
    public static final int FAST_LOGIN_CODE = 0;
    public static final int A8_LOGIN_CODE = 1;
    public static final int FB_LOGIN_CODE = 2;
    public static final int GP_LOGIN_CODE = 3;
    private static final String TAG = "A8_bind";
    private Context mContext;
    private GuestBindLayout mBindLayout;
    private CallbackManager callbackManager;
    private A8HttpEvents callServer;
    /**
     * Single user object shared by every bind path; its fields are overwritten before each server
     * call, so a failed attempt can still leave a changed name, password or third-party ids on it.
     */
    private UserTO mUser;
    /**
     * Request code used to start Google sign-in and to pick out its result in onActivityResult.
     */
    private static final int RC_GET_TOKEN = 10002;
    /**
     * Built and connected in initGPSDK only when a Google app id is configured, and disconnected
     * in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        callServer = new A8HttpEvents(mContext);
        // Later code calls methods on mUser without a null check, so the launcher must supply this
        // extra.
        mUser = getIntent().getParcelableExtra("user");
        // Builds the layout, sets up the SDKs and wires the button listeners before the view is
        // shown.
        initBindLayout();
        setContentView(mBindLayout);
    }

    private void initBindLayout() {
        mBindLayout = new GuestBindLayout(this);
        // An empty Facebook app id leaves the SDK uninitialised and callbackManager null.
        if (!"".equals(UserConfig.FACEBOOK_APP_ID)) {
            initFBSDK();
        }
        if (!"".equals(UserConfig.GOOGLEPLAY_APP_ID)) {
            initGPSDK();
        }
        // "Link" closes without binding; the Google button starts the sign-in intent, whose result
        // returns to onActivityResult under RC_GET_TOKEN.
        mBindLayout.setOnButtonsClickListener(new GuestBindLayout.onButtonsClickListener() {
            @Override
            public void onLinkClick(View view) {
                finish();
            }

            @Override
            public void onBindClick(View view) {
                bindEmail();
            }

            @Override
            public void onBindFBClick(View view) {
                bindFacebook();
            }

            @Override
            public void onBindGPClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_GET_TOKEN);
            }
        });
    }

    private void bindEmail() {
        final String user = mBindLayout.getUser();
        final String pwd = mBindLayout.getPassword();
        // Stored before validation, so rejected input still replaces the user's name and password.
        mUser.setUserName(user);
        mUser.setPassword(pwd);
        if (TextUtils.isEmpty(user)) {
            Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_please_enter_email"));
        } else if (!Util.isEmail(user) || user.length() < 6 || user.length() > 30) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_correct_email"));
        } else if (TextUtils.isEmpty(pwd)) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_pwd"));
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            Util.showToast(mContext, Util.getString(mContext, "a8_register_tips_please_enter_correct_pwd"));
        } else {
            // Sends the guest's current uid and token with the new credentials; on success the
            // server's uid and token replace them and the user is marked as an email account
            // before saving.
            callServer.bindEmail(mUser.getUid(), mUser.getToken(), user, pwd, new HttpReqListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == A8HttpEvents.RESULT_OK) {
                            mUser.setUid(json.getString("uid"));
                            mUser.setToken(json.getString("token"));
                            mUser.setUserName(user);
                            mUser.setPassword(pwd);
                            mUser.setThirdType(A8_LOGIN_CODE);
                            onBindSucceed();
                        } else if (!TextUtils.isEmpty(json.optString("desc"))) {
                            Util.showToast(mContext, json.getString("desc"));
                        } else {
                            Util.showToast(mContext, Util.getString(mContext, "a8_bind_tips_fail"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    Util.showToast(mContext, Util.getString(mContext, "a8_bind_tips_fail"));
                }
            });
        }
    }

    /**
     * Reuses a current, unexpired token to fetch the profile directly; otherwise it starts
     * Facebook login, whose result reaches the callback registered in initFBSDK, which runs the
     * same Graph request.
     */
    private void bindFacebook() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null&&!accessToken.isExpired()) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A null object means the Graph request produced no profile, and the
                            // bind then stops without any message.
                            if(object!=null){
                                mUser.setUserName(object.optString("name"));
                                mUser.setThirdType(FB_LOGIN_CODE);
                                mUser.setThirdUid(object.optString("id"));
                                mUser.setThirdToken(accessToken.getToken());
                                thirdLoginRequest();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // The request asks for many profile fields, but only "name" and "id" are read back.
            parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            try {
                // Errors from starting the login flow are only logged.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));}
            catch (Exception e){
                Log.d(TAG,"A8_FBBind:"+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the Facebook and Google paths, which set the third type, third uid and token on
     * mUser beforehand. The whole user object is sent, and on success only uid and token are
     * replaced before saving.
     */
    private void thirdLoginRequest() {
        Log.d(TAG,"ThirdType="+mUser.getThirdType()+",uname="+mUser.getUserName()+",ThirdUid="+mUser.getThirdUid());
        callServer.thirdLoginOauth(mUser, new HttpReqListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == A8HttpEvents.RESULT_OK) {
                        mUser.setUid(json.getString("uid"));
                        mUser.setToken(json.getString("token"));
                        onBindSucceed();
                    } else if (!TextUtils.isEmpty(json.optString("desc"))) {
                        Util.showToast(mContext, json.getString("desc"));
                    } else {
                        Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike bindEmail, an unparseable response here also shows the login-failure
                    // toast.
                    Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
                }
            }

            @Override
            public void onFailure() {
                Util.showToast(mContext, Util.getString(mContext, "a8_login_tips_loginfail"));
            }
        });
    }

    private void initFBSDK() {
        // Initialises the SDK before creating the callback manager and registering it with
        // LoginManager, which routes login results here.
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token from a fresh login feeds the same profile lookup and
                        // thirdLoginRequest call as the cached-token path in bindFacebook.
                        final AccessToken accessToken = loginResult.getAccessToken();
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        if(object!=null){
                                            mUser.setUserName(object.optString("name"));
                                            mUser.setThirdType(FB_LOGIN_CODE);
                                            mUser.setThirdUid(object.optString("id"));
                                            mUser.setThirdToken(accessToken.getToken());
                                            thirdLoginRequest();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "A8_FBBind:onCancel!");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Cancel and error only log, so the user sees no message.
                        Log.d(TAG, "A8_FBBind:" + e.getMessage());
                    }
                });
    }

    private void initGPSDK() {
        // Asks Google for an ID token for the server client id held in the "GOOGLEPLAY_SERVER_ID"
        // string resource, plus the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Util.getString(mContext, "GOOGLEPLAY_SERVER_ID"))
                .requestEmail()
                .build();
        // The two listener fields are set by field initialisers, which run before onCreate, so
        // they are non-null here.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext, mConnectionCallbacks, mOnConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Connects at once; connection outcomes are only logged by the listeners below.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no Google app id is configured.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager only exists when Facebook is configured
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == RC_GET_TOKEN) {
            // Converts the returned intent into a sign-in result, which handleSignInResult checks
            // for success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "A8_GPBind:handleSignInResult:" + (result != null && result.isSuccess()));
        // A null or unsuccessful result is logged as a cancel; on success the display name,
        // account id and ID token are copied onto mUser before the server bind.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            mUser.setUserName(acct.getDisplayName());
            mUser.setThirdType(GP_LOGIN_CODE);
            mUser.setThirdUid(acct.getId());
            mUser.setThirdToken(acct.getIdToken());
            thirdLoginRequest();
        } else {
            Log.d(TAG, "A8_GPBind:onCancel!");
        }
    }

    /**
     * Connection state changes are only logged; binding does not wait for onConnected.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "A8_GPBind:onConnected");
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d(TAG, "A8_GPBind:onConnectionSuspended");
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "A8_GPBind:onConnectionFailed");
        }
    };

    private void onBindSucceed() {
        // Marks the user as no longer a fast login and stamps the time before both saves, so the
        // preferences copy and the database copy hold the same values.
        mUser.setFast(false);
        mUser.setLastLoginTime(System.currentTimeMillis());
        // clear the cached last login user before storing the bound one
        Util.sharedPreferencesSave("a8_lastLoginUser", null, mContext);
        Util.saveUser(mContext, mUser);
        // Stores the user in the database as well as through Util, then confirms with a toast and
        // closes the screen.
        DBUtil.getInstance(mContext).saveUser(mUser);
        Util.showToast(mContext, Util.getString(mContext, "a8_bind_tips_success"));
        finish();
    }
}
