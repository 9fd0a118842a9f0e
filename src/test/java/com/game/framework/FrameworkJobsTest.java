/*
 * Runs end-to-end Robolectric tests of the plugin framework as Lua sees it. start() resets
 * singletons and flags left over from earlier tests, and can bind a billing service or take the
 * network away. It then registers the Lua function ids and builds AppActivity. Calls go in through
 * SDKUtil or the Game* facades, and screens the app opens are answered with receiveResult, as a
 * person would. Each call the bridge makes to Lua is recorded in Cocos2dxLuaJavaBridge.CALLS as
 * "lua id <= json". lua(id) waits for and returns the next unread call for that id, so tests must
 * read calls in the order they arrive.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInStoreActivity;
import com.facebook.login.LoginManager;
import com.facebook.login.StandInLoginScreen;
import com.facebook.share.widget.StandInShareScreen;
import com.game.framework.java.GameAdTracking;
import com.game.framework.java.GameCustom;
import com.game.framework.java.GameIAP;
import com.game.framework.java.GameListener;
import com.game.framework.java.GameParam;
import com.game.framework.java.GamePush;
import com.game.framework.java.GameShare;
import com.google.android.gms.auth.api.signin.StandInSignInScreen;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.googleplay.pay.PayJobsTest;
import com.sollarix.sdk.A8PayCenter;
import com.sollarix.sdk.FFSDK;
import com.sollarix.sdk.PayConfig;
import com.sollarix.sdk.activity.BindEmailActivity;
import com.sollarix.sdk.activity.EmailLoginActivity;
import com.syvodex.app.AppActivity;
import com.syvodex.util.BackListener;
import com.syvodex.util.LuaListener;
import com.syvodex.util.SDKUtil;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The framework's jobs run from the start (AppActivity built as Android does), Lua's calls through
 * SDKUtil, a person answering the sign-in screens; what Lua gets is read from the bridge stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {
	/**
	 * Lua function ids registered in start. BACK goes to BackListener, and the other six go to
	 * LuaListener.
	 */
	static final int INIT = 1, LOGIN = 2, LOGOUT = 3, BINDING = 4, PAY = 5, PUSH = 6, BACK = 7;
	/**
	 * Names indexed by id, so LUA[id] matches ids 1 to 6; the entry at index 0 is only there to
	 * fill the slot.
	 */
	static final String[] LUA = { "", "init", "login", "logout", "binding", "pay", "push" };
	static final String FRAMEWORK_HOST = "framework.sdk-host.example";

	ActivityController<AppActivity> app;
	AppActivity act;
	/**
	 * For each Lua id, how many calls lua() has already returned.
	 */
	final Map<Integer, Integer> read = new HashMap<Integer, Integer>();

	/** The program's start: stand-in servers, store stand-in, Lua's functions, AppActivity. */
	void start(boolean store, boolean network) throws Exception {
		StandInServer.start();
		PayJobsTest.routeHttpsToStandIn();
		StandInServer.DOWN.clear();
		// the plugins' and SDK's singletons live on from an earlier test's app in this JVM
		ReflectionHelpers.setStaticField(A8overseasWrapper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(FacebookWrapper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(A8PayCenter.class, "payCenter", null);
		// Reset along with the singletons, so each start begins from the same state.
		PayConfig.INISDK = false;
		// Logging out first means no Facebook session carries over from an earlier test.
		LoginManager.getInstance().logOut();
		Context ctx = RuntimeEnvironment.getApplication();
		if (store) {
			// The billing intent is answered by StandInBillingService. Without it, init reports
			// failure (see initFailsWithoutStore).
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "billing"), new StandInBillingService(ctx));
		}
		if (!network) {
			// With no active network info the device looks offline.
			shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// Registered before the activity is built, because init and push results arrive during
		// setup.
		for (int id = INIT; id <= PUSH; id++) {
			LuaListener.registerluaListener(LUA[id], id, 0);
		}
		BackListener.registerBackHand(BACK);
		// CALLS is static, so calls from earlier tests are cleared before anything is counted.
		Cocos2dxLuaJavaBridge.CALLS.clear();
		app = Robolectric.buildActivity(AppActivity.class).setup();
		act = app.get();
	}

	@After
	public void end() {
		// The pay center is reached by reflection, because the test has no other handle on it.
		A8PayCenter center = ReflectionHelpers.getStaticField(A8PayCenter.class, "payCenter");
		if (center != null) {
			center.onDestroy();
		}
		// Skipped when the test has already destroyed the activity itself, as
		// backKeyActivityResultsAndDestroyReachTheirTargets does.
		if (app != null && !act.isDestroyed()) {
			app.pause().stop().destroy();
		}
		// after the Facebook plugins replace the A8overseas ones, nothing destroys FFSDK
		FFSDK sdk = ReflectionHelpers.getStaticField(FFSDK.class, "mInstance");
		if (sdk != null) {
			sdk.onDestroy();
		}
		StandInServer.DOWN.clear();
	}

	@Test
	public void startCreatesPluginsAndInitResultReachesLua() throws Exception {
		start(true, true);
		// Index 0 of each kind's list is the plugin the framework created from its default
		// settings.
		assertTrue(PluginWrapper.getPlugins("user").get(0) instanceof UserA8overseas);
		assertTrue(PluginWrapper.getPlugins("iap").get(0) instanceof IAPOnlineA8overseas);
		assertTrue(PluginWrapper.getPlugins("push").get(0) instanceof PushFirebase);
		assertTrue(PluginWrapper.getPlugins("custom").get(0) instanceof CustomA8CSDK);
		assertTrue(PluginWrapper.getPlugins("adTracking").get(0) instanceof AdTrackingAppsFlyer);
		// LuaListener sends result as a string, and "0" here means init succeeded.
		assertEquals("0", lua(INIT).getString("result"));
	}

	@Test
	public void initFailsWithoutStore() throws Exception {
		start(false, true);
		// With no billing service bound, init gives result "1".
		assertEquals("1", lua(INIT).getString("result"));
	}

	@Test
	public void loginExchangesTokenFailedExchangeGives1CancelGivesNothing() throws Exception {
		start(true, true);
		lua(INIT);
		SDKUtil.login(); // an unknown device signs in as a guest
		JSONObject login = lua(LOGIN);
		assertEquals("0", login.getString("result"));
		assertTrue(login.getString("uid").startsWith("5000")); // the login server's id
		assertEquals(login.getString("uid"), A8overseasWrapper.getInstance().getUserID());

		// With the login server down the token exchange fails: Lua gets result "1", and the
		// wrapper stays signed out.
		StandInServer.DOWN.add(FRAMEWORK_HOST);
		SDKUtil.login();
		assertEquals("1", lua(LOGIN).getString("result"));
		assertFalse(A8overseasWrapper.getInstance().isLogined());

		StandInServer.DOWN.clear();
		SDKUtil.callUserFunction("FBLogin");
		// Cancelling the Facebook screen sends nothing to Lua, so after 300 ms only the two
		// earlier logins have been counted.
		shadowOf(act).receiveResult(screen(StandInLoginScreen.class), Activity.RESULT_CANCELED, null);
		idleFor(300);
		assertEquals(2, count(LOGIN));
	}

	@Test
	public void userFunctionsReachFFSDKAndGuestBoundToEmailReachesBinding() throws Exception {
		start(true, true);
		SDKUtil.login();
		lua(LOGIN);
		SDKUtil.callUserFunction("FBLogin");
		// Each user function only has to open its screen, and screen checks that the next started
		// activity has that class.
		screen(StandInLoginScreen.class);
		SDKUtil.callUserFunction("GPLogin");
		screen(StandInSignInScreen.class);
		SDKUtil.callUserFunction("EmailLogin");
		screen(EmailLoginActivity.class);
		SDKUtil.callUserFunction("bindFB");
		screen(StandInLoginScreen.class);
		SDKUtil.callUserFunction("bindGP");
		screen(StandInSignInScreen.class);
		SDKUtil.callUserFunction("bindEmail");
		// The recorded intent is used to build a real BindEmailActivity, so its form can be filled
		// in.
		Activity bind = Robolectric.buildActivity(BindEmailActivity.class, screen(BindEmailActivity.class)).setup().get();
		// The address is random, so the server sees a new account on each run.
		String mail = "b" + UUID.randomUUID().toString().substring(0, 8) + "@mail.com";
		// Fields are found by their hint text, and the button by its label.
		type(bind, "E-mail", mail);
		type(bind, "Password (6-20 characters)", "secret1");
		view(bind, "Bind").performClick();
		JSONObject binding = lua(BINDING);
		assertEquals("0", binding.getString("result"));
		assertEquals("1", binding.getString("thirdType")); // now an e-mail account
	}

	@Test
	public void logoutReachesLua() throws Exception {
		start(true, true);
		SDKUtil.login();
		lua(LOGIN);
		SDKUtil.logout();
		assertEquals("0", lua(LOGOUT).getString("result"));
	}

	@Test
	public void paySignsInGetsOrderHandsItToStoreAndIncompleteProductFails() throws Exception {
		start(true, true);
		lua(INIT);
		SDKUtil.pay(product(true)); // not signed in yet: the IAP plugin signs in first
		// Waits until the app has made its intent-sender request, which happens only after the
		// sign-in and the order.
		waitFor(() -> shadowOf(act).getLastIntentSenderRequest() != null);
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("gem_1", buy.getStringExtra("productId")); // the order server's channel product
		assertTrue(GameIAP.getInstance().getOrderId().startsWith("FW"));
		Activity store = Robolectric.buildActivity(StandInStoreActivity.class, buy).create().get();
		// The store activity's result is passed back under the request code the app used.
		shadowOf(act).callOnActivityResult(shadowOf(act).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, shadowOf(store).getResultIntent());
		// The whole JSON sent to Lua: this store answer counts as a failure with msg "pay fail",
		// while the sign-in made for the purchase remains.
		assertEquals("{\"result\":\"1\",\"msg\":\"pay fail\"}", lua(PAY).toString());
		assertTrue(A8overseasWrapper.getInstance().isLogined());

		// Without Product_Price the product is refused with msg "something is null".
		SDKUtil.pay(product(false));
		JSONObject incomplete = lua(PAY);
		assertEquals("1", incomplete.getString("result"));
		assertEquals("something is null", incomplete.getString("msg"));
	}

	@Test
	public void backKeyActivityResultsAndDestroyReachTheirTargets() throws Exception {
		start(true, true);
		lua(INIT);
		// The back key goes through BackListener to Lua id 7, with result 1.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> Cocos2dxLuaJavaBridge.CALLS.contains("lua " + BACK + " <= {\"result\":1}"));

		SDKUtil.callUserFunction("FBLogin"); // the answer reaches FFSDK's Facebook callback manager
		shadowOf(act).receiveResult(screen(StandInLoginScreen.class), Activity.RESULT_OK,
				new Intent().putExtra("user_id", "fb-6").putExtra("token", "fbt").putExtra("name", "Fay"));
		assertEquals("0", lua(LOGIN).getString("result"));
		SDKUtil.callUserFunction("GPLogin"); // the answer reaches FFSDK's Google sign-in
		shadowOf(act).receiveResult(screen(StandInSignInScreen.class), Activity.RESULT_OK,
				new Intent().putExtra("id", "gp-6").putExtra("name", "Gus").putExtra("id_token", "gpt"));
		assertEquals("0", lua(LOGIN).getString("result"));

		app.pause().stop().destroy();
		// Destroying the activity clears FFSDK's singleton.
		assertNull(ReflectionHelpers.getStaticField(FFSDK.class, "mInstance"));
	}

	/**
	 * The framework loads settings that name the Facebook plugins. The app starts without network,
	 * so FFSDK leaves out its own Facebook login and only the plugins take the answers.
	 */
	UserFacebook startWithFacebookPlugins(String isAccessToken) throws Exception {
		start(false, false);
		// Replaces the loaded plugins, so user becomes UserFacebook and share becomes
		// ShareFacebook. FBIsAccessToken decides whether the Facebook token is exchanged at the
		// framework server: with "true" the uid comes from that server, and with "false" it is the
		// Facebook id.
		PluginWrapper.load(act, new JSONObject("{'serverUrl':'http://" + FRAMEWORK_HOST + "/framework/','plugins':["
				+ "{'kind':'user','class':'com.game.framework.UserFacebook'},"
				+ "{'kind':'share','class':'com.game.framework.ShareFacebook'}],"
				+ "'params':{'FBIsAccessToken':'" + isAccessToken + "'}}"));
		assertEquals("0", lua(INIT).getString("result"));
		// The user plugin at index 0 is now the Facebook one.
		return (UserFacebook) PluginWrapper.getPlugins("user").get(0);
	}

	@Test
	public void facebookLoginWithTokenExchangeCancelErrorAndLogout() throws Exception {
		startWithFacebookPlugins("true");
		SDKUtil.login();
		shadowOf(act).receiveResult(screen(StandInLoginScreen.class), Activity.RESULT_CANCELED, null);
		// In this plugin a cancel gives result "3".
		assertEquals("3", lua(LOGIN).getString("result"));
		SDKUtil.login();
		// An OK answer without a user id gives "1".
		shadowOf(act).receiveResult(screen(StandInLoginScreen.class), Activity.RESULT_OK, new Intent());
		assertEquals("1", lua(LOGIN).getString("result"));
		SDKUtil.login();
		shadowOf(act).receiveResult(screen(StandInLoginScreen.class), Activity.RESULT_OK,
				new Intent().putExtra("user_id", "fb-7").putExtra("token", "fbt"));
		JSONObject login = lua(LOGIN);
		assertEquals("0", login.getString("result"));
		// The uid comes from the login server, not from the Facebook user id.
		assertTrue(login.getString("uid").startsWith("5000"));
		SDKUtil.logout();
		assertEquals("0", lua(LOGOUT).getString("result"));
		assertFalse(FacebookWrapper.getInstance().isLogined());
	}

	@Test
	public void facebookLoginWithoutExchangeAndShareResults() throws Exception {
		startWithFacebookPlugins("false");
		StandInServer.DOWN.add(FRAMEWORK_HOST); // not asked
		SDKUtil.login();
		shadowOf(act).receiveResult(screen(StandInLoginScreen.class), Activity.RESULT_OK,
				new Intent().putExtra("user_id", "fb-8").putExtra("token", "fbt"));
		JSONObject login = lua(LOGIN);
		assertEquals("0", login.getString("result"));
		// With no exchange, the Facebook user id is the uid.
		assertEquals("fb-8", login.getString("uid"));

		final List<String> shared = new ArrayList<String>();
		GameShare.getInstance().setListener(new GameListener() {
			public void onCallBack(int code, String msg) {
				shared.add(code + " " + msg);
			}
		});
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("url", "http://game.example/invite");
		info.put("title", "Join");
		// Three shares are answered in turn: a post id, a cancel with no data, and an OK that
		// carries an error. They are expected to give share codes 0, 2 and 1.
		Intent[] answers = { new Intent().putExtra("post_id", "p1"), null, new Intent().putExtra("error", "denied") };
		int[] codes = { Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK };
		for (int i = 0; i < 3; i++) {
			// Each share opens the share screen, with the URL passed as its link.
			GameShare.getInstance().share(info);
			Intent dialog = screen(StandInShareScreen.class);
			assertEquals("http://game.example/invite", dialog.getStringExtra("link"));
			shadowOf(act).receiveResult(dialog, codes[i], answers[i]);
		}
		assertEquals("[0 share success, 2 share cancel, 1 share fail]", shared.toString());
	}

	@Test
	public void pushTokenMessageAndTopic() throws Exception {
		start(false, false);
		// the token issued before this start reaches Lua, then a refreshed one
		assertEquals(FirebaseInstanceId.getInstance().getToken(), lua(PUSH).getString("deviceToken"));
		// refreshToken issues a new token, and Lua gets a second push call carrying it.
		FirebaseInstanceId.refreshToken(act);
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, lua(PUSH).getString("deviceToken"));

		final List<String> heard = new ArrayList<String>();
		GamePush.getInstance().setListener(new GameListener() {
			public void onCallBack(int code, String msg) {
				heard.add(code + " " + msg);
			}
		});
		// This listener replaces SDKUtil's push listener, so the delivered message comes here as
		// code 0 followed by its JSON.
		FirebaseMessaging.deliver(act, new RemoteMessage("sender-1", Collections.singletonMap("gift", "7"),
				new RemoteMessage.Notification("Hi", "A gift")));
		assertEquals(1, heard.size());
		assertTrue(heard.get(0).startsWith("0 "));
		// substring(2) drops the "0 " prefix.
		JSONObject message = new JSONObject(heard.get(0).substring(2));
		assertEquals("sender-1", message.getString("from"));
		assertEquals("7", message.getJSONObject("data").getString("gift"));
		assertEquals("A gift", message.getJSONObject("notification").getString("body"));

		GamePush.getInstance().callFunction("subscribeToTopic", new GameParam("news"));
		// The last topic subscribed is the one passed in the GameParam.
		assertEquals("news", FirebaseMessaging.TOPICS.get(FirebaseMessaging.TOPICS.size() - 1));
	}

	@Test
	public void pluginCodesMapToLuaFunctions() throws Exception {
		start(false, false);
		lua(PUSH); // the start's token
		// kind, code, Lua function, its "result", one more key=value it carries
		Object[][] cases = { { "user", 0, INIT, "0", "msg=init sdk success" }, { "user", 1, INIT, "1", "msg=init sdk error" },
				{ "user", 2, LOGIN, "0", "uid=" }, { "user", 5, LOGIN, "1", "msg=m5" }, { "user", 6, LOGIN, "3", "msg=login cancel" },
				{ "user", 7, LOGOUT, "0", "msg=login out success" }, { "user", 50000, BINDING, "0", "thirdType=m50000" },
				{ "iap", 0, PAY, "0", "orderId=" }, { "iap", 1, PAY, "1", "msg=m1" }, { "iap", 3, PAY, "1", "msg=m3" },
				{ "iap", 4, PAY, "1", "msg=m4" }, { "iap", 2, PAY, "3", "msg=pay cancel" }, { "push", 60000, PUSH, null, "deviceToken=m60000" } };
		// Each wrapper's static result method gets msg "m" plus the code, so a case that carries
		// msg expects, for example, "m5" for user code 5.
		for (Object[] c : cases) {
			int code = (Integer) c[1];
			if (c[0].equals("user")) {
				UserWrapper.onActionResult(null, code, "m" + code);
			} else if (c[0].equals("iap")) {
				IAPWrapper.onPayResult(null, code, "m" + code);
			} else {
				PushWrapper.onActionResult(null, code, "m" + code);
			}
			JSONObject got = lua((Integer) c[2]);
			// A split limit of -1 keeps an empty value, so "uid=" gives "uid" and an empty string,
			// and uid must be present and empty.
			String[] extra = ((String) c[4]).split("=", -1);
			// With a null default, optString lets the push case check that there is no result key
			// at all.
			assertEquals(c[0] + " " + code, c[3], got.optString("result", null));
			assertEquals(c[0] + " " + code, extra[1], got.getString(extra[0]));
		}
		int before = Cocos2dxLuaJavaBridge.CALLS.size();
		UserWrapper.onActionResult(null, 3, "x"); // codes that are not for Lua
		IAPWrapper.onPayResult(null, 5, "x");
		PushWrapper.onActionResult(null, 0, "{}");
		// After 50 ms of idling, CALLS must not have grown.
		idleFor(50);
		assertEquals(before, Cocos2dxLuaJavaBridge.CALLS.size());
	}

	@Test
	public void gameCallsRouteToTheLoadedPluginInItsForm() throws Exception {
		start(false, false);
		AppsFlyerLib.EVENTS.clear();
		// Map -> Hashtable the plugin takes; a null value is left out
		Map<String, String> params = new HashMap<String, String>();
		params.put("Level", "3");
		params.put("Role_Name", null);
		GameAdTracking.getInstance().trackEvent("onLevelUp", params);
		assertEquals("[trackEvent(onLevelUp, {Level=3})]", AppsFlyerLib.EVENTS.toString());
		// isFunctionSupported is the plugin's own answer
		assertTrue(GameAdTracking.getInstance().isFunctionSupported("trackEvent"));
		assertFalse(GameAdTracking.getInstance().isFunctionSupported("onLevelUp"));
		// by name with a GameParam map -> the JSONObject the plugin method takes; no argument form
		final String quest = "quest-" + UUID.randomUUID();
		params.put("dataType", quest);
		GameCustom.getInstance().callFunction("onCustomEvent", new GameParam(params));
		// An unknown name is called as well. The wait below still needs the onCustomEvent report
		// with this run's dataType to reach the server.
		GameCustom.getInstance().callFunction("noSuchFunction");
		waitFor(() -> received("onCustomEvent", quest));
		// RECEIVED keeps earlier requests, so the check is that the count grows.
		final int exits = count("onExit");
		GameCustom.getInstance().callFunction("onExit");
		waitFor(() -> count("onExit") > exits);
	}

	/** Reports the CSDK stand-in server got on that action (containing the text, if given). */
	static int count(String action, String... text) {
		// For example, count("onExit") counts every entry whose path ends in /onExit, and
		// count("onCustomEvent", quest) also needs the body to contain quest.
		int n = 0;
		// The list is iterated while holding its lock.
		synchronized (standin.CsdkServer.RECEIVED) {
			for (String[] r : standin.CsdkServer.RECEIVED) {
				n += r[1].endsWith("/" + action) && (text.length == 0 || r[2].contains(text[0])) ? 1 : 0;
			}
		}
		return n;
	}

	static boolean received(String action, String text) {
		return count(action, text) > 0;
	}

	@Test
	public void orderNeedsEveryRequiredFieldAndTheUser() throws Exception {
		Hashtable<String, String> product = new Hashtable<String, String>();
		// Every required key set to "1" gives a full order, while an empty user id gives null.
		for (String key : IAPWrapper.REQUIRED) {
			product.put(key, "1");
		}
		Hashtable<String, String> order = IAPWrapper.getOrderInfo(product, "u1");
		assertEquals("u1", order.get("User_Id"));
		assertEquals("1", order.get("Product_Id"));
		assertNull(IAPWrapper.getOrderInfo(product, ""));
		// Each required key in turn, first empty and then missing, must make getOrderInfo return
		// null.
		for (String key : IAPWrapper.REQUIRED) {
			Hashtable<String, String> missing = new Hashtable<String, String>(product);
			missing.put(key, "");
			assertNull(key, IAPWrapper.getOrderInfo(missing, "u1"));
			missing.remove(key);
			assertNull(key, IAPWrapper.getOrderInfo(missing, "u1"));
		}
	}

	@Test
	public void activityEventsReachEveryRegisteredCallback() throws Exception {
		start(false, false);
		final List<String> events = new ArrayList<String>();
		for (final String name : new String[] { "a", "b" }) {
			// Two callbacks are registered, and each event must reach both of them in the order
			// they were registered.
			PluginWrapper.setActivityCallback(new IActivityCallback() {
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					events.add(name + " result " + requestCode);
				}

				public void onPause() {
					events.add(name + " pause");
				}

				public void onResume() {
					events.add(name + " resume");
				}

				public void onNewIntent(Intent intent) {
					events.add(name + " intent");
				}

				public void onDestroy() {
					events.add(name + " destroy");
				}

				public void onRestart() {
					events.add(name + " restart");
				}

				public void onStop() {
					events.add(name + " stop");
				}
			});
		}
		// An activity result comes first, then a full lifecycle round. There is no start entry,
		// because the callback interface has no start method.
		shadowOf(act).callOnActivityResult(42, Activity.RESULT_OK, null);
		app.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
		assertEquals("[a result 42, b result 42, a pause, b pause, a stop, b stop, a restart, b restart, a resume, "
				+ "b resume, a intent, b intent, a pause, b pause, a stop, b stop, a destroy, b destroy]",
				events.toString());
	}

	// ---- helpers: what Lua got, screens the app started, a person typing and tapping, time passing

	/** The next call Lua's function got (waiting for it), as JSON. */
	JSONObject lua(int id) throws Exception {
		// n is how many calls for this id have already been read, so the next one is
		// calls(id).get(n). For example, after two lua(LOGIN) reads n is 2, and it waits for a
		// third call.
		final int n = read.containsKey(id) ? read.get(id) : 0;
		waitFor(() -> count(id) > n);
		read.put(id, n + 1);
		List<String> calls = calls(id);
		return new JSONObject(calls.get(n));
	}

	int count(int id) {
		return calls(id).size();
	}

	List<String> calls(int id) {
		List<String> out = new ArrayList<String>();
		for (String call : Cocos2dxLuaJavaBridge.CALLS) {
			// For LOGIN the prefix is "lua 2 <= ", and the rest of the entry is the JSON.
			if (call.startsWith("lua " + id + " <= ")) {
				out.add(call.substring(("lua " + id + " <= ").length()));
			}
		}
		return out;
	}

	/** The screen started next (waiting for it), checked to be of that class. */
	Intent screen(Class<?> screen) throws Exception {
		// peek waits without removing the intent. get then removes it, so the next screen call
		// sees the start that follows.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	static String product(boolean complete) throws Exception {
		JSONObject p = new JSONObject().put("Product_Id", "gem_1").put("Product_Name", "Gems")
				.put("Product_Count", "1").put("Role_Id", "r1").put("Role_Name", "Hero").put("Server_Id", "s1")
				.put("EXT", "cp");
		// Only the complete product has Product_Price; every other key is always there.
		return (complete ? p.put("Product_Price", "0.99") : p).toString();
	}

	static void type(Activity screen, String hint, String text) {
		for (View v : views(screen.getWindow().getDecorView())) {
			// String.valueOf handles a null hint. The first field with a matching hint gets the
			// text.
			if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
				((EditText) v).setText(text);
				return;
			}
		}
		throw new AssertionError("no field " + hint);
	}

	static View view(Activity screen, String text) {
		for (View v : views(screen.getWindow().getDecorView())) {
			// Buttons are TextViews too, so this returns the first view whose text matches
			// exactly.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no view " + text);
	}

	static List<View> views(View root) {
		// Walks the tree depth first, adding each view before its children.
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return all;
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on it). */
	static void waitFor(BooleanSupplier condition) throws Exception {
		// Waits up to 15 seconds, idling the main looper before each check and sleeping 10 ms
		// between rounds.
		long end = System.currentTimeMillis() + 15000;
		for (idle(); !condition.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void idleFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Idles the looper for ms milliseconds, so posted callbacks keep running while the time
		// passes.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
