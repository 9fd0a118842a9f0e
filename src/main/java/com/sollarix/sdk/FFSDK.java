/*
 * Runs account login, guest-account binding and logout for one host Activity, then hands payment
 * off to A8PayCenter. getInstance builds a single shared object that registers a local broadcast
 * receiver. init must run next: it stores the static callback, reads the Facebook and Google ids
 * from manifest metadata and sets up those SDKs. login picks a route from the locally stored
 * users, or from the server's last login type when there are none. Server successes end in
 * onLoginSucceed or, while isBinding is set, onBindSucceed. The host must forward onActivityResult
 * and call onDestroy.
 */
package com.sollarix.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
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
import com.sollarix.sdk.activity.BindEmailActivity;
import com.sollarix.sdk.activity.EmailLoginActivity;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.PaymentInfo;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.LoginedView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口类
 */
public class FFSDK {
	
	private static final String TAG 			= "A8_sdk";
	/**
	 * Login type codes stored in UserTO.thirdType and returned by getLoginType; 0 marks a guest
	 * (fast) account.
	 */
	public static final int A8_LOGIN_CODE 		= 1;
	public static final int FB_LOGIN_CODE 		= 2;
	public static final int GP_LOGIN_CODE 		= 3;
	public static final int FAST_LOGIN_CODE 	= 0;
	/**
	 * Request code for the Google sign-in intent; onActivityResult only parses a Google result
	 * when this code comes back.
	 */
	private static final int RC_GET_TOKEN 		= 10002;
	
	/**
	 * True while a guest account is being bound; thirdLoginRequest and the receiver use it to
	 * choose binding over login. Only FBLogin, GPLogin and EmailLogin set it back to false.
	 */
	private boolean isBinding 							= false;
	private A8HttpEvents callServer;
	/**
	 * Static and set only by init; logout, onLogined, onBindSucceed and the receiver call it
	 * directly, so init must run before any of these flows completes.
	 */
	private static SDKCallback mCallback;
	private Activity mAct;
	/**
	 * The account currently being logged in or bound; each entry point replaces it, and async
	 * callbacks write into whichever object is current when they fire.
	 */
	private UserTO mUser;
	private AccountBroadcastReceiver receiver;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Stays null unless initFBSDK ran; onActivityResult skips Facebook dispatch in that case.
	 */
	private CallbackManager callbackManager;
	private static FFSDK mInstance;

	/**
	 * The receiver registered here stays registered until onDestroy unregisters it.
	 */
	private FFSDK(Activity act) {
		mAct = act;
		callServer = new A8HttpEvents(mAct);
		
		IntentFilter filter = new IntentFilter(UserConfig.ACTION);
		receiver = new AccountBroadcastReceiver();
		LocalBroadcastManager.getInstance(mAct).registerReceiver(receiver, filter);
	}
	
	/**
	 * 获取实例
	 * @return
	 */
	public static FFSDK getInstance(Activity act){
		// The first caller's Activity is kept; later calls return that same instance, whatever
		// Activity they pass, until onDestroy clears it.
		if (null == mInstance) {
			mInstance = new FFSDK(act);
		}
		return mInstance;
	}

