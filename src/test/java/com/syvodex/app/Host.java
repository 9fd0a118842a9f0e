package com.syvodex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity as Android would (the plugin init talks to the stand-in server). */
public class Host {
	public static ActivityController<AppActivity> start() throws Exception {
		standin.StandInServer.start();
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
		Cocos2dxLuaJavaBridge.CALLS.clear();
		return app;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether Lua got this call (as the bridge stand-in records it: "lua <id> <= <json>"). */
	public static boolean lua(int id, String json) {
		return Cocos2dxLuaJavaBridge.CALLS.contains("lua " + id + " <= " + json);
	}
}
