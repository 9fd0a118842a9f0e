/*
 * Listens for broadcasts, reads the mobile and Wi-Fi connection state from ConnectivityManager,
 * and then sends the JSON string {"result":"change"} to a Lua callback on the GL thread. The Lua
 * side must first register its function id through registerLuaBack. Until it does, the id stays at
 * -1 and notifications are dropped. The connection check does not affect what is sent.
 */
package com.syvodex.netchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvodex.util.AppUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NetReceiver extends BroadcastReceiver
{
	/**
	 * Lua function id shared by all receiver instances; -1 means no callback has been registered
	 * yet.
	 */
	public static int       _funciton_id   = -1;
	
	public static void onChangeNetType()
	{
		if(_funciton_id >= 0)
		{
			JSONObject data = null;
			try {
				data = new JSONObject(); 
				data.put("result", "change");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The string is built on the calling thread, so the runnable only captures a final
			// String.
			final String result_data = data.toString();
			AppUtil.getContext().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_funciton_id, result_data);
				}
			});
		}
	}
	
	
	public static void registerLuaBack(int pFunciont)
	{
		// Ids of zero or below are ignored, so this call cannot clear a registered callback or
		// reset it to -1.
		if(pFunciont > 0)
		{
			_funciton_id = pFunciont;
		}
		
	}
	
	
	@Override
  public void onReceive(Context context, Intent intent) 
   { 
        ConnectivityManager connectMgr = (ConnectivityManager)context  
           .getSystemService(Context.CONNECTIVITY_SERVICE);  
   
        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        
        // The mobile entry is checked for null before use; the empty block leaves the notification
        // below unconditional.
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) 
        {  
        // unconnect network  
        }  
       NetReceiver.onChangeNetType();
    }  
   

}
