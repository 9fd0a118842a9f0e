/*
 * Reports registration, login, purchase and custom events to the AppsFlyer SDK as an ad-tracking
 * plugin. The constructor reads the developer key and deep-link setting from PluginHelper's
 * parameters and starts tracking on the main thread. The event methods then call AppsFlyerLib
 * directly with the stored activity. Login and pay events are sent as af_login and af_purchase,
 * with values mapped from the framework's keys, and a missing required key skips the event with a
 * debug log.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AdTrackingAppsFlyer implements InterfaceAdTracking{
	private static final String LOG_TAG = "AdTrackingAppsFlyer";
	private static final String SDK_VERSION = "4.7.2";
	private static final String PLUGIN_VERSION = "2.0.3_4.7.2";
	private static boolean isDebug = false;
	private Activity mActivity = null;
	
	public AdTrackingAppsFlyer(Context context){
		// The context is cast to Activity, so the plugin must be built with an Activity; its
		// Application is what tracking is started with.
		mActivity = (Activity)context;	
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	private void configDeveloperInfo(final Hashtable<String, String> paramsInfo){
		LogD("configDeveloperInfo(" + paramsInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				String devKey = paramsInfo.get("AppsFlyerATDevKey");
				String deep = paramsInfo.get("AppsFlyerSendDeepLinkData");
				// Both parameters are required: if either is absent, the method returns before the
				// debug-log setting is applied or tracking is started.
				if(devKey == null){
					LogD("Dev_Key is null");
					return;
				}
				if(deep == null){
					LogD("SendDeepLinkData is null");
					return;
				}
				// Deep-link data is requested only when the setting is "true" in any letter case,
				// and before startTracking.
				if(deep.equalsIgnoreCase("true")){
					AppsFlyerLib.getInstance().sendDeepLinkData(mActivity);
				}
				AppsFlyerLib.getInstance().setDebugLog(PluginHelper.getDebugModeStatus());
				AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), devKey);
				
			}
		});
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	@Override
	public void onRegister(final String userId) {
		LogD("onRegister(" + userId + ") invoked!");
		// Only records the id on the shared instance; no event is sent for a registration.
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	@Override
	public void onLogin(final Hashtable<String, String> userInfo) {
		LogD("onLogin(" + userInfo.toString() + ") invoked!");
		try{
			String userId = userInfo.get("User_Id");
			if(userId == null){
				LogD("onLogin :User_Id  is null");
				return;
			}
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("af_customer_user_id", userId);
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValues);
		}catch(Exception e){
			LogE("onLogin error",e);
		}
	}

	@Override
	public void onPay(final Hashtable<String, String> productInfo) {
		LogD("onPay(" + productInfo.toString() + ") invoked!");
		try{
			String userId  = productInfo.get("User_Id");
			String orderId = productInfo.get("Order_Id");
			String currencyAmount = productInfo.get("Currency_Amount");
			String currencyType = productInfo.get("Currency_Type");
			// All four keys are required, and the first missing one is logged and stops the
			// purchase from being tracked. Example: User_Id=u1, Order_Id=o9, Currency_Amount=6.99,
			// Currency_Type=USD is sent as af_purchase with af_revenue as the string "6.99".
			if(userId == null){
				LogD("onPay :User_Id  is null");
				return;
			}
			if(orderId==null){
				LogD("onPay :Order_Id  is null");
				return;
			}
			if(currencyAmount==null){
				LogD("onPay :Currency_Amount  is null");
				return;
			}
			if(currencyType==null){
				LogD("onPay :Currency_Type  is null");
				return;
			}
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("af_currency", currencyType);
			eventValues.put("af_revenue", currencyAmount);
			eventValues.put("af_content_id", orderId);
			eventValues.put("af_customer_user_id", userId);
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValues);
		}catch(Exception e){
			LogE("onPay error", e);
		}
	}

	@Override
	public void trackEvent(String eventName) {
		LogD("trackEvent(" + eventName + ") invoked!");
		AppsFlyerLib.getInstance().trackEvent(mActivity, eventName, null);
	}

	@Override
	public void trackEvent(String eventName, Hashtable<String, String> params) {
		LogD("trackEvent(" + eventName + "," + params.toString() + ") invoked!");
		Map<String, Object> eventValues = new HashMap<String, Object>();
		// Copies each key and value into a Map<String, Object>, the type the SDK call takes; the
		// values stay strings.
		Iterator<String> itr = params.keySet().iterator();
		while(itr.hasNext()){
			String key = itr.next();
			String value = params.get(key);
			eventValues.put(key, value);
		}
		AppsFlyerLib.getInstance().trackEvent(mActivity, eventName, eventValues);
	}

	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!");
		// Matches by name only against all public methods, inherited ones included, so any public
		// method name such as toString returns true whatever its parameters.
		Method[] methods = AdTrackingAppsFlyer.class.getMethods();
		for(int i=0;i<methods.length;i++){
			if(methods[i].getName().equals(functionName)){
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	

}
