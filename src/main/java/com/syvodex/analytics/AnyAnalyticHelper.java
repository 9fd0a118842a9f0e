/*
 * Turns each analytics event into calls on two shared platform singletons: a
 * GameCustom.callFunction with a function name and a GameParam map, and usually a GameAdTracking
 * event keyed with names like User_Id and Role_Id. Create-role, level-up and start-pay ad events
 * are sent only when isFunctionSupported reports the function, while the GameCustom call goes out
 * either way. Role_Id is always filled with the user id and serverName with the server id, since
 * no separate values are passed in. All map values are strings, so numbers arrive already
 * formatted by the caller or by string concatenation here.
 */
package com.syvodex.analytics;


import com.game.framework.java.GameAdTracking;
import com.game.framework.java.GameCustom;
import com.game.framework.java.GameIAP;
import com.game.framework.java.GameListener;
import com.game.framework.java.GameParam;
import com.syvodex.util.Debug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnyAnalyticHelper {
    /**
     * Fetched once when the helper is built and reused by every event.
     */
    public GameAdTracking adTracking =GameAdTracking.getInstance();
    void init(String json_str){
        GameCustom gameCustom = GameCustom.getInstance();
        // Registers a callback listener on the shared GameCustom; this is the only setup done
        // here, and json_str is not read.
        gameCustom.setListener(new GameListener() {
            @Override
            public void onCallBack(int iCode, String value) {
                switch (iCode) {

                }
            }
        });
    }
	void setAccountInfoEvent(String serverId, String userId, String userName,String level){
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("serverId", serverId);
        params.put("serverName", serverId);
        params.put("roleId", userId);
        params.put("roleName", userName);
        params.put("roleLevel", level);
        params.put("ext", "");
        // Announces role entry to the platform; ext is always empty.
        gameCustom.callFunction("onEnterGame",new GameParam(params));
	}
	
	void setCreateUserEvent(String userId ,String userName,String serverId){
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("serverId", serverId);
        params.put("serverName", serverId);
        params.put("roleId", userId);
        params.put("roleName", userName);
        // A new role is reported at level "1" whatever the caller's data.
        params.put("roleLevel", "1");
        params.put("ext", "");
        gameCustom.callFunction("onCreateRole",new GameParam(params));
        // If the ad tracker lacks onCreateRole only a log line is written; the platform call above
        // has already gone out.
        if (!adTracking.isFunctionSupported("onCreateRole")) {
        	Debug.DebugLog("当前渠道没有创建角色方法");
        } else {
        	Map<String, String> params2 = new HashMap<String, String>();
    	    params2.put("User_Id", userId);
    	    params2.put("Role_Id", userId); // 若游戏不设置角色ID，默认使用User_Id
    	    params2.put("Role_Name", userName);
    	    adTracking.trackEvent("onCreateRole", params2);
        }
	}
	
	void setCustomEvent(String event_id, String event_detail){
        // The ad tracker gets the event id alone; event_detail goes only to the platform call as
        // info.
        adTracking.trackEvent(event_id);
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("dataType", event_id);
        params.put("info", event_detail);
        params.put("ext", "");
        gameCustom.callFunction("onCustomEvent",new GameParam(params));
	}
	
	void setExitEvent(){
        GameCustom gameCustom = GameCustom.getInstance();
        gameCustom.callFunction("onExit");
	}

	void setLevelUpEvent(String userId ,String userName,String level,String serverId){
        // An unsupported onLevelUp skips only the ad event; the platform level-up below always
        // runs.
        if (!adTracking.isFunctionSupported("onLevelUp")) {
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("User_Id", userId);
            params.put("Role_Id", userId); // 若游戏不设置角色ID，默认使用User_Id
            params.put("Role_Name", userName);
            params.put("Level", level);
            adTracking.trackEvent("onLevelUp", params);
        }
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("serverId", serverId);
        params2.put("serverName", serverId);
        params2.put("roleId", userId);
        params2.put("roleName", userName);
        params2.put("roleLevel", level);
        params2.put("ext", "");
        gameCustom.callFunction("onLevelUp",new GameParam(params2));
	}
	
	void setLoginEvent(String userId ,String userName,String uId){
        Map<String, String> params = new HashMap<String, String>();
        params.put("User_Id", userId);
        params.put("Role_Id",userId); //若游戏不设置角色ID，默认使用User_Id
        params.put("Role_Name",userName);
        // Login goes to the ad tracker through its own onLogin rather than trackEvent.
        adTracking.onLogin(params);
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params2 = new HashMap<String, String>();
        // The platform login uses the separate uId for uid, while the ad tracker got userId.
        params2.put("uid", uId);
        params2.put("uname",userName);
        params2.put("ext", "");
        gameCustom.callFunction("onLogin",new GameParam(params2));
	}
	
	void setRegisterEvent(String user_id){
        adTracking.onRegister(user_id);
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",user_id); 
	    gameCustom.callFunction("onRegister",new GameParam(params));
	}
	
    void setStartPayEvent(String userId, String orderId, String price, String currencyType, String paymentType, String productId, String productName) {
        if (!adTracking.isFunctionSupported("onStartToPay")) {
        } else {
            Map<String, String> onStartToPayparams = new HashMap<String, String>();
            onStartToPayparams.put("User_Id", userId);
            onStartToPayparams.put("Order_Id", orderId);
            onStartToPayparams.put("Currency_Amount", price);
            onStartToPayparams.put("Currency_Type", currencyType);
            // Payment_Type comes from getPayType, the first IAP plugin id, not from the caller's
            // paymentType.
            onStartToPayparams.put("Payment_Type", getPayType());
            // Start time is the current clock in epoch milliseconds, written as decimal text.
            onStartToPayparams.put("Payment_Time", System.currentTimeMillis()+"");
            adTracking.trackEvent("onStartToPay", onStartToPayparams);
        }
        GameCustom gameCustom = GameCustom.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("price", price);
        // Each order is reported as a single item with an empty title; ext repeats orderId.
        params.put("count", "1");
        params.put("goodsId", productId);
        params.put("goodsName", productName);
        params.put("title", "");
        params.put("ext", orderId);
        gameCustom.callFunction("onPay", new GameParam(params));
    }
	
    void setSucessPayEvent(String userId ,String orderId ,double price ,String currencyType, String curTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("User_Id", userId);
        params.put("Order_Id", orderId);
        // price+"" formats the double, e.g. 6.0 becomes "6.0".
        params.put("Currency_Amount", price+"");
        params.put("Currency_Type", currencyType);
        params.put("Payment_Type", getPayType());
        // Uses the caller's time string, unlike start-pay, which reads the clock.
        params.put("Payment_Time", curTime);
        // Success reaches only the ad tracker; no platform call is made.
        adTracking.onPay(params);
    }
 
    String getPayType() {
        List<String> list = GameIAP.getInstance().getPluginId();
        // Takes the first plugin id; the list needs at least one entry or get(0) throws.
        return list.get(0);
    }
}
