/*
 * Stand-in for the CSDK report server ("/index.php/csdk_plugin/<action>" on the CSDK hosts) and the ad
 * platform's report addresses ("/a8ad/on_*.htm"), with plain in-memory logic. Every answer is JSON
 * {"result":1|0,"msg":...}: 1 taken, 0 refused (init without gameId, a body that is not JSON, no server
 * info known). getLastGameServerInfo adds "data" with the role last reported for that device and user.
 * All reports are kept in RECEIVED (host, path, body) for tests to read.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsdkServer implements StandInServer.Route {
	private static final List<String> ACTIONS = Arrays.asList("onInit", "onLogin", "onCreateRole", "onEnterGame",
			"onPay", "onExit", "onCustomEvent", "getLastGameServerInfo", "on_init.htm", "on_register.htm",
			"on_create_role.htm", "on_enter_game.htm", "on_level_up.htm");
	private static final String[] ROLE = { "serverId", "serverName", "roleId", "roleName", "roleLevel" };

	/** Each report received: { host, path, body }, oldest first. */
	public static final List<String[]> RECEIVED = Collections.synchronizedList(new ArrayList<String[]>());
	private static final Map<String, JSONObject> LAST_ROLE = new HashMap<String, JSONObject>();

	/** The body of the last report whose path ends with the given action, or null. */
	public static JSONObject last(String action) {
		synchronized (RECEIVED) {
			for (int i = RECEIVED.size() - 1; i >= 0; i--) {
				if (RECEIVED.get(i)[1].endsWith("/" + action)) {
					try {
						return new JSONObject(RECEIVED.get(i)[2]);
					} catch (JSONException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	@Override
	public String answer(String host, String path, String body) throws Exception {
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (!ACTIONS.contains(action)) {
			return null;
		}
		RECEIVED.add(new String[] { host, path, body });
		JSONObject in;
		try {
			in = new JSONObject(body);
		} catch (Exception e) {
			return result(0, "bad request").toString();
		}
		String who = in.optString("deviceId") + "/" + in.optString("uid");
		synchronized (LAST_ROLE) {
			if (action.equals("getLastGameServerInfo")) {
				JSONObject role = LAST_ROLE.get(who);
				return role == null ? result(0, "no server info").toString() : result(1, "ok").put("data", role).toString();
			}
			if (in.has("serverId")) {
				JSONObject role = new JSONObject();
				for (String key : ROLE) {
					role.put(key, in.opt(key));
				}
				LAST_ROLE.put(who, role);
			}
		}
		if (action.equals("onInit") && in.optString("gameId").isEmpty()) {
			return result(0, "gameId missing").toString();
		}
		return result(1, "ok").toString();
	}

	private static JSONObject result(int code, String msg) throws Exception {
		return new JSONObject().put("result", code).put("msg", msg);
	}
}
