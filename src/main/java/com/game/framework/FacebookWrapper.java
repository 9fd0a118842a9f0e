/*
 * A singleton that runs Facebook login and the Facebook share dialog for a user adapter and a
 * share adapter. initSDK stores whichever adapter it is given. On its first call it reads the
 * FBIsAccessToken flag, hooks activity results, and on the main thread starts the SDK and creates
 * one CallbackManager that serves both the login callback and the share dialog. userLogin stores
 * the listener that the login callback later reports to. A successful login either reports success
 * directly or, when the flag is set, first exchanges the Facebook user id and token with the
 * server through getAccessToken. The uid, token and login flag are shared fields written by these
 * callbacks and by logout, so initSDK must run before userLogin or logout.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.game.Util.SdkHttpListener;

import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;

public class FacebookWrapper {
    private static final String LOG_TAG = "FacebookWrapper";
    /**
     * Created on the first getInstance call. Every caller then shares the same login state, uid
     * and callbacks.
     */
    private static FacebookWrapper mInstance = null;
    private UserFacebook mUserAdapter = null;
    private ShareFacebook mShareAdapter = null;
    private boolean mDebug = false;
    private Context mContext = null;
    private static final String PLUGIN_VERSION = "2.0.4_4.11.0";
    private static final String PLUGIN_ID = "188";
    private static final String SDK_VERSION = "4.11.0";
    private static final String CHANNEL = "facebook";
    private boolean isLogined = false;
    private boolean isInited = false;
    private String sUid="";
    private String token="";

    /**
     * Chooses how a successful Facebook login finishes: with a server exchange (true) or with
     * immediate success (false). initSDK overwrites it from cpInfo, so the default matters only
     * before initialisation.
     */
    private boolean isAccessToken=true;


    public static FacebookWrapper getInstance() {
        if (null == mInstance) {
            mInstance = new FacebookWrapper();
        }
        return mInstance;
    }

    /**
     * Stays null until the main-thread runnable in initSDK runs. Both the login and share
     * callbacks are registered on it, and onActivityResult feeds it the results that trigger them.
     */
    private CallbackManager callbackManager;


    private ShareDialog shareDialog;
    /**
     * Set by userLogin and read by the login callback registered in initSDK. The callback reports
     * to whichever listener the most recent login stored.
     */
    private ILoginCallback loginListener;
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo,
                           Object adapter, final ILoginCallback listener) {

        // The adapter is recorded before the isInited check. A later call with the other adapter
        // type is still stored, while the SDK setup below is skipped.
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserFacebook) adapter;
        } else if (adapter instanceof InterfaceShare) {
            mShareAdapter = (ShareFacebook) adapter;
        }
        // The flag is set synchronously, before the main-thread setup has run. Later callers
        // therefore return true at once, even if that setup is still pending.
        if (isInited) {
            return true;
        } else {
            isInited = true;
        }
        mContext = context;
        mDebug = PluginHelper.getDebugModeStatus();
        // The comparison is exact: "true" enables the server exchange, while a missing key, "TRUE"
        // or "1" all give false.
        isAccessToken = cpInfo.containsKey("FBIsAccessToken") && "true".equals(cpInfo.get("FBIsAccessToken"));

        // Registered before the SDK runnable is posted. Forwarded activity results reach
        // callbackManager only after that runnable has created it.
        setActivityCallback();

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 初始化
                FacebookSdk.sdkInitialize(mContext.getApplicationContext());
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                LogD("onSuccess:"+loginResult.toString());
                                // The Facebook user id is kept for now. A successful server
                                // exchange replaces it with the server's uid.
                                sUid = loginResult.getAccessToken().getUserId();
                                //登录成功回调
                                if (isAccessToken) {//使用access token登陆
                                    token = loginResult.getAccessToken().getToken();
                                    // Passes loginListener on, so the server's verdict reaches
                                    // whoever called userLogin.
                                    getAccessToken(loginListener);
                                } else {//不使用access token登陆
                                    isLogined = true;
                                    // Login outcomes use these codes: 2 for success, 6 for cancel,
                                    // 5 for error.
                                    loginListener.onSuccessed(2,"no server");
                                }
                            }

                            @Override
                            public void onCancel() {
                                //取消登录回调
                                isLogined = false;
                                loginListener.onFailed(6,"onCancel");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                //登录发生错误回调
                                LogE("onError", exception);
                                isLogined = false;
                                loginListener.onFailed(5,"onError "+exception.toString());
                            }
                        });
                //初始化分享框
                shareDialog = new ShareDialog((Activity)mContext);
                // Share outcomes go to the share adapter as 0 for success, 1 for failure and 2 for
                // cancel.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onCancel() {
                        //分享取消回调
                        mShareAdapter.actionResult(2, "share cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        //分享失败回调
                        LogD("exception=" + exception.getMessage());
                        mShareAdapter.actionResult(1, "share fail");
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        //分享成功回调
                        mShareAdapter.actionResult(0, "share success");
                    }
                });
                isInited = true;
                // Reports init success with code 0 only after both callbacks are registered.
                listener.onSuccessed(0,"init success");
            }
        });
        // Returns the flag set before the runnable was posted, so the result does not show whether
        // the SDK setup itself has finished.
        return isInited;
    }

    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is assigned on the main thread before the login starts, so the
                // login callback cannot run before it is set.
                loginListener = listener;
                // Requests only the public_profile read permission. The result comes back through
                // onActivityResult, then callbackManager, then the login callback.
                LoginManager.getInstance().logInWithReadPermissions((Activity)mContext, Arrays.asList(
                        "public_profile"));
            }
        });
    }
    public void getAccessToken(final ILoginCallback listener)
    {
        // The server request carries plugin_id, channel, ext1 (the Facebook uid) and ext2 (the
        // Facebook token). UserWrapper performs the call.
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();

        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("ext1", sUid);
        codeInfo.put("ext2", token);
        // the access token (ext2) is left out of the log
        LogD("getAccessTokenParams:plugin_id=" + codeInfo.get("plugin_id") + ", channel=" + codeInfo.get("channel")
                + ", ext1=" + codeInfo.get("ext1"));
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    String status = jsonObj.optString("status");
                    //状态judge OK： 成功，其他：失败
                    if ((status == null) || (!status.equals("ok"))) {
                        isLogined = false;
                        String errorCode = jsonObj.getJSONObject("data").optString("error_no");
                        String error = jsonObj.getJSONObject("data").optString("error");
                        listener.onFailed(5,"error_no=" + errorCode+"error=" + error);

                        return;
                    }
                    isLogined = true;
                    // On success the uid becomes the server's common.uid. The optional ext string,
                    // or "" when absent, is passed to the listener as the success content.
                    sUid = jsonObj.getJSONObject("common").optString("uid");
                    String ext = jsonObj.optString("ext");
                    ext = (ext == null) ? "" : ext;
                    listener.onSuccessed(2,ext);
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5,"getAccessToken error");
                    return;
                }
            }

            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5,"getAccessToken onError");
                return;
            }
        });
    }
    public void logout() {
        LogD("logout() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Ends the Facebook session, clears the flag and reports code 7 to the user
                // adapter.
                LoginManager.getInstance().logOut();
                isLogined = false;
                mUserAdapter.actionResult(7, "logout");
            }
        });
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getUserID() {
        return sUid;
    }


    public boolean isLogined() {
        return isLogined;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Only onActivityResult does any work. The other lifecycle hooks are empty.
     */
    protected void setActivityCallback() {
        PluginWrapper
                .setActivityCallback(new IActivityCallback() {

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onResume() {
                    }

                    @Override
                    public void onNewIntent(Intent intent) {
                    }

                    @Override
                    public void onDestroy() {
                    }

                    @Override
                    public void onRestart() {
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void onActivityResult(int requestCode,
                                                 int resultCode, Intent data) {

                        // Without this forwarding, neither the login nor the share callbacks would
                        // ever fire.
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }

                });
    }

    /**
     * With a null exception only the message is logged.
     */
    protected void LogE(String msg, Exception e) {
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * Exceptions thrown by the logger are caught and logged as errors instead of reaching the
     * caller.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    public ShareDialog getShareDialog()
    {
        return shareDialog;
    }
    /**
     * The share callbacks were registered on the dialog created in initSDK. A dialog set here has
     * none of them unless the caller registers its own.
     */
    public void setShareDialog(ShareDialog shareDialog)
    {
        this.shareDialog = shareDialog;
    }
    public String getToken()
    {
        return token;
    }
}
