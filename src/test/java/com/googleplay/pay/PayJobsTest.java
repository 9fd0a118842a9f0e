/*
 * Runs the SDK's pay flow under Robolectric against StandInServer, with a StandInBillingService
 * answering the store's billing bind intent. setUp starts the server, redirects https, builds an
 * activity and clears both the pay center singleton and PayConfig.INISDK. tearDown destroys the
 * center, stops its post thread and destroys both SDK singletons, so the next test starts
 * uninitialised. Tests call FFSDK or A8SDK and answer the buy screen through nextBuyScreen and
 * storeAnswer. They then check the callback strings in results, the purchase rows in DBUtil and
 * the store's own purchase list, polling with waitFor, which idles the main looper between checks.
 */
package com.googleplay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInStoreActivity;
import com.sollarix.sdk.A8PayCenter;
import com.sollarix.sdk.A8SDK;
import com.sollarix.sdk.FFSDK;
import com.sollarix.sdk.PayConfig;
import com.sollarix.sdk.SDKCallback;
import com.sollarix.sdk.activity.GuestBindActivity;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.model.PaymentInfo;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The pay jobs: SDK init with the pay center, pay through the store, the paid path and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/**
	 * Holds callback results as "init <code>" or "pay <code> <msg>". A copy-on-write list lets
	 * waitFor read it while another thread adds to it.
	 */
	private final List<String> results = new CopyOnWriteArrayList<String>();
	/**
	 * Records only init and pay results; the account callbacks are left empty because no test here
	 * checks them.
	 */
	private final SDKCallback callback = new SDKCallback() {
		public void onInitResult(int code, String msg) {
			results.add("init " + code);
		}

		public void onPayResult(int code, String msg) {
			results.add("pay " + code + " " + msg);
		}

		public void onLoginSuccess(String uid, String token, String uName) {
		}

		public void onLogoutSuccess() {
		}

		public void onBindSuccess(int thirdType) {
		}

		public void onCancel() {
		}
	};
	private Application app;
	private Activity act;
	/**
	 * One store per test: registerStore binds it, and tests set store.paid to true when the
	 * purchase must succeed.
	 */
	private StandInBillingService store;
	/**
	 * The last buy request already returned by nextBuyScreen, kept so the next call waits for a
	 * new one. It is null until the first buy.
	 */
	private IntentSenderRequest lastBuy;

	@Before
	public void setUp() throws Exception {
		standin.StandInServer.start();
		routeHttpsToStandIn();
		app = RuntimeEnvironment.getApplication();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		store = new StandInBillingService(app);
		// The init flag and the pay center are both static, so they are reset here; otherwise
		// state from an earlier test in the same JVM would carry over.
		PayConfig.INISDK = false;
		ReflectionHelpers.setStaticField(A8PayCenter.class, "payCenter", null);
	}

	@After
	public void tearDown() throws Exception {
		// Read from the static field, so a test that never started pay leaves nothing to destroy.
		A8PayCenter center = ReflectionHelpers.getStaticField(A8PayCenter.class, "payCenter");
		if (center != null)
			center.onDestroy();
		// The post thread is interrupted and given up to 2 s to end, so it does not keep running
		// into the next test.
		Thread post = postThread();
		if (post != null) {
			post.interrupt();
			post.join(2000);
		}
		FFSDK.getInstance(act).onDestroy();
		A8SDK.getInstance(act).onDestroy();
		ReflectionHelpers.setStaticField(A8PayCenter.class, "payCenter", null);
		PayConfig.INISDK = false;
	}

	/**
	 * With the store registered, init must set INISDK and start the post thread. Destroying the
	 * center must then unbind exactly one service connection and let the post thread end within 12
	 * s.
	 */
	@Test
	public void initFetchesPayConfigSetsUpBillingAndOnDestroyEndsIt() throws Exception {
		registerStore();
		initFFSDK();
		assertTrue(PayConfig.INISDK);
		Thread post = postThread();
		assertNotNull(post);

		A8PayCenter.newInstance().onDestroy();
		// Cleared so tearDown does not call onDestroy on the same center a second time.
		ReflectionHelpers.setStaticField(A8PayCenter.class, "payCenter", null);
		waitFor(() -> shadowOf(app).getUnboundServiceConnections().size() == 1, 5000);
		post.join(12000);
		assertFalse(post.isAlive());
	}

	/**
	 * Without registerStore nothing answers the billing bind intent, so init reports code 1 and
	 * INISDK stays false.
	 */
	@Test
	public void initWithoutBillingServiceGivesCode1() throws Exception {
		A8SDK.getInstance(act).A8Init(callback);
		waitFor(() -> !results.isEmpty(), 10000);
		assertEquals("[init 1]", results.toString());
		assertFalse(PayConfig.INISDK);
	}

	@Test
	public void initWithoutNetworkToastsAndFetchesNothing() throws Exception {
		registerStore();
		// With no active network both init calls stop early and each shows "net error", hence a
		// toast count of 2.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FFSDK.getInstance(act).init(callback);
		A8SDK.getInstance(act).A8Init(callback);
		assertEquals("net error", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		// Idles for half a second so any stray callback or bind has time to arrive before
		// asserting that none did.
		idleFor(500);
		assertTrue(results.isEmpty());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/**
	 * Pay sets payType 1 and an sdkOrderId starting with "T", which reaches the store as
	 * developerPayload. store.paid stays false, so the answered purchase ends with code 2 and no
	 * row is stored.
	 */
	@Test
	public void payStartsBuyScreenWithTradeNumberAndUnpaidStoreFails() throws Exception {
		registerStore();
		initFFSDK();
		signIn("player@mail.example", false);
		PaymentInfo info = order();
		FFSDK.getInstance(act).pay(info);
		Intent buy = nextBuyScreen();
		assertEquals(1, info.payType);
		assertTrue(info.sdkOrderId.startsWith("T"));
		assertEquals(info.sdkOrderId, buy.getStringExtra("developerPayload"));
		assertEquals("gem_1", buy.getStringExtra("productId"));

		// 10001 is the request code nextBuyScreen checked, so the result reaches the SDK's buy
		// handling.
		FFSDK.getInstance(act).onActivityResult(10001, Activity.RESULT_OK, storeAnswer(buy));
		assertEquals("pay 2 Get purchase from google server fail!", results.get(results.size() - 1));
		assertTrue(DBUtil.getInstance(act).getAllPurchase().isEmpty());
	}

	/**
	 * With no saved user pay only toasts "not signed". A guest (thirdType 0, fast) is sent to
	 * GuestBindActivity instead, and no buy request is made.
	 */
	@Test
	public void payNeedsSignedInUserAndGuestIsSentToBinding() throws Exception {
		FFSDK.getInstance(act).pay(order());
		assertEquals("not signed", ShadowToast.getTextOfLatestToast());

		signIn("guest-4711", true);
		A8SDK.getInstance(act).A8Pay(order());
		assertEquals(GuestBindActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(act).getLastIntentSenderRequest());
	}

	/**
	 * With store.paid true the purchase must be saved under its sdkOrderId with the payload in its
	 * data, reported as "pay 0 " plus the PaymentInfo, consumed in the store, and finally removed
	 * from the database.
	 */
	@Test
	public void paidPurchaseIsVerifiedStoredReportedConsumedThenPostedAndDeleted() throws Exception {
		registerStore();
		initFFSDK();
		signIn("player@mail.example", false);
		store.paid = true;
		PaymentInfo info = order();
		FFSDK.getInstance(act).pay(info);
		FFSDK.getInstance(act).onActivityResult(10001, Activity.RESULT_OK, storeAnswer(nextBuyScreen()));
		// The success message embeds the PaymentInfo through string concatenation, so this matches
		// the exact order that was paid.
		waitFor(() -> results.contains("pay 0 " + info), 5000);

		List<GPLocalPurchase> rows = DBUtil.getInstance(act).getAllPurchase();
		assertEquals(1, rows.size());
		assertEquals(info.sdkOrderId, rows.get(0).getSdkOrderId());
		assertEquals(info.sdkOrderId, new JSONObject(rows.get(0).getPurchaseData()).getString("developerPayload"));
		// Asks the store for "inapp" purchases with API version 3; the list empties once the
		// purchase is consumed.
		waitFor(() -> store.getPurchases(3, app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty(), 5000);
		// the post thread sends it (the server accepts: postFlag 1), then deletes the row
		waitFor(() -> DBUtil.getInstance(act).getAllPurchase().isEmpty(), 30000);
	}

	/**
	 * Runs through A8SDK. A buy screen whose developerPayload differs from the order fails with
	 * the payload message. Purchase data edited after the store answered fails as not found.
	 * Neither case stores a row.
	 */
	@Test
	public void purchaseWithOtherPayloadOrTamperedDataIsRefused() throws Exception {
		registerStore();
		A8SDK.getInstance(act).A8Init(callback);
		waitFor(() -> results.contains("init 0"), 10000);
		signIn("player@mail.example", false);
		store.paid = true;

		A8SDK.getInstance(act).A8Pay(order());
		Intent buy = nextBuyScreen();
		// Changed on the intent before the store screen is built from it, so the purchase no
		// longer carries the order's sdkOrderId.
		buy.putExtra("developerPayload", "T-other");
		A8SDK.getInstance(act).onActivityResult(10001, Activity.RESULT_OK, storeAnswer(buy));
		assertEquals("pay 2 Purchase verify payload fail", results.get(results.size() - 1));

		A8SDK.getInstance(act).A8Pay(order());
		Intent answer = storeAnswer(nextBuyScreen());
		// Edited after the store produced its answer, so the data no longer matches what the store
		// returned with it.
		answer.putExtra("INAPP_PURCHASE_DATA", answer.getStringExtra("INAPP_PURCHASE_DATA").replace("gem_1", "gem_9"));
		A8SDK.getInstance(act).onActivityResult(10001, Activity.RESULT_OK, answer);
		assertEquals("pay 2 Get purchase from google server fail!", results.get(results.size() - 1));
		assertTrue(DBUtil.getInstance(act).getAllPurchase().isEmpty());
	}

	/**
	 * Seeds three rows before init so the post thread's first pass sees them. T-posted (postFlag
	 * 1) is deleted. T-bad has times 1 and a last try 11 s ago; 1 × 10 s is at most 11 s, so it is
	 * resent, refused, and gets times 2 and a new lastTime. T-wait has times 3 and needs 30 s;
	 * tried 5 s ago, it is still untouched 11 s later, at 16 s.
	 */
	@Test
	public void postThreadResendsFailedRowsOnlyAfterTimesTenSeconds() throws Exception {
		registerStore();
		long now = System.currentTimeMillis();
		DBUtil db = DBUtil.getInstance(act);
		db.insertPurchase(row("T-posted", false, 1, 0, now));
		db.insertPurchase(row("T-bad", true, 0, 1, now - 11000)); // due; the server refuses it
		db.insertPurchase(row("T-wait", false, 0, 3, now - 5000)); // due only 30 s after its last try
		initFFSDK();
		waitFor(() -> find("T-posted") == null && find("T-bad").getTimes() == 2, 5000);
		assertTrue(find("T-bad").getLastTime() >= now);

		// idleFor waits on the wall clock, the same clock as the millisecond times stored in the
		// rows.
		idleFor(11000);
		GPLocalPurchase waiting = find("T-wait");
		assertEquals(0, waiting.getPostFlag());
		assertEquals(3, waiting.getTimes());
		assertEquals(now - 5000, waiting.getLastTime());
	}

	/**
	 * Maps the billing bind intent (that action plus the Play Store package) to the store
	 * instance, so the SDK's bindService connects to it. It must run before init.
	 */
	private void registerStore() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInBillingService.class.getName()), store);
	}

	/**
	 * Starts FFSDK init and waits up to 10 s for the callback to report code 0.
	 */
	private void initFFSDK() throws Exception {
		FFSDK.getInstance(act).init(callback);
		waitFor(() -> results.contains("init 0"), 10000);
	}

	/**
	 * Saves the user the SDK reads as signed in. Uid "u-1" matches order().accounts; a guest gets
	 * thirdType 0 and fast true, anyone else thirdType 1 and fast false.
	 */
	private void signIn(String name, boolean guest) {
		UserTO user = new UserTO();
		user.setUid("u-1");
		user.setToken("tk-1");
		user.setUserName(name);
		user.setThirdType(guest ? 0 : 1);
		user.setFast(guest);
		Util.saveUser(act, user);
	}

	/**
	 * Builds a fresh order on each call, because pay writes payType and sdkOrderId into it.
	 * goodsId gem_1 is the productId the buy screen carries.
	 */
	private static PaymentInfo order() {
		PaymentInfo info = new PaymentInfo();
		info.accounts = "u-1";
		info.price = 99;
		info.goodsId = "gem_1";
		info.goodsName = "Gems";
		info.gameOrderId = "g-1";
		info.roleId = "r-1";
		info.roleName = "Hero";
		info.cpParam = "cp";
		return info;
	}

	/** The store's buy screen started next (through the intent sender, request code 10001). */
	private Intent nextBuyScreen() throws Exception {
		// Compares by reference, so each request is returned once; while lastBuy is null, the
		// first request ends the wait. It then checks the started activity is
		// StandInStoreActivity.
		waitFor(() -> shadowOf(act).getLastIntentSenderRequest() != lastBuy, 10000);
		lastBuy = shadowOf(act).getLastIntentSenderRequest();
		assertEquals(10001, lastBuy.requestCode);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(StandInStoreActivity.class.getName(), screen.getComponent().getClassName());
		return screen;
	}

	/** What the store screen answers (its result data, with RESULT_OK). */
	private static Intent storeAnswer(Intent screen) {
		// Only onCreate runs, so the result is whatever StandInStoreActivity set while being
		// created; a screen that set none fails the RESULT_OK check.
		Activity shown = Robolectric.buildActivity(StandInStoreActivity.class, screen).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
		return shadowOf(shown).getResultIntent();
	}

	/**
	 * The signature covers the untampered data. With tampered true, gem_1 is replaced by gem_9
	 * after signing, so the stored data and its signature disagree.
	 */
	private static GPLocalPurchase row(String order, boolean tampered, int postFlag, int times, long lastTime) throws Exception {
		String data = new JSONObject().put("productId", "gem_1").put("developerPayload", order)
				.put("purchaseToken", "tok-" + order).toString();
		GPLocalPurchase row = new GPLocalPurchase();
		row.setSdkOrderId(order);
		row.setDataSignature(StandInBillingService.sign(data));
		row.setPurchaseData(tampered ? data.replace("gem_1", "gem_9") : data);
		row.setPostFlag(postFlag);
		row.setTimes(times);
		row.setLastTime(lastTime);
		return row;
	}

	/**
	 * Scans every stored purchase and returns null when no row has that sdkOrderId, which is how a
	 * deleted row shows.
	 */
	private GPLocalPurchase find(String order) {
		for (GPLocalPurchase row : DBUtil.getInstance(act).getAllPurchase())
			if (row.getSdkOrderId().equals(order))
				return row;
		return null;
	}

	/** The pay center's post thread, found by its code on the stack. */
	private static Thread postThread() {
		// Returns the first thread with any frame whose class name starts with A8PayCenter's,
		// which also matches its nested classes. It returns null when none is running.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().startsWith(A8PayCenter.class.getName()))
					return t.getKey();
		return null;
	}

	/**
	 * The pay center posts purchases to an https address that no run may reach; in tests the https
	 * hop is replaced by plain http, which the proxy settings send to the stand-in pay server.
	 */
	public static void routeHttpsToStandIn() {
		try {
			// The stream handler factory can be set only once per JVM, so the Error a second call
			// throws is caught. Returning null for other protocols keeps their default handlers.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					// Keeps host, port and path and changes only the scheme; a port of -1 stays
					// the protocol default.
					return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test in this JVM
		}
	}

	/**
	 * Polls every 20 ms and idles the main looper each round, so work posted there (such as
	 * callbacks) runs. Fails with "timed out" once millis pass and the condition is still false.
	 */
	private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The extra second in the timeout keeps waitFor from failing before the wall-clock deadline is
	 * reached.
	 */
	private static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
	}
}
