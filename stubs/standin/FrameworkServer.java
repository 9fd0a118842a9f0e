/*
 * Stand-in for the plugin framework's login and order server (path prefix /framework/), plain
 * in-memory logic. Requests are form-encoded POSTs.
 * - /framework/login: the token exchange. The uid/token pair (uid+token, or ext1+ext2 as the
 *   Facebook plugin sends) is accepted unless either is empty; the answer carries this server's
 *   user id for (channel, uid), the same on every login:
 *   {"status":"ok","common":{"uid":"500001","channel":...},"ext":""}; otherwise
 *   {"status":"fail","data":{"error_no":"1001","error":...}}.
 * - /framework/order: a new order id per request when User_Id and Product_Id are given:
 *   {"status":"ok","data":{"order_id":"FW1","channel_product_id":<Product_Id>}}; otherwise
 *   {"status":"fail","data":{"error_no":"2001",...}}.
 */
package standin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FrameworkServer implements StandInServer.Route {
	private final Map<String, String> users = new HashMap<String, String>();
	private int orders = 0;

	@Override
	public synchronized String answer(String host, String path, String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if (path.equals("/framework/login")) {
			String uid = form.containsKey("uid") ? form.get("uid") : form.get("ext1");
			String token = form.containsKey("token") ? form.get("token") : form.get("ext2");
			if (empty(uid) || empty(token)) {
				return fail("1001", "uid or token empty");
			}
			String key = form.get("channel") + ":" + uid;
			if (!users.containsKey(key)) {
				users.put(key, String.valueOf(500001 + users.size()));
			}
			return new JSONObject().put("status", "ok")
					.put("common", new JSONObject().put("uid", users.get(key)).put("channel", form.get("channel")))
					.put("ext", "").toString();
		}
		if (path.equals("/framework/order")) {
			if (empty(form.get("User_Id")) || empty(form.get("Product_Id"))) {
				return fail("2001", "order incomplete");
			}
			orders++;
			return new JSONObject().put("status", "ok").put("data", new JSONObject().put("order_id", "FW" + orders)
					.put("channel_product_id", form.get("Product_Id"))).toString();
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String fail(String no, String error) throws Exception {
		return new JSONObject().put("status", "fail")
				.put("data", new JSONObject().put("error_no", no).put("error", error)).toString();
	}
}
