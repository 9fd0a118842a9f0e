/*
 * Forwards game events (register, login, role creation, enter game, level up, pay, custom, exit)
 * to A8CSDKGameCenter as a custom plugin. The constructor starts SDK init on the main thread with
 * the game id and the CSDKChannelId and CSDKEXT parameters. The outcome returns through
 * actionResult to CustomWrapper with this plugin's own codes. Each event method logs, then on the
 * main thread serializes its JSONObject and passes the string to the matching SDK call.
 * getLastGameServerInfo reports the SDK's reply in the same way as init, and onPay turns price and
 * count into numbers before forwarding.
 */
package com.game.framework;

import android.content.Context;

import com.a8.csdk.http.A8CSDKGameCenter;
import com.a8.csdk.http.CsdkMobileGameListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class CustomA8CSDK implements InterfaceCustom{

	private static final String LOG_TAG = "CustomA8CSDK";
	private static final String PLUGIN_VERSION = "2.0.7_1.1.4";
	private static final String SDK_VERSION = "1.1.4";
	private static final String PLUGIN_ID = "326";
	private static final String CHANNEL = "A8CSDK";
	
	/**
	 * Codes passed to CustomWrapper.onCustomResult that separate init success, init failure and a
	 * server-info reply.
	 */
	private static final int INIT_SUCCESS = 80001;
	private static final int INIT_FAIL = 80002;
	private static final int GET_LAST_GAME_SERVER_INFO = 80003;
	
	private Context mContext = null;
	/**
	 * Holds this instance so the anonymous callbacks can name the plugin when they report to
	 * CustomWrapper.
	 */
	private CustomA8CSDK mAdapter = null;
	public CustomA8CSDK(Context context){
		mContext = context;
		mAdapter = this;
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return PLUGIN_ID;
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}
	
	
	private void configDeveloperInfo(Hashtable<String, String> cpInfo){
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		// Copied into a final local so the Runnable can read it on the main thread.
		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable(){

			@Override
			public void run() {
				String channelId = curCPInfo.get("CSDKChannelId");
				String ext = curCPInfo.get("CSDKEXT");
				try {
					JSONObject json = new JSONObject();
					json.put("gameId", PluginHelper.getGameId());
					json.put("channelId",channelId);
					// A missing CSDKEXT becomes an empty string; a missing channel id is still
					// put, and JSONObject.put with a null value leaves the key out.
					if(ext==null){
						ext = "";
					}
					json.put("ext", ext);
					A8CSDKGameCenter.getInstance().onInit(mContext, json.toString(), new CsdkMobileGameListener(){

						@Override
						public void onResponse(String response) {
							try{
								// A null or empty reply counts as failure without being parsed.
								if(response == null || "".equals(response)){
									LogD("初始化失败");
									actionResult(INIT_FAIL, "初始化失败");
									return;
								}
								JSONObject json = new JSONObject(response);
								int code = json.getInt("result");
								String msg = json.getString("msg");
								// A result of 0 is reported as INIT_FAIL and any other value as
								// INIT_SUCCESS; a reply lacking result or msg throws and is
								// reported as INIT_FAIL from the catch.
								if(code==0){
									LogD("初始化失败："+msg);
									actionResult(INIT_FAIL, "初始化失败："+msg);
								}else{
									LogD("初始化成功："+msg);
									actionResult(INIT_SUCCESS,"初始化成功："+msg );
								}
							}catch(Exception e){
								LogE("init exception", e);
								actionResult(INIT_FAIL, "init exception");
							}
						}
						
					});
				}catch (Exception e) {
					LogE("init exception", e);
					actionResult(INIT_FAIL, "init exception");
				}
				
			}
		});
		
	}
	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isSupportFunction(" + functionName + ") invoked!");
		// Name-only match against all public methods, inherited ones included, so names such as
		// onPay or toString count as supported.
		Method[] methods = CustomA8CSDK.class.getMethods();
		for(int i=0;i<methods.length;i++){
			if(methods[i].getName().equals(functionName)){
				return true;				
			}
		}
		return false;
	}
	
	public void actionResult(int code, String msg){  
		LogD("actionResult( "+code+", "+msg+") invoked!");
		// Every result this plugin reports, init or server info, goes through this one call with
		// mAdapter as the source.
		CustomWrapper.onCustomResult(mAdapter, code, msg);
	}
	protected void LogE(String msg, Exception e){
		if(e == null){
			PluginHelper.LogE(LOG_TAG, msg);
		}else{
			PluginHelper.LogE(LOG_TAG, msg, e); 
		}
    }
    
	protected void LogD(String msg){
		try{
	        PluginHelper.LogD(LOG_TAG, msg);
		}catch(Exception e){
			LogE("LogD error",e);
		}
    }
	public void onCreateRole(final JSONObject jsonExData) {
		LogD("onCreateRole("+jsonExData.toString() + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onCreateRole(jsonExData.toString());		
			}
		});
		
	}
	public void onEnterGame(final JSONObject jsonExData) {
		LogD("onEnterGame("+jsonExData.toString() + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onEnterGame(jsonExData.toString());			
			}
		});
		
	}

	public void onLogin(final JSONObject jsonExData) {
		LogD("onLogin("+jsonExData.toString() + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onLogin(jsonExData.toString());		
			}
		});
		
	}

	public void onPay(final JSONObject jsonExData) {
		LogD("onPay("+jsonExData.toString() + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				try{
					// The caller supplies price and count as strings; they are put back as double
					// and int, so price "6" becomes 6.0 and count "2" becomes 2. If a value does
					// not parse, the exception is logged and the JSON is still forwarded.
					String price = jsonExData.optString("price");
					jsonExData.remove("price");
					jsonExData.put("price", Double.parseDouble(price));
					String count = jsonExData.optString("count");
					jsonExData.remove("count");
					jsonExData.put("count", Integer.parseInt(count));

				}catch(Exception e){
					LogE("onPay", e);
				}	
				A8CSDKGameCenter.getInstance().onPay(jsonExData.toString());		
			}
		});
		
	}

	public void onCustomEvent(final JSONObject jsonExData) {
		LogD("onCustomEvent("+jsonExData.toString() + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onCustomEvent(jsonExData.toString());		
			}
		});
		
	}

	public void getLastGameServerInfo() {
		LogD("getLastGameServerInfo()invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().getLastGameServerInfo(new CsdkMobileGameListener(){

					@Override
					public void onResponse(String response) {
						LogD("区服信息："+response);
						// The raw reply is passed on unparsed with GET_LAST_GAME_SERVER_INFO.
						actionResult(GET_LAST_GAME_SERVER_INFO, response);
					}
					
				});			
			}
		});
		
	}
	public void onExit() {
		LogD("onExit()invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onExit();		
			}
		});
		
	}
	public String getVersion() {
		LogD("getVersion()invoked");
		// Unlike the event methods, this runs on the calling thread and returns the SDK's own
		// version string, not SDK_VERSION.
		return A8CSDKGameCenter.getInstance().getVersion();
	}
	public void onRegister(final JSONObject jsonExData) {
		LogD("onRegister("+jsonExData+ ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onRegister(jsonExData.toString());		
			}
		});

	}
	public void onLevelUp(final JSONObject jsonExData) {
		LogD("onLevelUp("+jsonExData + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				A8CSDKGameCenter.getInstance().onLevelUp(jsonExData.toString());		
			}
		});
	}
	
	
}
