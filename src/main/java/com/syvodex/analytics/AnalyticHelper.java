/*
 * Fans game analytics calls out to up to two backends, a TalkingData wrapper and a
 * GameCustom/GameAdTracking wrapper, held in static fields shared by all callers. Each public
 * entry takes a JSON string, parses it with one shared Gson into a small field holder, and
 * forwards the fields to whichever backends are registered. Both backends stay null until
 * registerAnaType creates them, so it must run before init and the event calls, and an
 * unregistered backend is silently skipped. Some events reach only one backend: purchase and item
 * use go only to TalkingData, while login, register, create-role and exit go only to the other.
 */
package com.syvodex.analytics;

import com.google.gson.Gson;
import com.syvodex.constDef.SDKDef;
import com.syvodex.util.Debug;

public class AnalyticHelper {
	
	/**
	 * Null means that backend is off; only registerAnaType sets these.
	 */
	private static TDAnalyticHelper td_helper = null;
	private static AnyAnalyticHelper any_helper = null;
	
	/**
	 * One Gson serves every parse; JSON keys map to the holder classes' field names, and absent
	 * keys leave null or 0.
	 */
	static final Gson gson = new Gson();

    public static void init(String json_str) {
        Debug.DebugLog("init json_str " + json_str);
    	InitInfo initInfo = gson.fromJson(json_str,AnalyticHelper.InitInfo.class);
    	// TalkingData is started only when the JSON carries app_id, so a registered helper with no
    	// id stays uninitialized.
    	if(td_helper != null){
    		if (initInfo.app_id != null)
			{
				td_helper.init(initInfo.app_id);
			}
    	}
        if(any_helper != null){
            // The second backend takes no settings from the JSON; it always gets an empty string.
            any_helper.init("");
        }
    }

    static void registerAnaType(int type){
        // Registering the same type again replaces its helper with a fresh instance; unknown types
        // change nothing.
        switch (type){
            case SDKDef.ANA_TD: td_helper = new TDAnalyticHelper(); break;
            case SDKDef.ANA_ANY: any_helper = new AnyAnalyticHelper(); break;
            default: break;
        }
    }
 
    public static void setAccountInfoEvent(String json_str) {
    	UserInfo player = gson.fromJson(json_str, AnalyticHelper.UserInfo.class);
    	if(td_helper != null){
    		// The two backends take the same data in different orders: TalkingData gets the level
    		// as an int, while the other gets the server first and the level as text, e.g. 12
    		// becomes "12".
    		td_helper.setAccountInfoEvent(player.user_id, player.user_name,player.user_level, player.server_id);
    	}
    	if(any_helper != null){
    		any_helper.setAccountInfoEvent(player.server_id, player.user_id, player.user_name, ""+player.user_level);
    	}
 
    }
    
    public static void setCreateUserEvent(String json_str){
    	UserInfo player = gson.fromJson(json_str,  AnalyticHelper.UserInfo.class);
        if(any_helper != null){
            any_helper.setCreateUserEvent(player.user_id, player.user_name,player.server_id);
        }
    }
     
    static void setCustomEvent(String json_str) {
    	EventInfo evt_info = gson.fromJson(json_str, AnalyticHelper.EventInfo.class);
    	if(td_helper != null){
    		td_helper.setCustomEvent(evt_info.event_id,evt_info.event_detail);
    	}
    	if (any_helper != null)
    	{
    		any_helper.setCustomEvent(evt_info.event_id,evt_info.event_detail);
    	}
    }
    
    static void setExitEvent(){
        if(any_helper != null){
            any_helper.setExitEvent();
        }        
    }
 
    public static void setLevelUpEvent(String json_str) {
    	UserInfo player = gson.fromJson(json_str, AnalyticHelper.UserInfo.class);
    	if(td_helper != null){
    		td_helper.setLevelUpEvent(player.user_level);
    	}
    	if (any_helper != null)
    	{
    		any_helper.setLevelUpEvent(player.user_id, player.user_name,""+player.user_level, player.server_id);
    	}
    }
    
