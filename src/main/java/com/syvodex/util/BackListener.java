/*
 * Sends a back-key press to a Lua callback. KeyDowBack calls BackToluaFromBack, which posts the
 * JSON string {"result":1} to the registered Lua function on the GL thread once registerBackHand
 * has stored a positive id. The tip flag is stored but not read here.
 */
package com.syvodex.util;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BackListener 
{

	static boolean                         _is_need_tip   = false;
	
	static int                             _back_hand_id  = 0;
	
	public static void KeyDowBack()
	{
		BackToluaFromBack();
		return ;
	}
	
	public static void  BackToluaFromBack()
	{
			  
		// Zero or negative ids, including the initial 0, mean no handler is registered, and the
		// press is dropped.
		if(_back_hand_id > 0 )
		{
			   AppUtil.getContext().runOnGLThread(new Runnable() {
				
				@Override
				public void run() 
				{
					
					// Unlike NetReceiver, the JSON is built inside the runnable, on the GL thread.
					JSONObject data = null;
					try {
						data = new JSONObject(); 
						data.put("result", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String result_data = data.toString();
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_back_hand_id, result_data);
				}
			});
		}
	}
	
	public static void  registerBackHand(int lua_id)
	{
		_back_hand_id = lua_id;
	}
	
	public static void SetIsNeedBackTip(boolean need)
	{
		_is_need_tip = need;
	}
	
}