	/**
	 * 初始化SDK
	 * @param callback
	 */
	public void init(SDKCallback callback) {
		FFSDK.mCallback = callback;
		
		// 打印KeyHash
		try {
			// Logs a Base64 SHA digest of each signing certificate; any failure is only printed
			// and init continues.
			PackageInfo info = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "packageName:" + mAct.getPackageName() + "\nKeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//读取ApplicationId
		UserConfig.FACEBOOK_APP_ID = Util.getApplicationData(mAct.getApplicationContext(), "com.facebook.sdk.ApplicationId");
		UserConfig.GOOGLEPLAY_APP_ID = Util.getApplicationData(mAct.getApplicationContext(), "com.google.android.gms.games.APP_ID");
		Log.d(TAG, "FACEBOOK_APP_ID=" + UserConfig.FACEBOOK_APP_ID + "\nGOOGLEPLAY_APP_ID=" + UserConfig.GOOGLEPLAY_APP_ID);
		
		// 检测网络
		if (!Util.hasConnectedNetwork(mAct)) {
			Util.showToast(mAct, Util.getString(mAct, "a8_net_error"));
			return;
		}
		
		// An empty id skips that provider's setup.
		if (!"".equals(UserConfig.FACEBOOK_APP_ID))
			initFBSDK();
		if (!"".equals(UserConfig.GOOGLEPLAY_APP_ID))
			initGPLogin();
		// The payment center receives the same callback object.
		A8PayCenter.newInstance().init(mAct, callback);
	}
	
	/**
	 * facebook登录初始化
	 */
	private void initFBSDK() {
		FacebookSdk.sdkInitialize(mAct);
		callbackManager = CallbackManager.Factory.create();
		// One callback serves both login and bind flows: thirdLoginRequest reads isBinding to
		// decide the outcome.
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					final AccessToken accessToken = loginResult.getAccessToken();
					// After the login dialog succeeds, the profile is fetched with a Graph "me"
					// request, then sent to the server as a Facebook login.
					GraphRequest request = GraphRequest.newMeRequest(accessToken,
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// A null profile ends the flow silently, with no toast and no
								// callback.
								if (object != null) {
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
					// Cancel and error are only logged, so the host hears nothing.
					Log.d(TAG, "A8_FBLogin:onCancel!");
				}

				@Override
				public void onError(FacebookException exception) {
					Log.d(TAG, "A8_FBLogin:"+exception.getMessage());
				}
			});
	}

	
	/**
	 * GooglePlay登录初始化
	 */
	private void initGPLogin() {
		// Configure sign-in to request the user's ID, email address, and basic profile.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(Util.getString(mAct, "GOOGLEPLAY_SERVER_ID"))
				.requestEmail()
				.build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(mAct, 
				new GoogleApiClient.ConnectionCallbacks() {
					// The connection callbacks only log, and sign-in does not wait for
					// onConnected.
					@Override
					public void onConnectionSuspended(int cause) {
						Log.d(TAG, "GoogleApiClient onConnectionSuspended");
					}
					@Override
					public void onConnected(Bundle bundle) {
						Log.d(TAG, "GoogleApiClient onConnected");
					}
				}, new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.d(TAG, "GoogleApiClient onConnectionFailed");
					}
				})
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		mGoogleApiClient.connect();
	}
	
	/**
	 * 登录(自动登录)
	 */
	public void login() {
		// The first stored user decides the auto-login route.
		UserTO[] user = DBUtil.getInstance(mAct).getAllUser(10);
		if (user.length == 0) {  // 没有本地保存的账号，获取服务器的上次登录类型
			user = new UserTO[1];
			user[0] = new UserTO();
			
			// The server reply's thirdType picks the route: 1 opens the email screen, 2 is
			// Facebook, 3 is Google. Anything else, including a missing field (optInt gives 0),
			// falls back to guest login. A parse error just prints and shows nothing.
			callServer.getLastLoginType(new HttpReqListener(){
				@Override
				public void onSuccess(String str) {
					Log.i(TAG, "lastLoginType:"+str);
					try {
						JSONObject json = new JSONObject(str);
						switch (json.optInt("thirdType")) {
						case A8_LOGIN_CODE:
							EmailLogin();
							break;
						case FB_LOGIN_CODE:
							FBLogin();
							break;
						case GP_LOGIN_CODE:
							GPLogin();
							break;
						default:
							tryPlay();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure() {
					Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
				}
				
			});
		}
		else {	// 本机有账号，按上次登录进行自动登录
			switch (user[0].getThirdType()) {
			case A8_LOGIN_CODE:
				// Email accounts re-login straight from the stored name and password, with no
				// screen shown.
				loginReq(user[0].getUserName(), user[0].getPassword(), true);
				break;
			case FB_LOGIN_CODE:
				FBLogin();
				break;
			case GP_LOGIN_CODE:
				GPLogin();
				break;
			default:   // 快速登录
				tryPlay();
				break;
			}
		}
		
	}
	
	/**
	 * 邮箱账号登录请求
	 * @param uname
	 * @param pwd
	 * @param isAutoLogin 是否自动登录
	 */
	private void loginReq(final String uname, final String pwd, boolean isAutoLogin) {
		// A fresh UserTO is filled only when the server returns code RESULT_OK.
		mUser = new UserTO();
		callServer.login(uname, pwd, new HttpReqListener() {

			@Override
			public void onSuccess(String str) {
				try {
				JSONObject json = new JSONObject(str);
				// A reply without "code" makes getInt throw; the catch below then shows the
				// generic failure toast.
				if (json.getInt("code")==A8HttpEvents.RESULT_OK) {
					mUser.setUid(json.getString("uid"));
					mUser.setToken(json.getString("token"));
					mUser.setUserName(uname);
					mUser.setPassword(pwd);
					mUser.setThirdType(A8_LOGIN_CODE);
					
					onLoginSucceed(mUser);
				}
				else if (!TextUtils.isEmpty(json.optString("desc"))) {
					Util.showToast(mAct, json.getString("desc"));
				}
				else {
					Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
				}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
				}

			}

			@Override
			public void onFailure() {
				Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
			}
			
		});
	}
	
	/**
	 * FaceBook登录(自动登录)
	 */
	public void FBLogin(){
		// Clearing isBinding makes the eventual thirdLoginRequest finish as a login, not a bind.
		mUser = new UserTO();
		isBinding = false;
		
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A cached, unexpired token skips the dialog. Otherwise LoginManager opens one, and its
		// result reaches the initFBSDK callback through onActivityResult.
		if (accessToken != null && !accessToken.isExpired()) {  // 根据AccessToken，获取uid
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (object != null) {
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
		} else {  // AccessToken为空，或过期，调用登录
			try {
				LoginManager.getInstance().logInWithReadPermissions(mAct, Arrays.asList("public_profile", "email", "user_friends"));
			} catch (Exception e) {
				Log.d(TAG, "A8_FBLogin:"+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * GooglePlay登录
	 */
	public void GPLogin(){
		mUser = new UserTO();
		isBinding = false;
		// Builds the client lazily when init skipped it, for example because the Google id was
		// empty.
		if (mGoogleApiClient == null)
			initGPLogin();
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		// The account comes back through onActivityResult with RC_GET_TOKEN, then goes to
		// handleSignInResult.
		mAct.startActivityForResult(signInIntent, RC_GET_TOKEN);
	}

	/**
	 * 邮箱帐号登录
	 */
	public void EmailLogin(){
		mUser = new UserTO();
		isBinding = false;
		mAct.startActivity(new Intent(mAct, EmailLoginActivity.class));
	}

	
	/**
	 * 第三方登录请求
	 */
	private void thirdLoginRequest() {
		// Expects mUser to already hold thirdType, thirdUid and thirdToken from the Facebook or
		// Google step.
		Log.d(TAG, "ThirdType="+mUser.getThirdType()
										+",uname="+mUser.getUserName()
										+",ThirdUid="+mUser.getThirdUid());
		
		callServer.thirdLoginOauth(mUser, new HttpReqListener(){

			@Override
			public void onSuccess(String str) {
				try {
				JSONObject json = new JSONObject(str);
				if (json.getInt("code")==A8HttpEvents.RESULT_OK) {
					mUser.setUid(json.getString("uid"));
					mUser.setToken(json.getString("token"));
					// The same server reply ends either a bind or a login; only uid and token are
					// taken from it.
					if (isBinding) {
						onBindSucceed();
					}
					else {
						onLoginSucceed(mUser);
					}
				}
				else if (!TextUtils.isEmpty(json.optString("desc"))) {
					Util.showToast(mAct, json.getString("desc"));
				}
				else {
					Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
				}
				} catch (JSONException e) {
					// Unlike loginReq, a parse error here shows no toast.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
			}
			
		});
	}
	
	/**
	 * 快速登录(游客模式)
	 */
	private void tryPlay(){
		// Guest login: the server issues the uid, token and user name.
		mUser = new UserTO();
		callServer.tryPlay(new HttpReqListener() {
			
			@Override
			public void onSuccess(String str) {
				try {
					JSONObject json = new JSONObject(str);
					if (json.getInt("code")==A8HttpEvents.RESULT_OK) {
						mUser.setUid(json.getString("uid"));
						mUser.setToken(json.getString("token"));
						mUser.setUserName(json.getString("uName"));
						mUser.setThirdType(FAST_LOGIN_CODE);
						// isfast 1 marks a bindable guest and hides the success toast. A missing
						// "isfast" throws, so onLoginSucceed is never reached.
						if (json.getInt("isfast") == 1)
							mUser.setFast(true);
						
						onLoginSucceed(mUser);
					}
					else if (!TextUtils.isEmpty(json.optString("desc"))) {
						Util.showToast(mAct, json.getString("desc"));
					}
					else {
						Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure() {
				Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
			}
			
		});
	}
	
	/**
	 * 获取当前登录账号类型
	 * @return 账号类型(0,快速（游客）模式，1,a8邮箱登录 2,facebook登录 3,googleplay登录;未登录返回-1)
	 */
	public int getLoginType() {
		// Stays -1 when no saved user with a uid exists.
		int code = -1;
		UserTO user = Util.getUserTO(mAct);
		// "".endsWith(x) is true only when x is empty, so this tests for an empty uid.
		if (user == null || "".endsWith(user.getUid())) {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
		else {
			code = user.getThirdType();
		}
		return code;
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		UserTO user = Util.getUserTO(mAct);
		if (user == null || "".endsWith(user.getUid())) {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
		else {
			// Provider sign-out runs before, and regardless of, the server result; the Google
			// sign-out status is ignored.
			switch (user.getThirdType()) {
				case FB_LOGIN_CODE:
					LoginManager.getInstance().logOut();
					break;
				case GP_LOGIN_CODE:
					if (mGoogleApiClient != null)
					Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							//noop
						}
					});
					break;
			}
			// Local data is cleared and the host notified only on server success; on failure the
			// saved user remains.
			new A8HttpEvents(mAct).logout(user.getUid(), user.getToken(), new HttpReqListener(){
				@Override
				public void onSuccess(String str) {
					Util.showToast(mAct, Util.getString(mAct, "a8_logout_succ"));
					Util.cleanUserTO(mAct);
					mCallback.onLogoutSuccess();
				}
				
				@Override
				public void onFailure() {
					Util.showToast(mAct, Util.getString(mAct, "a8_net_error"));
				}
				
			});
		}
	}
	
	/**
	 * 支付
	 * @param info 支付信息
	 */
	public void pay(PaymentInfo info){
		// Payment requires a saved user with a non-empty uid.
		UserTO user = Util.getUserTO(mAct);
		if (user == null || "".endsWith(user.getUid())) {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
		else {
			A8PayCenter.newInstance().startPay(info);
		}
		
	}
	
	/**
	 * (游客登录时)绑定邮箱账号
	 */
	public void bindEmail(){
		// Binding starts from the saved user, not from mUser.
		mUser = Util.getUserTO(mAct);
		if (mUser == null || "".endsWith(mUser.getUid())) {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
		else if (mUser.isFast() && mUser.getThirdType() == FAST_LOGIN_CODE) {
			isBinding = true;
			Util.showToastLong(mAct, Util.getString(mAct, "a8_bind_email_tips"));
			
			Intent it = new Intent(mAct, BindEmailActivity.class);
			// The receiver later replaces mUser with the "user" extra it gets back, then calls
			// onBindSucceed.
			it.putExtra("user", mUser);
			mAct.startActivity(it);
		}
		else {
			Util.showToast(mAct, Util.getString(mAct, "a8_guest_isbound"));
		}
	}
	/**
	 * (游客登录时)绑定Facebook账号
	 */
	public void bindFB(){
		mUser = Util.getUserTO(mAct);
		if (mUser == null || "".endsWith(mUser.getUid())) {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
		else if (mUser.isFast() && mUser.getThirdType() == FAST_LOGIN_CODE) {
			// Same Facebook profile path as FBLogin, but with isBinding set, so the server reply
			// goes to onBindSucceed. The guest's type changes to 2 before the request.
			isBinding = true;
			final AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null && !accessToken.isExpired()) {
				GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							if (object != null) {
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
			} else {  // AccessToken为空，或过期，调用登录
				try {
					LoginManager.getInstance().logInWithReadPermissions(mAct, Arrays.asList("public_profile", "email", "user_friends"));
				} catch (Exception e) {
					Log.d(TAG, "A8_FBBind:"+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		else {
			Util.showToast(mAct, Util.getString(mAct, "a8_guest_isbound"));
		}
	}
	/**
	 * (游客登录时)绑定GooglePlay账号
	 */
	public void bindGP(){
		mUser = Util.getUserTO(mAct);
		if (mUser == null || "".endsWith(mUser.getUid())) {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
		else if (mUser.isFast() && mUser.getThirdType() == FAST_LOGIN_CODE) {
			// The Google result returns through onActivityResult to handleSignInResult, which sees
			// isBinding via thirdLoginRequest.
			isBinding = true;
			if (mGoogleApiClient == null)
				initGPLogin();
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			mAct.startActivityForResult(signInIntent, RC_GET_TOKEN);
		}
		else {
			Util.showToast(mAct, Util.getString(mAct, "a8_guest_isbound"));
		}
	}

	
	/**
	 * onActivityResult回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the payment center first, then to Facebook; Google is handled only
		// for its own request code.
		A8PayCenter.newInstance().onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == RC_GET_TOKEN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}
	
	/**
	 * GoolePlay登录回调
	 * @param result
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		Log.d(TAG, "A8_GPLogin:handleSignInResult:" + (result != null && result.isSuccess()));
		// On success, writes the Google account into the mUser prepared by GPLogin or bindGP.
		if (result != null && result.isSuccess()) {
			// Signed in successfully
			GoogleSignInAccount acct = result.getSignInAccount();
			mUser.setUserName(acct.getDisplayName());
			mUser.setThirdType(GP_LOGIN_CODE);
			mUser.setThirdUid(acct.getId());
			// The id token exists because initGPLogin requested it with the GOOGLEPLAY_SERVER_ID
			// string; it goes to the server as thirdToken.
			mUser.setThirdToken(acct.getIdToken());
			
			thirdLoginRequest();
		} else {
			Util.showToast(mAct, Util.getString(mAct, "a8_login_tips_loginfail"));
		}
	}
	
	/**
	 * 登录成功操作
	 * @param user
	 */
	private void onLoginSucceed(UserTO user) {
		// Saving null under "a8_lastLoginUser" clears that preference.
		Util.sharedPreferencesSave("a8_lastLoginUser", null, mAct);
		if (user.getThirdType() == A8_LOGIN_CODE) {
			user.setPassword(user.getPassword());
		}
		// Stamps the login time, then writes the user both to the database and through
		// Util.saveUser.
		user.setLastLoginTime(System.currentTimeMillis());
		DBUtil.getInstance(mAct).saveUser(user);
		Util.saveUser(mAct, user);

		onLogined();
	}
	
	/**
	 * 登录显示信息
	 */
	private void onLogined() {
		// Reads mUser, not onLoginSucceed's parameter; every caller passes mUser, so they match.
		String toastName = mUser.getUserName();
		if (TextUtils.isEmpty(toastName))
			toastName = mUser.getUserName();
		Toast toast = new Toast(mAct);
		LoginedView titleView = new LoginedView(mAct, toastName+Util.getString(mAct, "a8_login_tips_loginsuccess"));
		int yOffset = Util.getInt(mAct, 24);
		toast.setView(titleView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, yOffset);
		// Guests see no toast, but the host callback below fires for every account.
		if (!mUser.isFast()){
			toast.show();
		}
		mCallback.onLoginSuccess(mUser.getUid(), mUser.getToken(), mUser.getUserName());
	}
	
	/**
	 * 逆流程绑定回调
	 */
	private void onBindSucceed() {
		// Clearing the fast flag makes later bind calls refuse this account. The callback then
		// reports the new type, for example 2 after a Facebook bind.
		mUser.setFast(false);
		mUser.setLastLoginTime(System.currentTimeMillis());
		Util.sharedPreferencesSave("a8_lastLoginUser", null, mAct);	// 清除上次登录用户
		Util.saveUser(mAct, mUser);
		DBUtil.getInstance(mAct).saveUser(mUser);
		Util.showToast(mAct, Util.getString(mAct, "a8_bind_tips_success"));
		mCallback.onBindSuccess(mUser.getThirdType());
	}
	
	/**
	 * onDestroy时销毁
	 */
	public void onDestroy(){
		// Clearing the singleton lets the next getInstance build a new object for a new Activity.
		mInstance = null;
		DBUtil.destory();
		LocalBroadcastManager.getInstance(mAct).unregisterReceiver(receiver);
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}

	private class AccountBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// In bind mode the broadcast's "user" parcelable becomes mUser. Otherwise the uid,
			// token and name go straight to the host, with no saving or toast here.
			if (isBinding) {
				mUser = intent.getParcelableExtra("user");
				onBindSucceed();
			}
			else {
				String uId = intent.getStringExtra(UserConfig.UID);
				String uName = intent.getStringExtra(UserConfig.UNAME);
				String token = intent.getStringExtra(UserConfig.TOKEN);
				mCallback.onLoginSuccess(uId, token, uName);
			}
		}
	}
	
}
