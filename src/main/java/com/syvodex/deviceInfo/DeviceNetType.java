/*
 * Classifies the current connection as an int code for the game: 2 for Wi-Fi, 4 for mobile data,
 * and 1 when neither is connected or when the context or connectivity service is missing.
 */
package com.syvodex.deviceInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.syvodex.util.AppUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceNetType {
	public static String _TAG = "DeviceNetType";
	public static int getNetType()
	{
		Cocos2dxActivity _context = AppUtil.getContext();
		if(_context == null)
			Log.e(_TAG, "getNetWorkType "+"_context == null");
		else
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
            {
                // Wi-Fi is checked first, so Wi-Fi wins when both are up.
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if(wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    return 2;
                }
                else if(mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    return 4;
                }
                else 
                {
                    return 1;
                }
            }
		}
		// Reached when the context or the connectivity manager is null; a null context is logged
		// before falling through to here.
		return 1;
	}
}
