/*
 * Wraps an Android SDK's account and payment flows behind one singleton, tied to the Activity
 * passed on first use. A8Init must run first: it stores the shared static callback, reads Facebook
 * and Google Play IDs from manifest metadata, and starts Google sign-in and the pay center. Login
 * results arrive through a local broadcast that the constructor subscribes to and forward to the
 * callback. Logout, payment and guest binding all read the stored user and require a non-empty
 * uid. onDestroy undoes the constructor's registration and clears the singleton.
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
import android.util.Base64;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.sollarix.sdk.activity.GuestBindActivity;
import com.sollarix.sdk.activity.LoginDialogActivity;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.PaymentInfo;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.security.MessageDigest;

public class A8SDK {

	private static final String TAG = "A8_sdk";
	/**
	 * Reset to null by onDestroy, so the next getInstance call builds a fresh instance with a new
	 * Activity.
	 */
	private static A8SDK mInstance = null;
	private Activity mAct;
	/**
	 * Static and set only by A8Init, so login broadcasts and logout success need A8Init to have
	 * run first.
	 */
	private static SDKCallback mCallback;
	/**
	 * Stays null unless A8Init saw a non-empty Google Play app ID and a network, and A8Logout
	 * checks for that.
	 */
	private GoogleApiClient mGoogleApiClient;
	
	private AccountBroadcastReceiver receiver;

	public static A8SDK getInstance(Activity activity) {
		// The activity argument is used only when no instance exists; later calls ignore it.
		if (mInstance == null)
			mInstance = new A8SDK(activity);
		return mInstance;
	}

	private A8SDK(Activity activity) {
		mAct = activity;
		IntentFilter filter = new IntentFilter(
				UserConfig.ACTION);
		receiver = new AccountBroadcastReceiver();
		// Registered here and unregistered in onDestroy, so each instance must reach onDestroy.
		LocalBroadcastManager.getInstance(mAct).registerReceiver(
				receiver, filter);
	}

	// 初始化
	public void A8Init(SDKCallback callback) {
		mCallback = callback;
		try {
			PackageInfo info = mAct.getPackageManager().getPackageInfo(
					mAct.getPackageName(), PackageManager.GET_SIGNATURES);
			// Logs a Base64 SHA digest for each signing signature so the key hash can be read from
			// the log.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "packageName:" + mAct.getPackageName()
						+ "\nKeyHash:"
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserConfig.FACEBOOK_APP_ID = Util.getApplicationData(
				mAct.getApplicationContext(), "com.facebook.sdk.ApplicationId");
		UserConfig.GOOGLEPLAY_APP_ID = Util.getApplicationData(
				mAct.getApplicationContext(),
				"com.google.android.gms.games.APP_ID");
		Log.d(TAG, "FACEBOOK_APP_ID=" + UserConfig.FACEBOOK_APP_ID
				+ "\nGOOGLEPLAY_APP_ID=" + UserConfig.GOOGLEPLAY_APP_ID);

		// Without a network both Google sign-in and pay center setup are skipped, and nothing
		// retries them later.
		if (!Util.hasConnectedNetwork(mAct)) {
			Util.showToast(mAct, Util.getString(mAct, "a8_net_error"));
		} else {
			if (!"".equals(UserConfig.GOOGLEPLAY_APP_ID)) {
				this.initGPLogin();
			}
			A8PayCenter.newInstance().init(mAct, callback);
		}
	}

	private void initGPLogin() {
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(
						Util.getString(mAct, "GOOGLEPLAY_SERVER_ID"))
				.requestEmail().build();

		mGoogleApiClient = new GoogleApiClient.Builder(mAct,
				new GoogleApiClient.ConnectionCallbacks() {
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
				}).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		// Connection is asynchronous, and its callbacks only log.
		mGoogleApiClient.connect();
	}

	// 登录
	public void A8Login() {
		// When INISDK is false the call does nothing and shows no message.
		if (PayConfig.INISDK) {
			Intent intent = new Intent(mAct, LoginDialogActivity.class);
			mAct.startActivity(intent);
		}
	}

	// 注销
	public void A8Logout() {
		UserTO user = Util.getUserTO(mAct);
		// "".endsWith(uid) is true only for an empty uid, so this passes for a non-empty uid.
		if (user != null && !"".endsWith(user.getUid())) {
			// 2 = Facebook, 3 = Google Play
			switch (user.getThirdType()) {
			case FFSDK.FB_LOGIN_CODE:
				LoginManager.getInstance().logOut();
				break;
			case FFSDK.GP_LOGIN_CODE:
				if (mGoogleApiClient != null) {
					Auth.GoogleSignInApi.signOut(mGoogleApiClient)
							.setResultCallback(new ResultCallback<Status>() {
								@Override
								public void onResult(Status status) {
								}
							});
				}
				break;
			default:
				break;
			}
			// The server logout runs after the third-party sign-out is started, whatever the
			// provider type.
			A8HttpEvents httpEvent = new A8HttpEvents(mAct);
			httpEvent.logout(user.getUid(), user.getToken(),
					new HttpReqListener() {
						@Override
						public void onSuccess(String resultJson) {
							Util.showToast(mAct,
									Util.getString(mAct, "a8_logout_succ"));
							// The saved user is cleared only on server success, so a failed
							// request leaves the user signed in locally.
							Util.cleanUserTO(mAct);
							mCallback.onLogoutSuccess();
						}

						@Override
						public void onFailure() {
						}
					});
		} else {
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
	}
	
	/**
     * 支付
     * @param paymentInfo     支付信息
     */
    public void A8Pay(PaymentInfo paymentInfo) {
    	UserTO userTO = Util.getUserTO(mAct);
    	if(userTO!=null&&!"".endsWith(userTO.getUid())){
    		// A guest is a fast-login user of the fast-login type whose user name is not an email;
    		// such a user is sent to binding and no payment starts.
    		if(userTO.isFast()&&(userTO.getThirdType()==FFSDK.FAST_LOGIN_CODE)&&!Util.isEmail(userTO.getUserName())){
    			Util.showToastLong(mAct, Util.getString(mAct, "a8_bind_email_tips"));
    			Intent intent = new Intent(mAct,GuestBindActivity.class);
				intent.putExtra("user", userTO);
    			mAct.startActivity(intent);
    		}else{
    			A8PayCenter.newInstance().startPay(paymentInfo);
    		}
    	}else{
    		Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
    	}
    }
    
    // 绑定游客用户
	public void A8BindUser(){
		UserTO userTO = Util.getUserTO(mAct);
		if(userTO!=null&&!"".endsWith(userTO.getUid())){
			if(userTO.isFast()&&(userTO.getThirdType()==FFSDK.FAST_LOGIN_CODE)&&!Util.isEmail(userTO.getUserName())){
				Util.showToastLong(mAct, Util.getString(mAct, "a8_bind_email_tips"));
				Intent intent = new Intent(mAct,GuestBindActivity.class);
				intent.putExtra("user", userTO);
				mAct.startActivity(intent);
			}else{
				// Reached for any signed-in user who is not an unbound guest.
				Util.showToast(mAct, Util.getString(mAct, "a8_guest_isbound"));
			}
		}else{
			Util.showToast(mAct, Util.getString(mAct, "a8_not_signed"));
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwarded so the pay center can finish flows that return through this Activity.
		A8PayCenter.newInstance().onActivityResult(requestCode, resultCode, intent);
	}

	public void onDestroy() {
		mInstance = null;
		// Runs before unregistering the receiver and disconnecting the Google client.
		DBUtil.destory();
		LocalBroadcastManager.getInstance(mAct).unregisterReceiver(receiver);
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}
	
	
	private class AccountBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String uId = intent.getStringExtra(UserConfig.UID);
			String uName = intent.getStringExtra(UserConfig.UNAME);
			String token = intent.getStringExtra(UserConfig.TOKEN);
			// The callback takes the token before the name, unlike the order in which the extras
			// are read.
			mCallback.onLoginSuccess(uId, token, uName);
		}
	}

}
