/*
 * Main cocos2d-x activity that forwards Android lifecycle events, key presses and activity results
 * to SDKUtil, and keeps AppUtil's context, splash view and background flag current. onCreate must
 * run first. It hands the activity to AppUtil before anything reads the context, covers the screen
 * with a splash image that DeviceInfo.hideLogoView later hides, and initialises FileUtil and
 * SDKUtil. In debug builds it also checks for a Wi-Fi or Ethernet link and records the Wi-Fi
 * address, which getLocalIpAddress returns.
 */
package com.syvodex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvodex.constDef.SDKDef;
import com.syvodex.util.AppUtil;
import com.syvodex.util.FileUtil;
import com.syvodex.util.SDKUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Keeps this value unless a debug build's onCreate overwrites it with the Wi-Fi address. It is
	 * static so getLocalIpAddress can reach it without an activity instance.
	 */
	static String hostIPAdress = "0.0.0.0";
	/**
	 * True only when the active network is Wi-Fi or, where the platform defines it, Ethernet. A
	 * missing connectivity service or no active network gives false.
	 */
	private boolean isNetworkConnected(){
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 if(cm != null){
			 NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			 List<Integer> netType = new ArrayList<Integer>();
			 netType.add(ConnectivityManager.TYPE_WIFI);
			    try {
			        // TYPE_ETHERNET is looked up by reflection since older API levels lack it
			        Class<?> cmClass = ConnectivityManager.class;
			        // The constant is static, hence getInt(null). If the field does not exist,
			        // NoSuchFieldException is swallowed and only Wi-Fi counts as connected.
			        Field fieldName = cmClass.getDeclaredField("TYPE_ETHERNET");
			        int typeEthernet = fieldName.getInt(null);
			        netType.add(typeEthernet);
			    } catch (NoSuchFieldException e) {
			    } catch (IllegalAccessException e) {
			        throw new RuntimeException(e);
			    }
			    return networkInfo!= null && netType.contains(networkInfo.getType());
		 }
		 return false;
	}
	private static native boolean nativeIsLandScape();

	/**
	 * Implemented in native code; a true result sends onCreate down the debug path.
	 */
	private static native boolean nativeIsDebug();
	@Override
	public void showEditTextDialog(final String title, final String message,
			final int maxLength, int inputMode, int inputFlag, int returnType) {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses are consumed here on key down and never reach super, so onKeyDown does not
		// see them through normal dispatch. Back key-up events still go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				keyDownBack();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public String getHostIpAddress() {  
	    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
	    int ipAddress = wifiInfo.getIpAddress();
	    return (ipAddress & 0xFF ) + "." +  
	        ((ipAddress >> 8 ) & 0xFF) + "." +  
	        ((ipAddress >> 16 ) & 0xFF) + "." +  
	        ( ipAddress >> 24 & 0xFF) ;  
	}  
	
	public void keyDownBack() {
		SDKUtil.exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the splash lookup below, since SDKDef.getRSplash reads the package name
		// through AppUtil.getContext().
		AppUtil.setContext(this);
		//splash logo view
		
		ImageView logoView = new ImageView(this);
		logoView.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		logoView.setBackgroundResource(SDKDef.getRSplash());
		// Added on top of the engine layout so it covers the game view; the reference is kept in
		// AppUtil so DeviceInfo.hideLogoView can hide it later.
		super.getContextLayout().addView(logoView);
		AppUtil.setLogoView(logoView);
		// Starts as foreground; DeviceInfo.Notification queues nothing while this flag is false.
		AppUtil.SetIsBackGround(false);
		FileUtil.init();
		SDKUtil.init();
		getIntent().getExtras();
		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Without Wi-Fi or Ethernet, a dialog offers to open Wi-Fi settings. OK launches them,
			// finishes and ends the process, while Cancel only dismisses the dialog and start-up
			// continues.
			if(!isNetworkConnected()){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     	builder.setTitle("Warning");
		     	builder.setMessage("Please open WIFI for debuging...");
		     	
		     	builder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
    	               @Override 
    	               public void onClick(DialogInterface dialog, int which) { 
    	            	   startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    	            	   finish();
    	            	   System.exit(0);
    	               } 
		     	});
		     	
		     	builder.setNegativeButton("Cancel",null);
		     	
		     	builder.setCancelable(true);
		     	builder.show();
				
			}
			hostIPAdress = getHostIpAddress();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKUtil.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys move the music stream by one step with the system volume UI shown. Returning
		// true for every key code stops default handling of any key that reaches this method.
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keyDownBack();

		case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
						mStreamVolume + 1,  
						AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
							mStreamVolume -1,  
							AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKUtil.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the app as background before SDK pause handling; DeviceInfo.Notification only
		// queues entries while this flag is true.
		AppUtil.SetIsBackGround(true);
		SDKUtil.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKUtil.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.SetIsBackGround(false);
		SDKUtil.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKUtil.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKUtil.onStop();
	}
	public static String getLocalIpAddress() {
		return hostIPAdress;
	}
}
