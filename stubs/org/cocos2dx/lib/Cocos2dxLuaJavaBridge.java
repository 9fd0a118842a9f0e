/*
 * Stand-in for the cocos2d-x Lua bridge: it stands for the Lua side. Each call is printed (function
 * id and string) so a run can read what Lua received, and kept in CALLS for tests.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> CALLS = new ArrayList<String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		record("lua " + luaFunctionId + " <= " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		record("lua " + luaFunctionId + " released");
		return 0;
	}

	private static void record(String line) {
		CALLS.add(line);
		System.out.println(line);
	}
}
