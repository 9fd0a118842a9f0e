/*
 * Logging helper. DebugLog writes to logcat at verbose level under the tag "Empire" when is_debug
 * is set, and also passes the message to FileUtil.WriteLogToJson when is_write_debug is set. Both
 * flags start true, and only is_debug has a setter. tlog does nothing.
 */
package com.syvodex.util;

import android.util.Log;

public class Debug {

	static boolean 		is_debug          = true;
	static boolean 		is_write_debug    = true;
	static String 		TAG     		   = "Empire";

	
	public static void DebugLog(String msg)
	{
		if(is_debug)
		{
			Log.v(TAG, msg);
		}
		
		if(is_write_debug)
		{
		     FileUtil.WriteLogToJson(msg);
		}
	}
	
	public static void tlog(String msg)
	{
		
		
	}
	
	public static void setIsDebug(boolean isdebug)
	{
		is_debug = isdebug;
	}
	
}
