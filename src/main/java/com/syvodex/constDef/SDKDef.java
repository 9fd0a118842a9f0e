/*
 * Shared constants for the Android side of the SDK bridge: build mode, callback result codes,
 * platform identifiers, command names exchanged with cocos2d-x, login kinds and results, payment
 * results and analytics ids. Also resolves resource ids for the splash drawable, icon and
 * notification strings, which AppActivity and DeviceInfo use. The splash lookup goes through
 * AppUtil's context, so it only works after AppActivity.onCreate has stored that context.
 */
package com.syvodex.constDef;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.facebook.R;
import com.syvodex.util.AppUtil;

public class SDKDef {
	//环境
	public static final int 						FUN_RELEASE 							= 1;		//正式版本
	public static final int 						FUN_UN_RELEASE 							= 2;		//非正式版本
	/**
	 * Fixed at FUN_UN_RELEASE. As a static final int it is inlined into callers at compile time,
	 * so changing the mode means editing this line and rebuilding.
	 */
	public static final int 						CUR_SDK_MODEL 							= FUN_UN_RELEASE;	//当前sdk的使用环境
	//sdk单例回调返回错误码
	public static final int 						SUCCESS 								= 0;	//成功
	public static final int 						ERROR 									= 1;	//失败
	public static final int 						CANCEL									= 3;	//取消
	/**
	 * Not final, so unlike the codes above it can be reassigned at run time; it starts equal to
	 * ERROR (1).
	 */
	public static int 								ERROR_INVALID_ENVI 						= ERROR;	//函数在当前环境下不可用
	//平台标识
	public static final int 						NONE							 		= 1;	//无平台
	public static final int 						HUA_WEI 						 		= 2;	//华为平台			
	public static final int 						VIVO 						 			= 8;	//vivo平台
	public static final int 						UC					 					= 16;	//UC平台
	public static final int 						APP_STORE								= 32;   //苹果
	public static final int 						QI_HOO									= 4;    //奇虎
	public static final int 						FACE_BOOK								= 64;    //facebook
	public static final int 						GOOGLE									= 128;    //google
	public static final int 						NAVER									= 256;    //Naver
	public static final int 						ONE_STORE								= 512;    //ONE STORE
	//android 与cocos2d-x交互 接口 名称
	public final static String						BINDING									= "binding";
	public final static String						PROFILE									= "profile";
	public final static String						LOGIN									= "login";
	public final static String						CHANGE_LOGIN							= "changelogin";
	public final static String						INIT 									= "init";
	public final static String						LOGOUT 									= "logout";
	public final static String						CREATEBTN 								= "createfloatBtn";
	public final static String						PAY 									= "pay";
	public final static String						PUSH									= "push";
	public final static String						RELOGIN									= "relogin";
	public final static String						APPSTORE_INIT							= "appstore_init";
	public final static String						APPSTORE_GET_PRODUCT					= "appstore_get_product";
	public final static String						APPSTORE_PURCHASE						= "appstore_purchase";
	public final static String						APPSTORE_CONSUME						= "appstore_consume";
	public final static String						INIT_FACEBOOK							= "init_facebook";
	public final static String						INIT_GOOGLE								= "init_google";
	public final static String						INIT_NAVER 								= "init_naver";
	
	//login 类型
	public final static String						LOGIN_TYPE_FACE_BOOK					= "face_book";//fb 登陆
	public final static String						LOGIN_TYPE_GOOGLE						= "google";//google 登陆
	public final static String						LOGIN_TYPE_YOU_KE						= "guest";//游客登陆
	public final static String						LOGIN_TYPE_GAME_CENTER					= "game_center";//苹果登陆
	public final static String						LOGIN_TYPE_A8EMAIL						= "a8email";//a8邮箱登陆
	public final static String						FUN_A8EMAILLOGIN						= "EmailLogin";//a8邮箱登陆
	public final static String						FUN_A8EMAILBIND							= "bindEmail";//a8 邮箱绑定
	public final static String						FUN_FBLOGIN								= "FBLogin";//corco 端调用login 
	public final static String						FUN_FBBIND								= "bindFB";//facebook 绑定	
	public final static String						FUN_GOOGLEBIND							= "bindGP";//google 绑定
	public final static String						FUN_GOOGLELOGIN							= "GPLogin";//google 登陆
	
	//登陆返回平台
	public final static int 						ACCOUNT_LOGIN							= 1;//账户登陆
	public final static int 						ACCOUNT_CREATE							= 2;//账号创建
	public final static int 						ACCOUNT_UPGRADE							= 3;//账号升级
	public final static int 						ACCOUNT_EXSIT							= 4;//账号存在
	public final static int 						ALREADY_LOGIN							= 2;//账号已经登陆过
	//支付结果
	public final static int 						PAYRESULT_SUCCESS						= 0;
	public final static int 						PAYRESULT_FAIL							= 1;		
	public final static int 						PAYRESULT_CANCEL						= 2;
	public final static int 						PAYRESULT_TIMEOUT						= 3;
	//分析
	public final static int 						ANA_TD									= 1;		//talkingData
	public final static int 						ANA_ANY									= 2;
	public final static int 						ANA_A8									= 3;		//A8分析
	public static int getRSplash()
	{
		// Looks up the drawable by name in the app's own package at run time, so no compile-time R
		// entry is needed; the result is 0 when no such drawable exists.
		String pkg = AppUtil.getContext().getPackageName();
		return getResourceId(AppUtil.getContext(), "empire_sp", "drawable", pkg);
	}
	/**
	 * The icon and strings here come from the imported R class at compile time, unlike the by-name
	 * splash lookup.
	 */
	public static int getRIcon()
	{
		return R.drawable.icon;
	}
	public static int getRNotifyTitle()
	{
		return R.string.notify_title;
	}
	public static int getGcmAppName()
	{
		return R.string.app_name;
	}
	public static void getSplash()
	{
	}
	/**
	 * Resolves a resource id by name through the package's Resources. A missing package is logged,
	 * and a missing name makes getIdentifier return 0, so callers get 0, which is never a valid
	 * resource id, on either failure.
	 */
	static int getResourceId(Context context, String name, String defType, String defPackage) 
	{  
        Resources resources;  
        int id = 0;  
        PackageManager pm = context.getPackageManager();  
        try {  
             resources = pm.getResourcesForApplication(defPackage);  
             id = resources.getIdentifier(name, defType, defPackage);  

        } catch (PackageManager.NameNotFoundException e) {  
             e.printStackTrace();
        }  
        return id;  
    } 
}
