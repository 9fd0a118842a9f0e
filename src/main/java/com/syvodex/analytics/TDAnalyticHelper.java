/*
 * Wraps TalkingData game analytics: init starts the SDK, then account, item, custom and
 * virtual-currency events are forwarded as static SDK calls. Account data lives in the static
 * _cur_account, so setAccountInfoEvent must run before setLevelUpEvent.
 */
package com.syvodex.analytics;

import com.syvodex.util.AppUtil;
import com.syvodex.util.Debug;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TDAnalyticHelper {
    /**
     * Read once at class load and passed as the third argument of TalkingDataGA.init.
     */
    public static String q_id= AppUtil.getTDuqId();

    static TDGAAccount _cur_account = null;
    /**
     * Every charge request is recorded in this currency.
     */
    public static String _pay_money_type ="CNY";

	public void init(String appkey) {
        Debug.DebugLog("TDAnalyticHelper init " );
		TalkingDataGA.init(AppUtil.getContext(), appkey,q_id);
	}

	public void onPause() {
    	TalkingDataGA.onPause(AppUtil.getContext());
	}
	
	public void onResume() {
		TalkingDataGA.onResume(AppUtil.getContext());
	}

	public void setAccountInfoEvent(String user_id, String user_name,int user_level, String server_id){
        _cur_account = TDGAAccount.setAccount(user_id);
        _cur_account.setAccountName(user_name);
        _cur_account.setGameServer(server_id);
        _cur_account.setLevel(user_level);
        // Age 18 and male are fixed for every account, not taken from the caller.
        _cur_account.setAge(18);
        _cur_account.setGender(TDGAAccount.Gender.MALE);
	}
	
	public void setCustomEvent(String event_id, String event_detail){
	   	Map<String, Object> detail= new HashMap<String, Object>();
	   	// The detail text is wrapped in a one-entry map under the key "detail".
	   	detail.put("detail", event_detail);
		TalkingDataGA.onEvent(event_id, detail);
	}
	
	public void setLevelUpEvent(int user_level){
        // Updates the account set by the latest setAccountInfoEvent.
        _cur_account.setLevel(user_level);		
	}
    
    public void setPurchaseEvent(String item_id,int count, int price){
    	TDGAItem.onPurchase(item_id, count, price);
    }
	
    public void setStartPayEvent(String order_id, String pid, double price, double gold, String payment)
    {
        TDGAVirtualCurrency.onChargeRequest(order_id, pid, price, _pay_money_type, gold, payment);
    }
 
	public void setSucessPayEvent(String order_id){
		TDGAVirtualCurrency.onChargeSuccess(order_id);
	}
	
	public void setUseItemEvent(String item_id,int count){
    	TDGAItem.onUse(item_id, count);
	}
}
