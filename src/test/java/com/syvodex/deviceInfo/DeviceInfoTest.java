/*
 * Checks DeviceInfo's static calls on a started AppActivity: the device info JSON and versions,
 * the network type read from ConnectivityManager, local notifications queued while paused, and
 * language, splash hiding and opening a link. Calls that post to the main thread are followed by
 * Host.idle(). Notification timing is polled with real sleeps, since queued notifications post
 * after their own delay.
 */
package com.syvodex.deviceInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.syvodex.app.AppActivity;
import com.syvodex.app.Host;
import com.syvodex.util.AppUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@Test
	public void deviceInfoVersionsAndNetType() throws Exception {
		AppActivity a = Host.start().get();
		JSONObject info = new JSONObject(DeviceInfo.getDeviceInfo());
		// deviceCode is the same value AppUtil gives; the test only requires it to contain a plus
		// sign.
		assertEquals(AppUtil.getDeviceCode(), info.getString("deviceCode"));
		assertTrue(info.getString("deviceCode").contains("+"));
		// Both fields join two Build values with a pipe.
		assertEquals(Build.BRAND + "|" + Build.MODEL, info.getString("deviceType"));
		assertEquals(Build.VERSION.RELEASE + "|" + Build.DISPLAY, info.getString("deviceOsType"));
		assertEquals("1.0.0", info.getString("clientVersion"));
		assertEquals(10000, info.getInt("source_id"));
		assertEquals("1.0.0", DeviceInfo.getClientVersion());
		assertEquals("1", DeviceInfo.getBuildVersion());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Traced: at i=0, Wi-Fi and mobile are both up and give 2; at i=1 only mobile is up and
		// gives 4; at i=2 neither is up and gives 1, so Wi-Fi wins when both are up.
		int[] expected = {2, 4, 1};
		for (int i = 0; i < 3; i++) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, i == 0));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, i < 2));
			assertEquals(expected[i], DeviceNetType.getNetType());
		}
	}

	/**
	 * Builds a connected or disconnected NetworkInfo of the given type, marked available in both
	 * cases.
	 */
	private static NetworkInfo net(int type, boolean up) {
		return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private static List<Notification> shown(AppActivity a) {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Waits up to ms for the count of shown notifications to reach n; returns the count. */
	private static int await(AppActivity a, int n, long ms) throws Exception {
		// Polls every 50 ms and returns the count it finds even on timeout, so callers can assert
		// on that count.
		long end = System.currentTimeMillis() + ms;
		while (shown(a).size() != n && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return shown(a).size();
	}

	@Test
	public void notificationsQueueInBackgroundPostWhenDueAndClear() throws Exception {
		ActivityController<AppActivity> app = Host.start();
		AppActivity a = app.get();
		// Queued while paused; the second argument acts as a delay in seconds, so "Energy is full"
		// posts no sooner than 2000 ms after queueing.
		app.pause();
		long queued = System.currentTimeMillis();
		DeviceInfo.Notification("Build done", 0, "build");
		DeviceInfo.Notification("Energy is full", 2, "energy");
		app.resume();
		// Called in the foreground, so it is never queued.
		DeviceInfo.Notification("not while playing", 0, "fg");

		assertEquals(1, await(a, 1, 1500));
		assertEquals(2, await(a, 2, 4000)); // each keeps its own id, so neither replaces the other
		assertTrue(System.currentTimeMillis() - queued >= 2000);
		Notification n = shown(a).get(1);
		// The icon is the app's icon and the title a fixed string resource; tapping opens
		// AppActivity and auto-cancel removes the notification.
		assertEquals(AppUtil.getContext().getApplicationInfo().icon, n.icon);
		assertEquals(a.getString(com.facebook.R.string.notify_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, await(a, 3, 1500)); // the foreground one was never queued

		app.pause();
		// ClearNotification removes the shown notifications and also cancels this pending one
		// queued just before it.
		DeviceInfo.Notification("later", 1, "later");
		DeviceInfo.ClearNotification();
		assertEquals(0, shown(a).size());
		assertEquals(0, await(a, 1, 2500)); // the pending one was dropped too
		app.resume();
	}

	@Test
	public void languageSplashAndOpenUrl() throws Exception {
		AppActivity a = Host.start().get();
		// The type is saved as a string and read back as an int.
		DeviceInfo.saveLanguageType("3");
		assertEquals(3, DeviceInfo.getLanguageType());

		View splash = a.getContextLayout().getChildAt(0);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// Hiding is posted to the main thread, so the visibility changes only after idle, and it
		// becomes INVISIBLE rather than GONE.
		DeviceInfo.hideLogoView();
		Host.idle();
		assertEquals(View.INVISIBLE, splash.getVisibility());

		// The link opens as an ACTION_VIEW intent with the URL as its data, again only after idle.
		DeviceInfo.updateOpenUrl("http://example.com/news");
		Host.idle();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://example.com/news", open.getDataString());
	}
}
