/*
 * Delivers native SDK results to Lua callbacks. Lua registers a handler id and an auto-release
 * flag under an event name. Each event helper fills a result and msg map and passes it to
 * RunBackToLua, which looks up the handler by name, turns the map into JSON, and queues the Lua
 * call on the GL thread. Events with no registered handler are dropped without a call.
 */
package com.syvodex.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaListener {
	/**
	 * Lua handler ids keyed by event name.
	 */
	static Map<String, Integer> _fun_map = null;
	/**
	 * Auto-release flags keyed by the same names; registerluaListener() always writes both maps
	 * together.
	 */
	static Map<String, Integer> _release_map = null;

	public static void RunBackToLua(String callBackName, Map<String,String> map) {
		// Before init() or any registration, the event is only logged.
		if(_fun_map == null)
		{
			Log.e("Error RunBackToLua", "fun map null");
			return;
		}

		if(_fun_map.containsKey(callBackName))
		{			
			Log.v("",callBackName + "  call back lua fun");
			int handId = _fun_map.get(callBackName);
			// Reads the flag that registerluaListener() stored under the same name as the handler
			// id.
			int auto_release = _release_map.get(callBackName);
			runLuaCallBack(handId, toJson(map) , auto_release) ;
		}
	}

	public static void bindingSuccess(Map<String,String> callBackDic)
	{		
		// Writes into the caller's map, so any existing result or msg keys are overwritten.
		callBackDic.put("result",  "0");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "binding success");
		RunBackToLua("binding",callBackDic);
	}

	public static void changeCancel()
	{	
		Map<String, String> callBackDic = new HashMap<String, String>();
		// The result here is the text "changelogin" rather than a numeric code, and it goes to the
		// "logout" handler.
		callBackDic.put("result",  "changelogin");
		callBackDic.put("msg",  "change account cancel");
		RunBackToLua("logout",callBackDic);
	}

	public static void changeFalse(String msg){
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "3");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  msg);
		RunBackToLua("changelogin",callBackDic);
	}

	public static void changeSucess(Map<String,String> callBackDic){
		callBackDic.put("result",  "0");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "change account Sucess");
		RunBackToLua("changelogin",callBackDic);
	}

	/**
	 * Safe to call again: existing maps are kept, so earlier registrations survive.
	 */
	public static void init()
	{
		if(_fun_map == null)
		{
			_fun_map = new HashMap<String,Integer>();
		}

		if(_release_map == null)
		{
			_release_map = new HashMap<String,Integer>();
		}
	}

	public static void initFalse(){	
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "1");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "init sdk error");
		RunBackToLua("init",callBackDic);
	}

	public static void initSuccess(){
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "0");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "init sdk success");
		RunBackToLua("init",callBackDic);
	}

	public static void loginCancel()
	{
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "3");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "login cancel");
		RunBackToLua("login",callBackDic);
	}

	public static void loginErrror(String msg){	
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "1");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  msg);
		RunBackToLua("login",callBackDic);
	}

	public static void loginOutFalse(String msg){
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "1");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  msg);
		RunBackToLua("logout",callBackDic);
	}

	public static void loginOutSucess(){
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "0");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "login out success");
		RunBackToLua("logout",callBackDic);
	}

	public static void loginSuccess(Map<String,String> callBackDic)
	{		
		callBackDic.put("result",  "0");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "login success");
		RunBackToLua("login",callBackDic);
	}	

	public static void payCancel()
	{
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "3");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "pay cancel");
		RunBackToLua("pay",callBackDic);
	}

	public static void payFalse(String msg)
	{
		Map<String, String> callBackDic = new HashMap<String, String>();
		callBackDic.put("result",  "1");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  msg);
		RunBackToLua("pay",callBackDic);
	}

	public static void paySuccess(Map<String,String> callBackDic)
	{
		callBackDic.put("result",  "0");//"0":操作成功，"1":操作失败，"2":网络超时，"3":操作取消
		callBackDic.put("msg",  "pay success");
		RunBackToLua("pay",callBackDic);
	}		
	
	public static void pushCallback(String product)
	{	
		Map<String, String> callBackDic = new HashMap<String, String>();
		// Sends only deviceToken, with no result or msg keys.
		callBackDic.put("deviceToken",  product);
		RunBackToLua("push",callBackDic);
	}

	/**
	 * Registering a name again replaces both its handler id and its flag.
	 */
	public static void registerluaListener(String name, int handId , int auto_release)
	{	
		if(_fun_map == null)
		{
			init();
		}
		_fun_map.put(name, handId);
		_release_map.put(name, auto_release);	
	}

	public static void runLuaCallBack(final int luaFunctionId ,final String msg ,final int auto_release)
	{	
		if(_fun_map == null)
		{
			return;
		}

		// The Lua call is posted to the GL thread, where the Cocos2d-x Lua engine runs.
		AppUtil.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				Debug.DebugLog( "runLuaCallBack msg = " + msg);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId , msg);
				// With a flag of 1, the Lua function reference is released right after its first
				// call.
				if(auto_release == 1)
				{
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				}
			}
		});
	}

	/**
	 * Every value becomes a JSON string; for example, result "0" and msg "pay success" give
	 * {"result":"0","msg":"pay success"}, with key order set by the map.
	 */
	public static String toJson(Map<String, String> data){

		JSONObject object = new JSONObject();
		try {
			for(String key: data.keySet()){

				object.put(key, data.get(key));
			}

		} catch (JSONException e) {
			// If put() fails partway, the keys added so far are still returned.
			e.printStackTrace();
		}
		return object.toString();
	}
}
