/*
 * Starts AppActivity under Robolectric and checks what its start and lifecycle set up: the splash
 * view and AppUtil's context, the first user plugin, key handling, and the background flag in
 * AppUtil. With DebugBuild shadowing nativeIsDebug, it also checks the screen-on flag, a Wi-Fi
 * prompt and the cached local address. Most tests go through Host.start(), which starts the
 * server, builds the activity, idles the main looper and clears the recorded Lua calls.
 */
package com.syvodex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.game.framework.PluginWrapper;
import com.game.framework.UserA8overseas;
import com.syvodex.util.AppUtil;
import com.syvodex.util.BackListener;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/** The game's C++ side answering that this is a debug build. */
	@Implements(AppActivity.class)
	public static class DebugBuild extends ShadowActivity {
		@Implementation
		protected static boolean nativeIsDebug() {
			return true;
		}
	}

	/**
	 * Sends a full press, down then up, and returns whether the down event was handled.
	 */
	private static boolean key(AppActivity a, int code) {
		boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return handled;
	}

	@Test
	public void startShowsTheSplashSetsTheContextAndStartsTheSdkGlue() throws Exception {
		AppActivity a = Host.start().get();
		assertSame(a, AppUtil.getContext());
		// The splash is the first child of the content layout and is the same view AppUtil hands
		// out.
		assertSame(AppUtil.getLogoView(), a.getContextLayout().getChildAt(0));
		assertEquals(R.drawable.empire_sp, shadowOf(AppUtil.getLogoView().getBackground()).getCreatedFromResId());
		assertTrue(PluginWrapper.getPlugins("user").get(0) instanceof UserA8overseas);
	}

	@Test
	public void backGoesToLuaAndVolumeKeysChangeMusicVolume() throws Exception {
		AppActivity a = Host.start().get();
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Registers Lua function id 7 as the handler for the back key.
		BackListener.registerBackHand(7);

		// Back is consumed but reaches Lua only after the main looper runs; it neither changes the
		// volume nor finishes the activity.
		assertTrue(key(a, KeyEvent.KEYCODE_BACK));
		Host.idle();
		assertTrue(Host.lua(7, "{\"result\":1}"));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(a.isFinishing());

		// Each volume key moves STREAM_MUSIC by one step: 5 goes to 6, then down twice to 4.
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pauseAndResumeKeepTheBackgroundFlag() throws Exception {
		ActivityController<AppActivity> app = Host.start();
		assertFalse(AppUtil.GetIsBackGround());
		app.pause();
		assertTrue(AppUtil.GetIsBackGround());
		app.resume();
		assertFalse(AppUtil.GetIsBackGround());
	}

	@Test
	@Config(shadows = DebugBuild.class)
	public void debugBuildKeepsScreenOnAsksForWifiAndCachesTheAddress() throws Exception {
		standin.StandInServer.start();
		// Built without setup so that the Wi-Fi and network services can be primed before onCreate
		// reads them.
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile connection is what makes a debug start show the Wi-Fi prompt.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		AppActivity a = app.setup().get();

		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, wifiPrompts());
		// The address comes from the Wi-Fi connection info set above, returned as a dotted string.
		assertEquals("192.168.1.23", AppActivity.getLocalIpAddress());

		// On Wi-Fi or Ethernet no further prompt shows.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET}) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type, 0, true, NetworkInfo.State.CONNECTED));
			// A new start on Wi-Fi or Ethernet adds no dialog; the count stays at the first
			// prompt, which is still showing.
			Robolectric.buildActivity(AppActivity.class).setup();
			assertEquals(1, wifiPrompts());
		}
	}

	/**
	 * Counts only showing alert dialogs whose message is exactly the Wi-Fi prompt text, so other
	 * dialogs are not counted.
	 */
	private static int wifiPrompts() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& "Please open WIFI for debuging...".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				n++;
			}
		}
		return n;
	}
}
