/*
 * Static wrapper over the TalkingData game analytics SDK. init starts the SDK with an app key and
 * the channel id that was read from manifest meta-data at class load. onResume and onPause forward
 * lifecycle events, and the item, currency and event calls pass straight through to the SDK
 * classes. setAccountInfo stores the current account so setAccountLevel and setAccountServer can
 * update it later; before that, those two calls do nothing.
 */
package com.syvodex.talkingdata;

import com.syvodex.util.AppUtil;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TDUtil 
{
	/**
	 * Read once when the class first loads, so AppUtil.setContext must already have been called;
	 * otherwise getTDuqId runs with a null context.
	 */
	public static String 						q_id            = AppUtil.getTDuqId();
	static TDGAAccount 									_cur_account    = null;
	public static String _pay_money_type = "CNY";
	
	
	
	public static float getFloatfromInt(int obj)
	{
		// Multiplying then dividing by 1000.0f gives a plain int-to-float conversion; for example,
		// 7 becomes 7.0f.
		return obj * 1000.0f / 1000.0f;
	}
	
	public static void onResume()
	{
		TalkingDataGA.onResume(AppUtil.getContext());
	}
	
	public static void onPause()
	{
		TalkingDataGA.onPause(AppUtil.getContext());
	}
	
	public static void setAccountInfo(String account,String account_name,int level,String game_server)
	{
	  _cur_account = TDGAAccount.setAccount(account);
	  _cur_account.setAccountName(account_name);
	  _cur_account.setGameServer(game_server);
	  _cur_account.setLevel(level);
	  // Age and gender are fixed values rather than taken from the arguments.
	  _cur_account.setAge(18);
	  _cur_account.setGender(TDGAAccount.Gender.MALE);
	  
	}
	public static void setAccountLevel(int level)
	{
	 if(_cur_account != null)
	 {
		 _cur_account.setLevel(level);
	 }
	}
	
	public static void setAccountServer(String server)
	{
		if(_cur_account != null)
		 {
			 _cur_account.setGameServer(server);
		 }
	}
	
	public static void onUse(String item_id,int number)
	{
		TDGAItem.onUse(item_id, number);
	}
	
	public static void onChargeRequest(String order_id,String item_id,int need_coin,int cash,String reason)
	{
		// The argument order changes here: cash is the real-money amount in _pay_money_type, and
		// need_coin is the virtual currency amount.
		TDGAVirtualCurrency.onChargeRequest(order_id, item_id, cash, TDUtil._pay_money_type, need_coin, reason);
	}
	
	public static void onChargeSuccess(String order_id)
	{
		TDGAVirtualCurrency.onChargeSuccess(order_id);
	}
	
	public static void onPurchase(String goodsID,int goods,int coin_constume)
	{
		  TDGAItem.onPurchase(goodsID, goods, coin_constume);
	}
	
	public static void init(String Tdappkey)
	{
		TalkingDataGA.init(AppUtil.getContext(), Tdappkey, q_id);
	}
	
	public static void onEvent(String event_id, String eventLabel)
	{
		  Map<String, Object> kv = new HashMap<String, Object>();  
		  // The label is wrapped in a one-entry map under the key "detail".
		  kv.put("detail", eventLabel);
		  TalkingDataGA.onEvent(event_id,kv);
		
	}
	
	

}
