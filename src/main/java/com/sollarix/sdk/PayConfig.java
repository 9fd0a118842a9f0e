/*
 * Holds payment settings as static fields. Runtime values such as device id, key, channel and
 * session start at defaults and can be reassigned. Endpoint URLs pair with message codes 30 to 33.
 * getFieldValueByName reads a property by calling its getter through reflection.
 */
package com.sollarix.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class PayConfig {
	public static boolean INISDK = false;
	public static String DEVICEID = "";
	public static String AKEY = "";
	public static String ACHANNEL = "";
	public static String SESSIONID = "";
	public static String DEVICEMODEL = "unknown";
	public static String SYSRELEASE = "unknown";
	
	public static final String GET_PAYLIST_URL 			= "https://pay-api.example/sdk/pay/getpaylist.do";
	public static final int GET_PAYLIST_WHAT 			= 31; // 获取支付列表成功
	public static final String GET_PAYCONFIG_URL 		= "https://pay-api.example/sdk/pay/initconfig.do";
	public static final int GET_PAYCONFIG_WHAT 			= 30; // 后台获取支付配置成功
	public static final String GP_VERIFY_PURCHASE_URL 	= "https://pay-api.example/sdk/pay/google/notify.do";
	public static final int GP_ORDER_SELECT_WHAT 		= 33; // 查询订单成功
	public static final String SAVE_PAYINFO_URL 		= "https://pay-api.example/sdk/pay/saveorder.do";
	public static final int SAVE_PAYINFO_WHAT 			= 32; // 保存支付信息
	
	
	
	public static final String PREFS_NAME 				= "appstat"; // SharedPreferences名
	public static final int MODE 						= Context.MODE_PRIVATE; // SharedPreferences模式
	/**
	 * Not final, unlike the URLs, so it can be reassigned at runtime.
	 */
	public static String VERSION 						= "Android1.0.5"; // sdk版本
	
	
	/**
	 * Builds the getter name from the field name, so "uid" becomes "getUid", and calls it with no
	 * arguments. Any failure returns null: a missing public getter, a null obj, or an empty name
	 * (substring throws). Locale.ROOT keeps the upper-casing free of locale-specific rules.
	 */
	public static Object getFieldValueByName(Object obj, String fieldName) {
	    try {
	      String firstLetter = fieldName.substring(0, 1).toUpperCase(Locale.ROOT);
	      String getter = "get" + firstLetter + fieldName.substring(1);
	      Method method = obj.getClass().getMethod(getter);
	      return method.invoke(obj);
	    } catch (Exception e) {
	      e.printStackTrace();
	      return null;
	    }
	  }
}
