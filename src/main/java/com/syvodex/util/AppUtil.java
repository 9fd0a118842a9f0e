/*
 * Static holder for the Cocos2dx activity, plus device, package and version queries used across
 * the app. setContext must be called first. Most getters check for a null context, log an error
 * and return a fallback. Several cache their first result in static fields (version code, version
 * name, device code, MAC address, source id) so later calls skip the system services. Version
 * strings are split on dots into major, minor and revision numbers, which isNewVersion compares in
 * that order, and runOnGlThread and runOnMainThread post work to the activity's GL or UI thread.
 */
package com.syvodex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppUtil 
{
	public static String 									_TAG = "AppUtil";
	/**
	 * Cached "mac+imei" string built by getDeviceCode; it stays empty until the first successful
	 * build with a context.
	 */
	private static String         _strDeviceString = "";
    /**
     * Cached channel source id; a negative value means it has not been resolved yet.
     */
    private static int						_sourceID  = -1;
	/**
	 * Lowest accepted source id; smaller or unreadable values are raised to this.
	 */
	public static final short 		DEFAULT_SOURCE_ID = 10000;
    private static String         _versionString   = "";
    /**
     * Cached version code; 0 means not read yet, which also triggers a retry on the next call.
     */
    private static int            _versionCode     = 0;
    private static String         _mac_address     = "";
    
	/**
	 * Activity set by setContext; every context-dependent helper in this class reads it.
	 */
	private static Cocos2dxActivity _context = null;
	static View splashView;
	
	/**
	 * Background flag that is only stored and returned here; callers set it.
	 */
	private static boolean                         _is_background   = false;
	
	public static boolean GetIsBackGround()
	{
		return _is_background;
	}
	
	public static void  SetIsBackGround(boolean is_back)
	{
		_is_background = is_back;
	}

	/**
	 * Returns the cached version code, reading it from PackageManager the first time a context
	 * exists. A failed lookup leaves the cache at 0, so it is retried on the next call. Without a
	 * context, the cached value (possibly 0) is returned.
	 */
	public static int getBuildVersion()
	{
			int retVersion = -1;
		
			if(_context == null)
			{
				Log.e(_TAG, "getBuildVersion _context == null" );
				retVersion = _versionCode;
			}
			else
			{
					if(_versionCode == 0)
					{
						_versionCode = 0;
						PackageManager pkgManager = _context.getPackageManager();
						try 
						{
							PackageInfo pkgInfo = pkgManager.getPackageInfo(_context.getPackageName(), 0);
							_versionCode = pkgInfo.versionCode;
						} catch (PackageManager.NameNotFoundException e) 
						{
							e.printStackTrace();
						}
					}
					
					retVersion = _versionCode;
			}
		
		    return retVersion;		
	}
	
	/**
	 * Builds a newline-separated "Label: value" report from TelephonyManager. Returns "" when the
	 * context or the manager is missing.
	 */
	public static String getCarrierInfo()
	{
		String result = "";
		
		if(_context == null)
		{
			Log.e(_TAG, "getCarrierInfo _context == null" );
			return result;
		}
			
		StringBuilder buf = new StringBuilder();
	
		TelephonyManager manager =  (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);;
		
		if (manager != null){
			buf.append("NetworkCountryIso: ").append(manager.getNetworkCountryIso()).append("\n");
			buf.append("NetworkOperator: ").append(manager.getNetworkOperator()).append("\n");
			buf.append("NetworkType: ").append(manager.getNetworkType()).append("\n");
			buf.append("PhoneType: ").append(manager.getPhoneType()).append("\n");
			buf.append("SimCountryIso: ").append(manager.getSimCountryIso()).append("\n");
			buf.append("SimOperator: ").append(manager.getSimOperator()).append("\n");
			// The last field has no trailing newline, so the report ends with the SIM operator
			// name.
			buf.append("SimOperatorName: ").append(manager.getSimOperatorName());
			result= buf.toString();
        }	
	    	return result;
	}
    

	public static Cocos2dxActivity getContext() 
	{
		return _context;
	}
	
	/**
	 * Caches the version name. "0.0.0" is stored before the lookup, so a failed lookup leaves that
	 * value cached. If versionName itself is null, the cache becomes null and is read again on the
	 * next call.
	 */
	public static String  getCurrentVersion()
	{
		String result = "";
		
		if(_context == null)
		{
			Log.e(_TAG, "getCurrentVersion _context == null" );
			result = _versionString;
		}
		else
		{
				if(_versionString == null || _versionString == "")
				{
					_versionString = "0.0.0";
					PackageManager pkgManager = _context.getPackageManager();
					try 
					{
						PackageInfo pkgInfo = pkgManager.getPackageInfo(_context.getPackageName(), 0);
						if(_versionString != null)
						{
							_versionString = pkgInfo.versionName;
						}
					} catch (PackageManager.NameNotFoundException e) 
					{
						e.printStackTrace();
					}
				}
				
				result = _versionString;
		}
		
		return result;		
	}
	
	
	/**
	 * Fixed "empire/" folder under the external storage root, trailing slash included; it does not
	 * check that storage is mounted the way getSDPath does.
	 */
	public static String getDataDir()
	{
		return	Environment.getExternalStorageDirectory()+"/empire/";
	}
	
	/**
	 * Joins the Wi-Fi MAC and the telephony device id as "mac+imei", putting the literal "NULL"
	 * for any part that can't be read. For example, it gives "NULL+NULL" when neither is
	 * available. The result is cached after the first build.
	 */
	public static String  getDeviceCode()
	{
	
		String result = "";
		
		if(_context == null)
		{
			Log.e(_TAG, "getDeviceCode _context == null" );
			result = _strDeviceString;
		}
		else
		{
			if(_strDeviceString == null || _strDeviceString == "")
			{
				TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
				String iemi = null;
				String mac  = null;
				
				if(tm != null)
				{
					iemi = tm.getDeviceId();
				}
				
				WifiManager wm=(WifiManager)_context.getSystemService(_context.WIFI_SERVICE);  
				if(wm != null)
				{
					WifiInfo wi=wm.getConnectionInfo();  
					if(wi != null)
					{
						mac=wi.getMacAddress();
					}
				}
				
				if(mac == null){
					mac = "NULL";
				}
				
				if(iemi == null){
					iemi = "NULL";
				}
				
				_strDeviceString =(mac + "+" + iemi);
			}
			
			result = _strDeviceString;
		}
		
		return result;
		
	}
	
	
	/**
	 * Not cached. Returns "" without a context, but null when the telephony service or its device
	 * id is absent.
	 */
	public static String getDeviceID()
	{
		String result = "";
		
		if(_context == null)
		{
			Log.e(_TAG, "getDeviceID _context == null" );
		}
		else
		{
			String deviceID = null;
			TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null)
            {
                deviceID = tm.getDeviceId();
            }
				
			result = deviceID;
		}
		
		return result;
	}
	
	/**
	 * Pipe-joined as release|display build id.
	 */
	public static String  getDeviceOSType()
	{
		return android.os.Build.VERSION.RELEASE + "|"+android.os.Build.DISPLAY;
	}
	
	/**
	 * Pipe-joined as brand|model.
	 */
	public static String  getDeviceType()
	{
		return android.os.Build.BRAND + "|" + android.os.Build.MODEL;

	}
	
	/**
	 * The app's private files directory plus "/empire/", or "" without a context.
	 */
	public static String  getFileDir()
	{
		String result = "";
		
		if(_context == null)
		{
			Log.e(_TAG, "getFileDir _context == null" );
			result = "";
		}
		else
		{
			File filespath = _context.getFilesDir();
			result = filespath.getAbsolutePath()+ File.separator + "empire/";
		}
		
		return result;
	}
	
	public static View  getLogoView()
	{
		return splashView; 
	}
	
	/**
	 * Cached after the first read. A null MAC is stored as "", which counts as not cached, so the
	 * read is repeated on the next call.
	 */
	public static String getMacAddress()
	{
		String result = "";
		
		if(_context == null)
		{
			Log.e(_TAG, "getMacAddress _context == null" );
			result = _mac_address;
		}
		else
		{
			if(_mac_address == null || _mac_address == "")
			{
			  
				WifiManager wm=(WifiManager)_context.getSystemService(_context.WIFI_SERVICE);  
				if(wm != null)
				{
					WifiInfo wi=wm.getConnectionInfo();  
					if(wi != null)
					{
						_mac_address = wi.getMacAddress();
					}
				}
				
				if(_mac_address == null){
					_mac_address = "";
				}
			}

			result = _mac_address ;
		}

		return  result;
	}
	
	/**
	 * Returns the number before the first dot: "1.2.3" gives 1, while a string with no dot or with
	 * a leading dot (".5") gives 0. A non-numeric part makes Integer.parseInt throw
	 * NumberFormatException, and a null argument throws NullPointerException.
	 */
	public static int getMajorVersion(String versionString)
	{
	    int nPos1 =  versionString.indexOf('.');
	    
	    if( nPos1 ==-1 )
	    	return 0;
	    	
	    String my = versionString.substring(0, nPos1);
	    if (!my.equals(""))
			return Integer.parseInt(my);
		else
			return 0;
	}
	
	/**
	 * Returns the number between the first and second dots and needs both dots: "1.2.3" gives 2,
	 * while "1.2" gives 0.
	 */
	public static int getMinorVersion(String versionString)
	{
	    int nPos1 =  versionString.indexOf('.');
	    
	    if( nPos1 ==-1 )
	    	return 0;
	    
	    int nPos2 =  versionString.indexOf('.', nPos1+1);
	    
	    if( nPos2 ==-1 )
	    	return 0;

	    String my = versionString.substring(nPos1+1,nPos2);
	    
	    if (!my.equals(""))
			return Integer.parseInt(my);
		else
			return 0;
	}
	
	/**
	 * Builds a pipe-separated profile: two empty leading fields, then manufacturer, model, OS
	 * release, device id, the three preferred-settings fields and the screen size as width*height.
	 * Example shape: "||maker|model|release|id|sms|call|button|1080*1920". Returns "" without a
	 * context.
	 */
	public static String getMobileInfo()
	{
	  if(_context == null)
	  {
			Log.e(_TAG, "getMobileInfo _context == null" );
			return "";
	  }
		
		
		DisplayMetrics tt = _context.getResources().getDisplayMetrics();
		StringBuffer sb = new StringBuffer();

		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// Together with the next separator, this leaves the first two fields empty.
		sb.append("|");	

		
		sb.append("|");
		sb.append(Build.MANUFACTURER); // 获取手机制造厂商
		sb.append("|");
		sb.append(Build.MODEL); // 手机型号
		sb.append("|");
		sb.append(Build.VERSION.RELEASE); // 系统版本
		sb.append("|");
		sb.append(deviceId); // Imei
		
		// getPreferredSettings returns a non-null string on every path, so its three fields are
		// always appended.
		String ps = getPreferredSettings();
		if( ps != null )
		{
			sb.append("|");
			sb.append(ps);
		}
		
		if( tt != null )
		{
		
			sb.append("|");
			sb.append(""+tt.widthPixels+"*"+tt.heightPixels); 
		
		}
		
		return  sb.toString();
	}
	
	/**
	 * Reads the user's default activities and reports the class names chosen for SMS sending,
	 * privileged calls and the call button as "sms|callPri|callButton", leaving a field empty when
	 * no default is set. Returns "null|null|null" if the query throws and "XXX|XXX|XXX" when
	 * either list has more than 30 entries.
	 */
	public static String getPreferredSettings()
	{
	  if(_context == null)
	  {
			Log.e(_TAG, "getPreferredSettings _context == null" );
			return "";
	  }

		String smsMethod = "";
		String callPri = "";
		String callbutton ="";

	    List<ComponentName> prefActList = new ArrayList<ComponentName>();
	    List<IntentFilter> intentList = new ArrayList<IntentFilter>();
	    
	    try
	    {
	    	PackageManager pm = _context.getPackageManager();
		    // getPreferredActivities fills both lists in parallel, so the filter at index i pairs
		    // with the component at index i; the size checks below guard that pairing.
		    pm.getPreferredActivities(intentList, prefActList, null);
		    
		    if( prefActList == null || intentList == null )
		    {
		    	return "null|null|null";
		    }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	return "null|null|null";
	    }

		
		if( prefActList.size() > 30 || intentList.size() > 30 )
		{
			return "XXX|XXX|XXX";
		}

		for(int i=0;i<intentList.size();i++)
		{
			
			// Within one filter, the first matching action wins and ends the scan of that filter.
			Iterator<String> it = intentList.get(i).actionsIterator();
			boolean finish = false;
			while( it.hasNext() )
		      {
				  String action = it.next(); 
				  
				  if( "android.intent.action.CALL_PRIVILEGED".equals(action) )
				  {
					  
					  if( prefActList.size() > i )
					  {
					  	callPri = prefActList.get(i).getClassName();
					  }
					  
					  finish = true;
					  break;
				  }
				  if( "android.intent.action.CALL_BUTTON".equals(action) )
				  {
					  
					  if( prefActList.size() > i )
					  {
					  callbutton = prefActList.get(i).getClassName();
					  }
					  finish = true;
					  break;
				  }
				  
				  // A SENDTO filter counts as SMS only when its first data scheme contains "sms",
				  // as "smsto" does.
				  if( "android.intent.action.SENDTO".equals(action) )
				  {

					  if( prefActList.size() > i )
					  {
					  	if( intentList.get(i).schemesIterator() != null )
		 					if( intentList.get(i).getDataScheme(0) != null  )
		 					{
		 						String data = intentList.get(i).getDataScheme(0);
		 						if( data.contains("sms") )
		 						{
		 							finish = true;
		 						  smsMethod = prefActList.get(i).getClassName();
		 						  break;
		 						}
		 					}
					  }
				  }
		      }
			if( finish )
			{
				// The outer loop stops early only once all three names are found; otherwise every
				// filter is scanned, and a later match overwrites an earlier one.
				if( callbutton != "" && callPri != ""  && smsMethod != "" )
				{
					break;
				}
			}
	      
		}
		
		
		return  smsMethod+"|"+callPri+"|"+callbutton;
	}
	
	public static int getRevisionVersion(String versionString)
	{
	    int nPos1 =  versionString.indexOf('.');
	    
	    if( nPos1 ==-1 )
	    	return 0;
	    
	    int nPos2 =  versionString.indexOf('.', nPos1+1);
	    
	    if( nPos2 ==-1 )
	    	return 0;
	    	
	    String my = versionString.substring(nPos2+1);
	    
	    if (!my.equals(""))
			return Integer.parseInt(my);
		else
			return 0;
	}
	
	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED, and "" otherwise.
	 */
	public static String getSDPath()
	{ 
		  String sdDir = ""; 
		  boolean sdCardExist = Environment.getExternalStorageState()   
		  .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		  if (sdCardExist)   
		  {                               
		     sdDir = Environment.getExternalStorageDirectory().toString();
		  }   
		  
		  return sdDir;
	}
	
	/**
	 * Reads the integer meta-data "SOURCE_ID", raises it to at least DEFAULT_SOURCE_ID and caches
	 * it. The early returns inside try skip the cache assignment below, so meta-data 500 returns
	 * 10000 and is looked up again next time, while 10023 is cached. A missing key fails the
	 * Integer unboxing, which is caught, so the default 10000 is cached.
	 */
	public static int        getSourceID()
	{
		int ret_sourceid = -1 ;
		
        if(_context == null)
		{
			Log.e(_TAG, "getSourceID _context == null" );
			ret_sourceid = _sourceID;
		}
		else
		{
			if(_sourceID < 0)
			{
				  int pro_resource = AppUtil.DEFAULT_SOURCE_ID;
				 	try {
		                ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(_context.getPackageName(),android.content.pm.PackageManager.GET_META_DATA);
		                if(appInfo == null){
		                	return (pro_resource >= AppUtil.DEFAULT_SOURCE_ID)? pro_resource : AppUtil.DEFAULT_SOURCE_ID;
		                }
		                pro_resource =  (Integer)appInfo.metaData.get("SOURCE_ID");
		                
		                if( pro_resource < AppUtil.DEFAULT_SOURCE_ID)
		                {
		                	return AppUtil.DEFAULT_SOURCE_ID;
		                }
				    } catch (Exception e) 
				    {
		                e.printStackTrace();
		            }
				    finally
				    {
									if(pro_resource < AppUtil.DEFAULT_SOURCE_ID)
									{
										pro_resource = AppUtil.DEFAULT_SOURCE_ID;
									}
			      }	

				
				_sourceID = pro_resource;
			}
			
			ret_sourceid = _sourceID;
		}
		
		
		return  ret_sourceid;

	}
	/**
	 * Inserts "_" before the first dot and keeps only the first two dot-separated parts: "a.png"
	 * gives "a_.png" and "a.b.c" gives "a_.b". A name without a dot gives null.
	 */
	public static String getSplitTempFileName(String orign_name)
	{
		String result = null;
		String[]  tmp_array = orign_name.split("\\.");
		
		if(tmp_array != null)
		{
			if(tmp_array.length >= 2 )
			{
				result = tmp_array[0]+"_"+"."+tmp_array[1];
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the string meta-data "com.syvodex.talkdatakey", or returns null if the package lookup
	 * fails. The context is used without a null check, so setContext must have run first.
	 */
	public static String getTDuqId()
	{
		Context  context = AppUtil.getContext();
		String appid = null;
		ApplicationInfo info;
		try 
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appid = info.metaData.getString("com.syvodex.talkdatakey");
			Log.d(_TAG," Talk Data uqid == "+appid);
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return appid;
	}
	
	/**
	 * Scans the activities that resolve ACTION_MAIN for one whose package name exactly equals the
	 * trimmed argument; returns false without a context.
	 */
	public static boolean isAppInstalled(String uri) 
	{
		if(_context != null)
		{
			
				PackageManager pm = _context.getPackageManager();  
		    boolean installed = false;  
		    Intent intent = new Intent(Intent.ACTION_MAIN);  
				List<ResolveInfo> packageInfos = pm.queryIntentActivities(intent, 0);
				for(int i=0;i<packageInfos .size();i++)
				{
					if(packageInfos.get(i).activityInfo.packageName.equals(uri.trim()))
					{
						installed = true;
						break;
					}
				}
		    
		    
				return installed;
		}
		else
		{
			Log.e(_TAG, "isAppInstalled _context == null" );
			return false;
		}
	} 
    
    /**
     * Returns true only when netversion is strictly newer, comparing major, then minor, then
     * revision. For example, "1.2.3" vs "1.3.0" gives true, "2.0.0" vs "1.9.9" gives false, and
     * equal versions give false. A null or empty argument gives false.
     */
    public static boolean isNewVersion(String nowversion,String netversion )
    {
    boolean need_update = false;
    if(nowversion == null || netversion == null || nowversion.equals("") || netversion.equals(""))
    {
     return need_update;
    }
    
      if( getMajorVersion(nowversion) > getMajorVersion(netversion) )
      {
           need_update = false;
      }else if( getMajorVersion(nowversion) < getMajorVersion(netversion) )
          {
                need_update = true;
           }
           else
        {
        
            if( getMinorVersion(nowversion) > getMinorVersion(netversion) )
            {
                need_update = false;
            }
            else if( getMinorVersion(nowversion) < getMinorVersion(netversion) )
            {
                need_update = true;
            }
            else {
                if( getRevisionVersion(nowversion) < getRevisionVersion(netversion))
                {
                    need_update = true;
                   }else
                {
                      need_update = false;
                  }
        
                }
         }   
        
        return need_update;
}
	
	/**
	 * Matches the name case-insensitively against regular files directly inside getDataDir,
	 * creating that directory first if it is missing; subdirectories are skipped.
	 */
	public static boolean judgeFileExist(String pszFilename)
	{
		String filePath = getDataDir();
		boolean is_exist = false;
		File fdir = new File(filePath);

		if(!fdir.exists()) {
		fdir.mkdir();
		}
		
		File[] list = fdir.listFiles();	

		
		for(int i = 0; list != null && i < list.length; i++) 
		{
		// A null entry ends the scan instead of being skipped.
		if(list[i] == null)
		break;
		
		if(!list[i].isDirectory())
		{	
		String temp = list[i].getName();
		if(temp.equalsIgnoreCase(pszFilename))
		{
			is_exist = true;
			break;
		}

		}
		}
		
		return is_exist;

	}
	
	
	/**
	 * The runnable is silently dropped when no activity has been set.
	 */
	public static void runOnGlThread(final Runnable _runnable)
	{
		if(_context != null && _context instanceof Cocos2dxActivity)
		{
			_context.runOnGLThread(_runnable);
		}

	}
	
	public static void runOnMainThread(final Runnable _runnable)
	{
		if(_context != null && _context instanceof Cocos2dxActivity)
		{
			_context.runOnUiThread(_runnable);
		}

	}
	
	
	/**
	 * Must run before any helper here that needs the activity; TDUtil's static channel id also
	 * reads it when that class loads.
	 */
	public static void setContext(Cocos2dxActivity context)
	{
		_context = context;
	}
	
	public static void setLogoView(View logo)
	{
		splashView = logo;
	}
	
	
}
