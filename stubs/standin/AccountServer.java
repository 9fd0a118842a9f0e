/*
 * Stand-in for the SDK's account server (POST http://sdk-host.example/sdk/user/user.do), written from
 * the requests A8HttpEvents builds and the answers FFSDK and the SDK screens read. Plain in-memory
 * accounts: e-mail accounts (password kept as the client sends it, DES text), guests keyed by
 * device ("imei"), third-party accounts keyed by thirdType and thirdUid; a new token at each
 * sign-in; the last sign-in type per device.
 *
 * Request: the JSON of A8HttpEvents.initEntity - flag, uid, token, uName, password, imei, isfast
 * ("1"/"0"), thirdType, thirdUid, thirdToken, ... Answer: {"code":100,"desc":""} plus, for a sign-in,
 * uid, token, uName, isfast (1 guest / 0) and thirdType; any other code carries the text in desc.
 *   0 register: uName, password          1 login: uName, password
 *   6 logout: uid, token                 16 guest: imei
 *   18 verify e-mail / find password: uName (100 when the account exists)
 *   21 bind a guest (uid, token) to the e-mail uName with password - sent in plain text, kept as DES
 *   23 third-party login: thirdType, thirdUid, uName; a guest's uid/token with isfast "1" binds it
 *   24 pay config: answered by PayServer.payConfig
 *   25 last login type: imei -> thirdType (0 guest for an unknown device)
 */
package standin;

import com.sollarix.sdk.util.DES;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountServer implements StandInServer.Route {
	private static class Account {
		String uid, token, name, password, device;
		int type;
	}

	private final Map<String, Account> byUid = new HashMap<String, Account>();
	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, Account> byThird = new HashMap<String, Account>();
	private final Map<String, Account> guests = new HashMap<String, Account>();
	private final Map<String, Integer> lastType = new HashMap<String, Integer>();
	private int nextUid = 10001;

	@Override
	public synchronized String answer(String host, String path, String body) throws Exception {
		JSONObject req = new JSONObject(body);
		String device = req.optString("imei");
		String name = req.optString("uName");
		Account a;
		switch (req.optInt("flag", -1)) {
		case 0:
			if (byEmail.containsKey(name))
				return fail(101, "This e-mail is already registered");
			a = create(1, name);
			a.password = req.optString("password");
			byEmail.put(name, a);
			return ok().put("uid", a.uid).toString();
		case 1:
			a = byEmail.get(name);
			if (a == null)
				return fail(103, "This account does not exist");
			if (!a.password.equals(req.optString("password")))
				return fail(102, "Wrong password");
			return signIn(a, device);
		case 6:
			a = signedIn(req);
			if (a != null)
				a.token = null;
			return ok().toString();
		case 16:
			a = guests.get(device);
			if (a == null) {
				a = create(0, null);
				a.name = "Guest" + a.uid;
				a.device = device;
				guests.put(device, a);
			}
			return signIn(a, device);
		case 18:
			return byEmail.containsKey(name) ? ok().toString() : fail(103, "This account does not exist");
		case 21:
			a = signedIn(req);
			if (a == null)
				return fail(105, "Please sign in again");
			if (a.type != 0)
				return fail(106, "This account is already bound");
			if (byEmail.containsKey(name))
				return fail(101, "This e-mail is already registered");
			guests.remove(a.device);
			a.type = 1;
			a.name = name;
			a.password = DES.encrypt(req.optString("password"), "YOUR_KEY");
			byEmail.put(name, a);
			return signIn(a, device);
		case 23:
			int type = req.optInt("thirdType");
			String key = type + ":" + req.optString("thirdUid");
			a = byThird.get(key);
			Account guest = "1".equals(req.optString("isfast")) ? signedIn(req) : null;
			if (guest != null && guest.type == 0) {
				if (a != null)
					return fail(107, "This account is already bound to another player");
				guests.remove(guest.device);
				guest.type = type;
				guest.name = name;
				a = guest;
			} else if (a == null) {
				a = create(type, name);
			}
			byThird.put(key, a);
			return signIn(a, device);
		case 24:
			return PayServer.payConfig(req);
		case 25:
			Integer last = lastType.get(device);
			return ok().put("thirdType", last == null ? 0 : last).toString();
		}
		return null;
	}

	private Account create(int type, String name) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.type = type;
		a.name = name;
		byUid.put(a.uid, a);
		return a;
	}

	/** The account whose uid and current token the request carries, or null. */
	private Account signedIn(JSONObject req) {
		Account a = byUid.get(req.optString("uid"));
		return a != null && a.token != null && a.token.equals(req.optString("token")) ? a : null;
	}

	private String signIn(Account a, String device) throws Exception {
		a.token = UUID.randomUUID().toString();
		lastType.put(device, a.type);
		return ok().put("uid", a.uid).put("token", a.token).put("uName", a.name)
				.put("isfast", a.type == 0 ? 1 : 0).put("thirdType", a.type).toString();
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 100).put("desc", "");
	}

	private static String fail(int code, String desc) throws Exception {
		return new JSONObject().put("code", code).put("desc", desc).toString();
	}
}
