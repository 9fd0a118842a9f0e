/*
 * Runs the SDK's login dialog and every way of signing in: email and password against the game
 * server, a guest "try play" account, Facebook, and Google sign-in. onCreate picks between an
 * auto-login screen, which replays the newest saved account's login type after three seconds, and
 * the manual login form. Each path fills the shared mUser, gets a uid and token from the server
 * through A8HttpEvents, and on success calls onLoginSucceed, which stores the user, broadcasts the
 * result and closes the dialog. Facebook and Google results come back through onActivityResult, so
 * their SDK setup in onCreate must run before those buttons are used.
 */
package com.sollarix.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.sollarix.sdk.http.UserReqHttpTask;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.AutoLoginLayout;
import com.sollarix.sdk.widget.LoginLayout;
import com.sollarix.sdk.widget.LoginedView;
import com.sollarix.sdk.widget.SdkEditText;
import com.sollarix.sdk.widget.onButtonClickListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogActivity extends BaseActivity {
	private static final String TAG = "A8_login";

	/**
	 * Login-type codes stored as thirdType on UserTO; the auto-login handler switches on them to
	 * replay the same kind of login.
	 */
	public static final int FAST_LOGIN_CODE = 0;
	public static final int A8_LOGIN_CODE = 1;
	public static final int FB_LOGIN_CODE = 2;
	public static final int GP_LOGIN_CODE = 3;
	/**
	 * Request code for the Google sign-in activity, matched in onActivityResult to route its
	 * result to handleSignInResult.
	 */
	private static final int RC_GET_TOKEN = 10002;

	private Context mContext;
	/**
	 * mUser is filled step by step by whichever login path runs and is shared by all the async
	 * callbacks; mLastUser is only read by auto-login.
	 */
	private UserTO mUser, mLastUser;
	/**
	 * Layout now on screen; onLoginSucceed checks its type to decide where the password comes
	 * from.
	 */
	private RelativeLayout mCurrentLayout;
	private LoginLayout mLoginLayout;
	private AutoLoginLayout mAutoLoginLayout;
	private A8HttpEvents callServer;
	private CallbackManager callbackManager;
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUser = new UserTO();
		callServer = new A8HttpEvents(mContext);
		// With an empty app ID the matching SDK is never set up, so callbackManager or
		// mGoogleApiClient stays null; onActivityResult and onDestroy check for that null.
		if (!"".equals(UserConfig.FACEBOOK_APP_ID)) {
			initFBSDK();
		}
		if (!"".equals(UserConfig.GOOGLEPLAY_APP_ID)) {
			initGPSDK();
		}
		// The "code" extra defaults to 0; any other value shows the manual form even when saved
		// accounts exist.
		int code = getIntent().getIntExtra("code", 0);
		UserTO[] users = DBUtil.getInstance(mContext).getAllUser(10);
		// The first entry returned by DBUtil is treated as the last account and drives auto-login.
		if (code == 0 && users != null && users.length > 0) {
			mLastUser = users[0];
			initAutoLoginLayout();
		} else {
			initLoginLayout();
		}

		setContentView(mCurrentLayout);
	}

	private void initLoginLayout() {
		mLoginLayout = new LoginLayout(this);
		mCurrentLayout = mLoginLayout;
		// Routes the form's buttons to registration, email login, guest play, Facebook and Google.
		mLoginLayout.setOnButtonsClickListener(new LoginLayout.onButtonsClickListener() {

			@Override
			public void onLinkClick(View v) {
				Intent intent = new Intent(
						LoginDialogActivity.this, RegisterActivity.class);
				intent.putExtra("code", 0);
				startActivity(intent);
				// The dialog closes as it hands over to registration, so it does not stay behind
				// that screen.
				finish();
			}

			@Override
			public void onEnterClick(View v) {
				String user = mLoginLayout.getUser();
				String pwd = mLoginLayout.getPassword();
				if (TextUtils.isEmpty(user)) {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_login_tips_please_enter_email"));
				} else if (!Util.isEmail(user)
						|| !(user.length() >= 6 && user.length() <= 30)) {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_register_tips_please_enter_correct_email"));
				} else if (TextUtils.isEmpty(pwd)) {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_register_tips_please_enter_pwd"));
				} else if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
					Util.showToast(mContext, Util.getString(mContext,
							"a8_register_tips_please_enter_correct_pwd"));
				} else {
					// isAutoLogin is false, so a server rejection only shows a toast and the form
					// stays as it is.
					loginReq(user, pwd, false);
				}
			}

			@Override
			public void onTryPlayClick(View v) {
				tryPlay();
			}

			@Override
			public void onFBLoginClick(View v) {
				FBLogin();
			}

			@Override
			public void onGPLoginClick(View v) {
				GPLogin();
			}
		});

		// The password field's right icon opens password recovery and closes this dialog.
		mLoginLayout.mPwdEdit
				.setRightIconOnClickListener(new SdkEditText.onRightIconClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								LoginDialogActivity.this, FindPwdActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	private void initAutoLoginLayout() {
		mAutoLoginLayout = new AutoLoginLayout(mContext);
		mCurrentLayout = mAutoLoginLayout;
		
		// The Handler is built on the UI thread inside onCreate, so handleMessage runs there even
		// though the timer fires on its own thread; this matters because the default branch swaps
		// views.
		Handler autoLoginHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Replays the saved login type; an unknown type falls back to the manual form.
				switch (mLastUser.getThirdType()) {
				case FAST_LOGIN_CODE:
					tryPlay();
					break;
				case A8_LOGIN_CODE:
					loginReq(mLastUser.getUserName(), mLastUser.getPassword(),
							true);
					break;
				case FB_LOGIN_CODE:
					FBLogin();
					break;
				case GP_LOGIN_CODE:
					GPLogin();
					break;
				default:
					if (mLoginLayout == null) {
						initLoginLayout();
					}else{
						mCurrentLayout = mLoginLayout;
					}
					setContentView(mCurrentLayout);
					break;
				}
				return false;
			}
		});

		// A one-shot timer waits 3000 ms before auto-login starts, which gives the user time to
		// press switch account.
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				autoLoginHandler.sendMessage(message);
				// Cancelling after the single run lets the timer's thread end.
				timer.cancel();
			}
		};

		timer.schedule(task, 3000);

		mAutoLoginLayout
				.setOnSwitchAccountButtonClickListener(new onButtonClickListener() {
					@Override
					public void onButtonClick(View v) {
						// Stops the pending auto-login: doCancel is called on UserReqHttpTask for
						// a request that may already be running, and the timer and task are
						// cancelled so the handler does not fire later.
						UserReqHttpTask.newInstance().doCancel();
						if (timer != null) {
							timer.cancel();
						}
						if (task != null) {
							task.cancel();
						}
						// The form is reused if it was built before, so its listeners are not set
						// up again.
						if (mLoginLayout == null) {
							initLoginLayout();
						}else{
							mCurrentLayout = mLoginLayout;
						}
						setContentView(mCurrentLayout);
					}
				});
	}

	/**
	 * isAutoLogin marks saved credentials; if the server rejects them, the manual form replaces
	 * the auto-login screen.
	 */
	private void loginReq(String user, String pwd, final boolean isAutoLogin) {
		callServer.login(user, pwd, new HttpReqListener() {

			@Override
			public void onSuccess(String jsonString) {
				try {
					JSONObject response = new JSONObject(jsonString);
					// The response must hold an integer "code"; a missing key or bad JSON throws
					// JSONException, which is only printed, so the screen stays unchanged.
					if (response.getInt("code") == A8HttpEvents.RESULT_OK) {
						mUser.setUid(response.getString("uid"));
						mUser.setToken(response.getString("token"));
						mUser.setUserName(user);
						// Stores the password as it was sent; onLoginSucceed may replace it with
						// the form field's value.
						mUser.setPassword(pwd);
						mUser.setThirdType(A8_LOGIN_CODE);
						onLoginSucceed(mUser);
					} else {
						// A server-supplied "desc" is shown in preference to the generic failure
						// text.
						if (!TextUtils.isEmpty(response.optString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, Util.getString(mContext,
									"a8_login_tips_loginfail"));
						}
						if (isAutoLogin) {
							if (mLoginLayout == null) {
								initLoginLayout();
							}else{
								mCurrentLayout = mLoginLayout;
							}
							setContentView(mCurrentLayout);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				// A transport failure shows only a toast; during auto-login the auto-login screen
				// stays up.
				Util.showToast(mContext, Util.getString(mContext,
						"a8_login_tips_loginfail"));
			}
		});
	}

	private void FBLogin() {
		// A cached, unexpired token skips the Facebook dialog and goes straight to the profile
		// request. Otherwise the login result arrives through callbackManager in the callback
		// registered in initFBSDK.
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			try {
				LoginManager.getInstance().logInWithReadPermissions(
						LoginDialogActivity.this,
						Arrays.asList("public_profile", "email", "user_friends"));
			} catch (Exception e) {
				Log.d(TAG, "A8_FBLogin:" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							// A null object means the profile request failed; nothing is shown and
							// mUser is not sent to the server.
							if (object != null) {
								mUser.setUserName(object.optString("name"));
								mUser.setThirdType(FB_LOGIN_CODE);
								mUser.setThirdUid(object.optString("id"));
								mUser.setThirdToken(accessToken.getToken());
								thirdLoginRequest(mUser);
							}
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields",
					"id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	private void GPLogin() {
		// The result comes back in onActivityResult under RC_GET_TOKEN.
		Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_GET_TOKEN);
	}

	/**
	 * Trades the provider's uid and token in mUser for the server's own uid and token. The name
	 * and thirdType set by the provider path are kept.
	 */
	private void thirdLoginRequest(UserTO user) {
		Log.d(TAG, "ThirdType=" + user.getThirdType() + ",uname="
				+ user.getUserName() + ",ThirdUid=" + user.getThirdUid());
		callServer.thirdLoginOauth(user, new HttpReqListener() {

			@Override
			public void onSuccess(String jsonString) {
				try {
					JSONObject response = new JSONObject(jsonString);
					if (response.getInt("code") == A8HttpEvents.RESULT_OK) {
						mUser.setUid(response.getString("uid"));
						mUser.setToken(response.getString("token"));
						onLoginSucceed(mUser);
					} else {
						if (!TextUtils.isEmpty(response.optString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, Util.getString(mContext,
									"a8_login_tips_loginfail"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				Util.showToast(mContext, Util.getString(mContext,
						"a8_login_tips_loginfail"));
			}
		});
	}

	/**
	 * Asks the server for a guest account whose name it assigns. isFast marks it so onLogined
	 * skips the success toast.
	 */
	private void tryPlay() {
		callServer.tryPlay(new HttpReqListener() {

			@Override
			public void onSuccess(String jsonString) {
				try {
					JSONObject response = new JSONObject(jsonString);
					if (response.getInt("code") == A8HttpEvents.RESULT_OK) {
						mUser.setUid(response.getString("uid"));
						mUser.setToken(response.getString("token"));
						mUser.setUserName(response.getString("uName"));
						mUser.setThirdType(FAST_LOGIN_CODE);
						mUser.setFast(true);
						onLoginSucceed(mUser);
					} else {
						if (!TextUtils.isEmpty(response.optString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, Util.getString(mContext,
									"a8_login_tips_loginfail"));
						}
						// 防止自动登录过程中的切换账号后试玩失败返回空login界面；
						if (mLoginLayout == null) {
							initLoginLayout();
						}else{
							mCurrentLayout = mLoginLayout;
						}
						setContentView(mCurrentLayout);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				Util.showToast(mContext, Util.getString(mContext,
						"a8_login_tips_loginfail"));
			}
		});
	}

	private void initFBSDK() {
		// sdkInitialize has to run before CallbackManager and LoginManager are used.
		FacebookSdk.sdkInitialize(mContext);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						final AccessToken accessToken = loginResult
								.getAccessToken();
						GraphRequest request = GraphRequest.newMeRequest(accessToken,
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object, GraphResponse response) {
										if (object != null) {
											mUser.setUserName(object.optString("name"));
											mUser.setThirdType(FB_LOGIN_CODE);
											mUser.setThirdUid(object.optString("id"));
											mUser.setThirdToken(accessToken.getToken());
											thirdLoginRequest(mUser);
										}
									}
								});
						Bundle parameters = new Bundle();
						parameters.putString("fields",
								"id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "A8_FBLogin:onCancel!");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.d(TAG, "A8_FBLogin:" + exception.getMessage());
					}
				});
	}

	private void initGPSDK() {
		// Requests an ID token for the server client ID held in the "GOOGLEPLAY_SERVER_ID"
		// resource, plus the email. That ID token is what handleSignInResult sends as thirdToken.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(
				Util.getString(mContext, "GOOGLEPLAY_SERVER_ID")).requestEmail()
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(mContext,mConnectionCallbacks,mOnConnectionFailedListener)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		// Connects as soon as the client is built, so it can be ready before the user taps the
		// Google button.
		mGoogleApiClient.connect();
	}
	
	private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnectionSuspended(int cause) {
			Log.d(TAG, "A8_GPLogin:onConnectionSuspended");
		}

		@Override
		public void onConnected(Bundle bundle) {
			Log.d(TAG, "A8_GPLogin:onConnected");
		}
	};
	
	private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.d(TAG, "A8_GPLogin:onConnectionFailed");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager only exists when Facebook login is configured
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Google's result is handled here and not through a Facebook-style callback, so both
		// checks run on every result.
		if (requestCode == RC_GET_TOKEN) {
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		Log.d(TAG, "A8_GPLogin:handleSignInResult:"
				+ (result != null && result.isSuccess()));
		// A null or unsuccessful result, including a cancelled sign-in, ends in the generic
		// failure toast.
		if (result != null && result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			mUser.setUserName(acct.getDisplayName());
			mUser.setThirdType(GP_LOGIN_CODE);
			mUser.setThirdUid(acct.getId());
			mUser.setThirdToken(acct.getIdToken());
			thirdLoginRequest(mUser);
		} else {
			Util.showToast(mContext, Util.getString(mContext,
					"a8_login_tips_loginfail"));
		}
	}

	/**
	 * Common end of every successful login. It writes null to the "a8_lastLoginUser" preference,
	 * then stamps the login time, saves the user to the database and through Util, and runs
	 * onLogined.
	 */
	private void onLoginSucceed(UserTO user) {
		Util.sharedPreferencesSave("a8_lastLoginUser", null, mContext);
		// On the manual form the password is taken from the field; auto-login keeps the stored
		// one.
		if (user.getThirdType() == A8_LOGIN_CODE
				&& mCurrentLayout instanceof LoginLayout) {
			user.setPassword(mLoginLayout.getPassword());
		}
		user.setLastLoginTime(System.currentTimeMillis());
		DBUtil.getInstance(mContext).saveUser(user);
		Util.saveUser(mContext,user);
		onLogined();
	}

	private void onLogined() {
		String name = mUser.getUserName();
		if (TextUtils.isEmpty(name)) {
			name = mUser.getUserName();
		}
		Toast toast = new Toast(mContext);
		View view = new LoginedView(mContext, name
				+ Util.getString(mContext, "a8_login_tips_loginsuccess"));
		int offset = Util.getInt(mContext, 24);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, offset);
		// Guest logins get no success toast, but the broadcast below is still sent.
		if (!mUser.isFast()) {
			toast.show();
		}
		
		// LocalBroadcastManager delivers the uid, name and token only to receivers in this app's
		// process, and the dialog then finishes.
		Intent intent = new Intent(UserConfig.ACTION);
		intent.putExtra(UserConfig.UID, mUser.getUid());
		intent.putExtra(UserConfig.UNAME, mUser.getUserName());
		intent.putExtra(UserConfig.TOKEN, mUser.getToken());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
		finish();
	}

}