    public static void setLoginEvent(String json_str) {
        UserInfo player = gson.fromJson(json_str, AnalyticHelper.UserInfo.class);
    	if(any_helper != null){
            // u_id, not user_id, is passed on as the third argument for the platform login's uid.
            any_helper.setLoginEvent(player.user_id, player.user_name, player.u_id);
    	}
    }
    
    static void setPurchaseEvent(String json_str) {
    	ItemInfo item_info = gson.fromJson(json_str, AnalyticHelper.ItemInfo.class);
    	if(td_helper != null){
    		td_helper.setPurchaseEvent(item_info.item_id, item_info.item_count, item_info.price);
    	}
    }
    
    public static void setRegisterEvent(String json_str){
    	UserInfo player = gson.fromJson(json_str, AnalyticHelper.UserInfo.class);
        if(any_helper != null){
            any_helper.setRegisterEvent(player.user_id);
        }        
    }
     
    public static void setStartPayEvent(String json_str) {
    	PayInfo pay_info = gson.fromJson(json_str, AnalyticHelper.PayInfo.class);
    	if(td_helper != null){
    		// Joins user and order so the success event can rebuild the same key, e.g. user "u7"
    		// and order "1001" give "u7_1001".
    		String td_order_id= pay_info.user_id + "_" + pay_info.order_Id;
    		td_helper.setStartPayEvent(td_order_id, pay_info.product_id, pay_info.price, pay_info.gold, pay_info.payment_type);
    	}
    	if (any_helper != null)
    	{
    		// price is turned into text here, e.g. 6.0 becomes "6.0", while the success event
    		// passes it as a double.
    		any_helper.setStartPayEvent(pay_info.user_id, pay_info.order_Id, pay_info.price+"",pay_info.currency_type,pay_info.payment_type,pay_info.product_id,pay_info.product_name);
    	}
    }
     
    public static void setSucessPayEvent(String json_str) {
    	PayInfo pay_info = gson.fromJson(json_str, AnalyticHelper.PayInfo.class);
    	if(td_helper != null){
    		// Must match the key built in setStartPayEvent so TalkingData pairs the charge request
    		// with its success.
    		td_helper.setSucessPayEvent(pay_info.user_id + "_" + pay_info.order_Id);
    	}
    	if (any_helper != null)
    	{
    		any_helper.setSucessPayEvent(pay_info.user_id, pay_info.order_Id, pay_info.price,pay_info.currency_type,pay_info.cur_time);
    	}
    }
    
    static void setUseItemEvent(String json_str) {
    	ItemInfo item_info = gson.fromJson(json_str, AnalyticHelper.ItemInfo.class);
    	if(td_helper != null){
    		td_helper.setUseItemEvent(item_info.item_id, item_info.item_count);
    	}
    	
    }
    
    /**
     * Instance methods, unlike the rest, and they touch only the TalkingData backend.
     */
    public void onPause() {
    	if (td_helper != null) {
    		td_helper.onPause();
    	}
    }
    
    public void onResume() {
    	if (td_helper != null) {
    		td_helper.onResume();
    	}
    }
    
    /**
     * Login, role and level data; user_level is parsed as an int, so it must be a JSON number.
     */
    public class UserInfo {
    	public String user_id;
    	public String user_name;
    	public String u_id;
    	public String server_id;
    	public int user_level;
    }
    
    public class ItemInfo {
    	public String item_id;
    	public int item_count;
    	public int price;
    }
    
    /**
     * gold and price are doubles; cur_time is passed on as given text, not read from the clock.
     */
    public class PayInfo {
    	public double gold;
    	public String order_Id;
    	public String user_id;
    	public String product_id;
    	public double price;
    	public String payment_type;	//支付类型(渠道)
        public String currency_type; //货币类型
        public String cur_time;    //时间
        public String product_name;    //商品名称
    }
    
    public class InitInfo {
    	public String app_id;
    }

    public class EventInfo {
    	public String event_id;
    	public String event_detail;
    }
}
