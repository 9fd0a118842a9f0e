/*
 * Static helpers the game calls for device data, language preference, uptime, versions, opening
 * URLs, hiding the splash view and timed local notifications. Instances only snapshot device
 * fields from AppUtil in the constructor, and each static getter builds a fresh one, so values are
 * re-read on every call. Notifications are queued only while AppUtil reports the app in
 * background. One shared Timer then checks the queue every second under the class lock, posts due
 * entries and stops itself when the queue is empty. The queue, id counter, manager and timer are
 * static state guarded by that lock.
 */
package com.syvodex.deviceInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.syvodex.app.AppActivity;
import com.syvodex.constDef.SDKDef;
import com.syvodex.util.AppUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	final static String url = "http://203.0.113.10:9000/api/2/store/";
	/**
	 * One queued notification: the id passed to NotificationManager, the text, the due time in
	 * epoch milliseconds, and the caller's key.
	 */
	public static class NotificationInfo
	{
		public int notify_id = 0;
		public String notify_body = "";
		public long end_time = 0;
		public String notification_key = "";
	}
	/**
	 * Created lazily by the first timer tick, so it stays null until a notification has been
	 * queued and the timer has run.
	 */
	private static NotificationManager			_mNotificationManager			= null;
	private static ArrayList<NotificationInfo> 	_mNotificationArray 			= new ArrayList<NotificationInfo>();
	/**
	 * Incremented for each queued entry, so each notification gets its own id and a later one does
	 * not replace an earlier one in the status bar.
	 */
	private static int 							auto_notify_id 					= 0;	 
	/**
	 * Both are null when no timer is running; Notification starts a timer only in that state, and
	 * the tick resets both when it stops.
	 */
	private static Timer						_mBackTimer 					= null;
	private static TimerTask					_mBackTimerTask 				= null;
	///////////////////////////////////////////////////////////////////////
	//设备信息结构
	///////////////////////////////////////////////////////////////////////
	private final String _TAG = "DeviceInfo";
	private String device_code = "";		//设备唯一识别码
	private String device_type = "";		//设备版本
	private String device_os_type = "";		//设备的OS版本
	private int source_id = 0;				//渠道号
	private String client_version = "";	//客户端版本
	private int build_version = 0;			//构建版本
	
	public DeviceInfo()
	{
		// Without a context the fields keep their defaults of empty strings and 0.
		if(AppUtil.getContext() == null)
			Log.e(_TAG, "DeviceInfo(Cocos2dxActivity _context) "+"_context == null");
		else
		{
			device_code = AppUtil.getDeviceCode();
			device_type = AppUtil.getDeviceType();
			device_os_type = AppUtil.getDeviceOSType();
			source_id = AppUtil.getSourceID();
			client_version = AppUtil.getCurrentVersion();
			build_version = AppUtil.getBuildVersion();
		}
	}
	/**
	 * Has no effect until a timer tick has created the manager. Otherwise it cancels all shown
	 * notifications and drops pending ones.
	 */
	public static synchronized void ClearNotification()
	{
		if(_mNotificationManager!=null)
		{
			_mNotificationManager.cancelAll();
			if(!_mNotificationArray.isEmpty())
			{
				_mNotificationArray.clear();
			}
		}
	}	 
	/**
	 * Queues body to show time seconds from now, but only while AppUtil reports the app in
	 * background; calls made in foreground are dropped. time is multiplied as an int, so values
	 * above 2147483 seconds wrap. For example, time 60 sets end_time to now plus 60000 ms.
	 */
	public static synchronized void Notification(String body,int time, String notification_key)
	{
		if(AppUtil.GetIsBackGround())
		{
			// A null body becomes empty text.
			if(body == null)
				body = "";
			NotificationInfo node = new NotificationInfo();
			node.notify_id = auto_notify_id;
			node.notify_body = body;
			node.end_time = System.currentTimeMillis()+time*1000;
			node.notification_key = notification_key;
			auto_notify_id++;
			_mNotificationArray.add(node);
			// Starts the timer only if none is running; otherwise the running tick picks up the
			// new entry.
			if(_mBackTimer==null && _mBackTimerTask == null){
				_mBackTimer = new Timer();
				_mBackTimerTask  = new TimerTask() {
					@Override
					public void run() {
						// Holds the class lock, as Notification and ClearNotification do, so that an
						// entry queued while an empty queue stops the timer still gets a timer.
						synchronized (DeviceInfo.class) {
						// The tick does not check the background flag, so queued entries still
						// fire after the app returns to foreground unless ClearNotification
						// empties the queue first.
						if(_mNotificationArray.size()>0){
							Cocos2dxActivity _context = AppUtil.getContext();
							if(_context == null)
								Log.e("DeviceInfo", "Notification (Cocos2dxActivity _context) "+"_context == null");
							// The first tick creates the manager, which is why ClearNotification
							// has no effect before this point.
							if(_mNotificationManager ==null)
								_mNotificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE); 
							long now_time = System.currentTimeMillis();
							for(int i=0;i<_mNotificationArray.size();i++){
								NotificationInfo node = _mNotificationArray.get(i);
								// Posts only the first due entry and then breaks, so removing
								// inside the loop never skips an index. Two entries due at the
								// same moment are shown one second apart.
								if(node.end_time<=now_time){
									//执行倒计时通知
									Notification notification = new Notification();       
							        notification.icon = SDKDef.getRIcon();
							        notification.tickerText = node.notify_body;
							        notification.ledARGB = 0xff00ff00;
							        notification.ledOnMS = 500;
									notification.ledOffMS = 500;
							        notification.flags |= Notification.FLAG_AUTO_CANCEL; 
									notification.flags |= Notification.FLAG_SHOW_LIGHTS;  
									// A launcher-style intent with NEW_TASK and
									// RESET_TASK_IF_NEEDED brings the game's existing task forward
									// instead of stacking a new activity on it.
									Intent notificationIntent = new Intent(Intent.ACTION_MAIN);   
									notificationIntent.setClass(_context, AppActivity.class);
									notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
									notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
									        				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
									// Every notification uses request code 0 and no flags, so all
									// of them share one PendingIntent that opens AppActivity.
									PendingIntent contentItent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
									// recoverBuilder carries the fields set above into a Builder,
									// which then adds the notify_title string as title, the body
									// as text and the tap intent.
									notification = Notification.Builder.recoverBuilder(_context, notification).setContentTitle(_context.getString(SDKDef.getRNotifyTitle())).setContentText(node.notify_body).setContentIntent(contentItent).build();
									_mNotificationManager.notify(node.notify_id, notification); 	
									_mNotificationArray.remove(i);
									 break;	
								}
							}
						}else{
							// The queue is empty, so cancel the timer and clear both references;
							// the next Notification call then starts a fresh timer.
							if(_mBackTimer!=null)
								_mBackTimer.cancel();
							if(_mBackTimerTask!=null)
								_mBackTimerTask.cancel();
							_mBackTimer = null;
							_mBackTimerTask = null;
						}
						}
					}
				};
				// The first tick runs at once, then every 1000 ms.
				_mBackTimer.schedule(_mBackTimerTask, 0, 1000);		
			}
		}
		
		
	}
	 public static void updateOpenUrl(final String url){
		 AppUtil.runOnMainThread(new Runnable(){
			 @Override
			public void run() {
				 // Runs on the main thread and starts a viewer activity for the URL; the parameter
				 // is opened, not the static url field.
				 Uri uri = Uri.parse(url); 
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 AppUtil.getContext().startActivity(intent);
			}
		 });
		 
	 }
    ///////////////////////////////////////////////////////////////////////
	//获取设备信息
	///////////////////////////////////////////////////////////////////////
	public static String getDeviceInfo()
	{
		// Returns an empty string instead of JSON when there is no context. Otherwise the object
		// has five keys, with source_id as a JSON number and the build version left out.
		if(AppUtil.getContext() == null)
		{
			return "";
		}
		DeviceInfo info = new DeviceInfo();
		JSONObject deviceInfo = new JSONObject();
		try
		{
			deviceInfo.put("deviceCode",info.getDevice_code());
			deviceInfo.put("deviceType",info.getDevice_type());
			deviceInfo.put("deviceOsType",info.getDevice_os_type());
			deviceInfo.put("clientVersion", info.getClient_version());
			deviceInfo.put("source_id", info.getSource_id());
		}
		catch(JSONException e)
		{
			// If a put fails, the exception is printed and the object holds only the keys added
			// before the failure.
			e.printStackTrace();
		}
		return deviceInfo.toString();
    }
	///////////////////////////////////////////////////////////////////////
	//获取设备切换语言类型
	///////////////////////////////////////////////////////////////////////
	public static int getLanguageType()
	{
		// The language is stored as a string under language_type with default "0", so a fresh
		// install reads 0. A non-numeric saved value makes parseInt throw NumberFormatException.
		SharedPreferences setting = AppUtil.getContext().getSharedPreferences("language", 0);
		String type = setting.getString("language_type", "0");
		int iType = Integer.parseInt(type);
		return iType;	
	}
	///////////////////////////////////////////////////////////////////////
	//保存设备切换语言类型
	///////////////////////////////////////////////////////////////////////
	public static void saveLanguageType(String type)
	{
		SharedPreferences setting = AppUtil.getContext().getSharedPreferences("language", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("language_type", type);
		// commit writes synchronously and blocks until the preference is stored.
		editor.commit();
	}
	///////////////////////////////////////////////////////////////////////
	//获取开机时长（秒）
	///////////////////////////////////////////////////////////////////////
	public static int _no_log_getUpTime()
	{
		// Milliseconds since boot, including deep sleep, converted to whole seconds by truncation:
		// 125900 ms gives 125.
		return (int) (SystemClock.elapsedRealtime()/1000.0f);
	}
	///////////////////////////////////////////////////////////////////////
	//获取客户端版本
	///////////////////////////////////////////////////////////////////////
    public static String getClientVersion()
    {
    	DeviceInfo info = new DeviceInfo();
    	return info.getClient_version();
    }
	///////////////////////////////////////////////////////////////////////
	//获取构建版本
	///////////////////////////////////////////////////////////////////////
	public static String getBuildVersion()
    {
    	DeviceInfo info = new DeviceInfo();
    	// Concatenation turns the int into text; for example, 42 becomes "42".
    	return info.build_version+"";
    }
    ///////////////////////////////////////////////////////////////////////
	//隐藏logoView，以便渲染第一帧
	///////////////////////////////////////////////////////////////////////
    public static void hideLogoView()
	{
		AppUtil.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// INVISIBLE keeps the view's layout space. The change is posted to the main thread
				// because views may only be changed there.
				AppUtil.getLogoView().setVisibility(View.INVISIBLE);
			}
		});
	}
    ///////////////////////////////////////////////////////////////////////
	//device_code
	///////////////////////////////////////////////////////////////////////
	public String getDevice_code() {
		return device_code;
	}
	public void setDevice_code(String device_code) {
		this.device_code = device_code;
	}
	///////////////////////////////////////////////////////////////////////
	//device_os_type
	///////////////////////////////////////////////////////////////////////
	public String getDevice_os_type() {
		return device_os_type;
	}
	public void setDevice_os_type(String device_os_type) {
		this.device_os_type = device_os_type;
	}	
	///////////////////////////////////////////////////////////////////////
	//device_type
	///////////////////////////////////////////////////////////////////////	
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	///////////////////////////////////////////////////////////////////////
	//source_id
	///////////////////////////////////////////////////////////////////////	
	public int getSource_id() {
		return source_id;
	}
	public void setSource_id(int source_id) {
		this.source_id = source_id;
	}
	///////////////////////////////////////////////////////////////////////
	//client_version
	///////////////////////////////////////////////////////////////////////	
	public String getClient_version() {
		return client_version;
	}
	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}
}
