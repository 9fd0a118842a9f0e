/*
 * Robolectric test of LuaListener's results raised off the GL thread. Each one waits until
 * Host.idle() runs the main thread, and only then reaches the Lua bridge. The bridge stub records
 * each call in CALLS as "lua <id> <= <json>", plus "lua <id> released" when the function is freed.
 * A name nobody registered gives no call.
 */
package com.syvodex.util;

import static org.junit.Assert.*;

import com.syvodex.app.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaListenerTest {
	@Test
	public void resultsReachRegisteredLuaFunctionsOnTheGlThread() throws Exception {
		Host.start();
		// Pay is registered with flag 1 and logout with 0; the asserts below show that only 11 is
		// released after its call.
		LuaListener.registerluaListener("pay", 11, 1);
		LuaListener.registerluaListener("logout", 12, 0);
		final Map<String, String> order = new HashMap<String, String>();
		order.put("orderId", "o-1");
		Thread sdk = new Thread(new Runnable() {
			public void run() {
				LuaListener.paySuccess(order);
				LuaListener.loginOutSucess();
				LuaListener.RunBackToLua("never_registered", new HashMap<String, String>());
			}
		});
		sdk.start();
		sdk.join();
		List<String> calls = Cocos2dxLuaJavaBridge.CALLS;
		// "lua 1" also matches "lua 11" and "lua 12", so -1 proves no call reached the bridge
		// before the GL thread ran.
		assertEquals(-1, indexOf(calls, "lua 1"));

		Host.idle(); // the GL thread (the main thread here) runs them
		int released = calls.indexOf("lua 11 released");
		assertTrue(released > 0);
		// The release entry comes straight after the function's call.
		assertEquals(released - 1, indexOf(calls, "lua 11 <= "));
		// substring(10) skips the 10 characters of "lua 11 <= " and leaves the JSON argument.
		JSONObject json = new JSONObject(calls.get(indexOf(calls, "lua 11 <= ")).substring(10));
		assertEquals("0", json.getString("result"));
		assertEquals("o-1", json.getString("orderId"));
		json = new JSONObject(calls.get(indexOf(calls, "lua 12 <= ")).substring(10));
		assertEquals("login out success", json.getString("msg"));
		assertFalse(calls.contains("lua 12 released"));
		// No entry carries "{}", the empty map sent for the unregistered name.
		assertEquals(-1, indexOf(calls, "{}"));
	}

	private static int indexOf(List<String> calls, String part) {
		for (int i = 0; i < calls.size(); i++) {
			if (calls.get(i).contains(part)) {
				return i;
			}
		}
		return -1;
	}
}
