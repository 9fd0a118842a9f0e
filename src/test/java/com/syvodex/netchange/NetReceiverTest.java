/*
 * Robolectric tests that start the app through Host, register Lua callback references with
 * NetReceiver, send a connectivity broadcast, run posted work, and then check through Host.lua
 * that a registered reference received the change payload.
 */
package com.syvodex.netchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syvodex.app.AppActivity;
import com.syvodex.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetReceiverTest {
	@Test
	public void connectivityBroadcastReachesRegisteredLuaFunction() throws Exception {
		AppActivity a = Host.start().get();
		// Three references are registered in turn, including zero and a negative one, and the
		// assertion still expects reference 21 to get the payload.
		NetReceiver.registerLuaBack(21);
		NetReceiver.registerLuaBack(0);
		NetReceiver.registerLuaBack(-4);
		a.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		assertTrue(Host.lua(21, "{\"result\":\"change\"}"));
	}

	@Test
	public void deviceWithoutMobileNetwork() throws Exception {
		AppActivity a = Host.start().get();
		NetReceiver.registerLuaBack(22);
		// The mobile network info is set to null before the broadcast, and the change payload is
		// still expected.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		a.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		assertTrue(Host.lua(22, "{\"result\":\"change\"}"));
	}
}
