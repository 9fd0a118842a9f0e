/*
 * Drives AnalyticHelper as Lua would, after a real AppActivity start, and checks what each call
 * produces. With type 2, each event becomes a JSON report to the CSDK server at its own path, plus
 * AppsFlyerLib calls. With type 1, it becomes TalkingDataGA calls, and the test also drives TDUtil
 * directly. Reports are read in arrival order through report(), which waits for the next entry in
 * CsdkServer.RECEIVED. start() resets AnalyticHelper's statics and clears the recorded lists, so
 * each test compares only its own calls.
 */
package com.syvodex.analytics;

import static com.a8.csdk.CsdkJobsTest.idle;
import static com.a8.csdk.CsdkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.appsflyer.AppsFlyerLib;
import com.syvodex.app.AppActivity;
import com.syvodex.talkingdata.TDUtil;
import com.tendcloud.tenddata.TalkingDataGA;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.CsdkServer;
import standin.StandInServer;

/**
 * The analytics jobs: Lua's AnalyticHelper calls after the app's start, what reaches the CSDK
 * server and the AppsFlyer stand-in (type 2), and the TalkingData stand-in (type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
	/**
	 * user_id and u_id differ so that each report shows which one it uses: login sends u_id (acc9)
	 * as uid, while register and the role reports use user_id (u7).
	 */
	static final String USER = "{\"user_id\":\"u7\",\"user_name\":\"Ann\",\"u_id\":\"acc9\",\"server_id\":\"s1\",\"user_level\":12}";
	/**
	 * price and gold differ tenfold so their positions in the charge calls can be told apart:
	 * through AnalyticHelper, the price 6.0 comes third and gold 60.0 fifth.
	 */
	static final String PAY = "{\"user_id\":\"u7\",\"order_Id\":\"1001\",\"product_id\":\"gem\",\"product_name\":\"Gems\","
			+ "\"price\":6.0,\"gold\":60,\"currency_type\":\"USD\",\"payment_type\":\"gp\",\"cur_time\":\"t1\"}";
	ActivityController<AppActivity> app;

	@Before
	public void start() throws Exception {
		StandInServer.start();
		// Lua's registrations live on in AnalyticHelper's statics from an earlier test in this JVM
		ReflectionHelpers.setStaticField(AnalyticHelper.class, "td_helper", null);
		// Cleared as well, so that no helper registered by an earlier test is still active.
		ReflectionHelpers.setStaticField(AnalyticHelper.class, "any_helper", null);
		// The app's start sends a report of its own; waiting for it here keeps report() in the
		// tests from reading it in place of the event under test.
		int before = CsdkServer.RECEIVED.size();
		app = Robolectric.buildActivity(AppActivity.class).setup();
		waitFor(() -> CsdkServer.RECEIVED.size() > before);
		// Runs whatever the start left queued on the main looper before the recorders are cleared.
		idle();
		AppsFlyerLib.EVENTS.clear();
		TalkingDataGA.EVENTS.clear();
	}

	@After
	public void end() {
		// Takes the activity through the rest of its lifecycle so the next test builds a new one.
		app.pause().stop().destroy();
	}

	@Test
	public void eventsReachTheCsdkServerAndAdTracking() throws Exception {
		AnalyticHelper.registerAnaType(2);
		// An empty config is enough for type 2, unlike type 1 below, which needs an app_id.
		AnalyticHelper.init("{}");

		AnalyticHelper.setLoginEvent(USER);
		JSONObject login = report("/index.php/csdk_plugin/onLogin");
		assertEquals("acc9", login.getString("uid"));
		assertEquals("Ann", login.getString("uname"));

		AnalyticHelper.setRegisterEvent(USER);
		assertEquals("u7", report("/a8ad/on_register.htm").getString("uid"));

		AnalyticHelper.setCreateUserEvent(USER);
		JSONObject role = report("/index.php/csdk_plugin/onCreateRole");
		// Role creation reports level 1 here, not the 12 carried in USER.
		assertEquals("1", role.getString("roleLevel"));
		assertEquals("u7", role.getString("roleId"));
		assertEquals("s1", role.getString("serverName"));

		AnalyticHelper.setAccountInfoEvent(USER);
		JSONObject enter = report("/index.php/csdk_plugin/onEnterGame");
		assertEquals("12", enter.getString("roleLevel"));
		assertEquals("s1", enter.getString("serverId"));

		// Only the level field holds "12" in USER, so the replace changes just the level.
		AnalyticHelper.setLevelUpEvent(USER.replace("12", "13"));
		JSONObject level = report("/a8ad/on_level_up.htm");
		assertEquals("13", level.getString("roleLevel"));
		assertEquals("Ann", level.getString("uname")); // known from login

		AnalyticHelper.setStartPayEvent(PAY);
		JSONObject pay = report("/index.php/csdk_plugin/onPay");
		// price arrives as the number 6.0, count is 1 although PAY carries no count, and order_Id
		// fills both orderId and ext.
		assertEquals(6.0, pay.get("price"));
		assertEquals(1, pay.get("count"));
		assertEquals("1001", pay.getString("orderId"));
		assertEquals("1001", pay.getString("ext"));
		assertEquals("gem", pay.getString("goodsId"));
		assertEquals("Gems", pay.getString("goodsName"));

		AnalyticHelper.setSucessPayEvent(PAY);
		AnalyticHelper.setCustomEvent("{\"event_id\":\"quest\",\"event_detail\":\"done\"}");
		JSONObject custom = report("/index.php/csdk_plugin/onCustomEvent");
		assertEquals("quest", custom.getString("dataType"));
		assertEquals("done", custom.getString("info"));

		// login, register, pay and the ungated custom event; create-role, level-up and start-pay
		// are not functions of the AppsFlyer plugin, so they are not tracked
		assertEquals("[trackEvent(af_login, {af_customer_user_id=u7}), setCustomerUserId(u7), "
				+ "trackEvent(af_purchase, {af_content_id=1001, af_currency=USD, af_customer_user_id=u7, af_revenue=6.0}), "
				+ "trackEvent(quest, null)]", AppsFlyerLib.EVENTS.toString());
	}

	/**
	 * USER carries neither age nor gender, yet the account call sends age 18 and MALE. The charge
	 * id joins user_id and order_Id as u7_1001, and the same id is used for the success call.
	 */
	@Test
	public void talkingDataGetsTheComputedValues() throws Exception {
		AnalyticHelper.registerAnaType(1);
		AnalyticHelper.init("{}"); // no app id: not started
		AnalyticHelper.init("{\"app_id\":\"td1\"}");
		AnalyticHelper.setAccountInfoEvent(USER);
		AnalyticHelper.setLevelUpEvent(USER.replace("12", "13"));
		AnalyticHelper.setPurchaseEvent("{\"item_id\":\"sword\",\"item_count\":2,\"price\":30}");
		AnalyticHelper.setUseItemEvent("{\"item_id\":\"sword\",\"item_count\":1}");
		AnalyticHelper.setCustomEvent("{\"event_id\":\"quest\",\"event_detail\":\"done\"}");
		AnalyticHelper.setStartPayEvent(PAY);
		AnalyticHelper.setSucessPayEvent(PAY);
		// Pausing and resuming the activity is what adds onPause() and onResume() at the end of
		// the list.
		app.pause().resume();
		assertEquals("[init(td1, td-app-key), setAccount(u7), setAccountName(u7, Ann), setGameServer(u7, s1), "
				+ "setLevel(u7, 12), setAge(u7, 18), setGender(u7, MALE), setLevel(u7, 13), onPurchase(sword, 2, 30.0), "
				+ "onUse(sword, 1), onEvent(quest, {detail=done}), onChargeRequest(u7_1001, gem, 6.0, CNY, 60.0, gp), "
				+ "onChargeSuccess(u7_1001), onPause(), onResume()]", TalkingDataGA.EVENTS.toString());
		// type 2 was not registered: nothing went to the CSDK server or ad tracking
		assertTrue(AppsFlyerLib.EVENTS.isEmpty());

		TalkingDataGA.EVENTS.clear();
		TDUtil.setAccountLevel(5); // no TDUtil account yet: dropped
		TDUtil.init("td2");
		// setAccountInfo yields the same six calls as the Lua route, here with level 3; each later
		// level or server change then adds one call for u8.
		TDUtil.setAccountInfo("u8", "Bo", 3, "s2");
		TDUtil.setAccountLevel(4);
		TDUtil.setAccountServer("s3");
		TDUtil.onChargeRequest("o1", "gem", 6, 60, "gp");
		TDUtil.onChargeSuccess("o1");
		TDUtil.onPurchase("sword", 1, 30);
		TDUtil.onUse("sword", 1);
		TDUtil.onEvent("quest", "done");
		TDUtil.onPause();
		TDUtil.onResume();
		assertEquals("[init(td2, td-app-key), setAccount(u8), setAccountName(u8, Bo), setGameServer(u8, s2), "
				+ "setLevel(u8, 3), setAge(u8, 18), setGender(u8, MALE), setLevel(u8, 4), setGameServer(u8, s3), "
				+ "onChargeRequest(o1, gem, 60.0, CNY, 6.0, gp), onChargeSuccess(o1), onPurchase(sword, 1, 30.0), "
				+ "onUse(sword, 1), onEvent(quest, {detail=done}), onPause(), onResume()]", TalkingDataGA.EVENTS.toString());
	}

	/** The next report the server gets: it must be at that path; its body. */
	static JSONObject report(String path) throws Exception {
		// The size is taken before waiting, so the event's request must still be in flight when
		// report() is called; the entry read is the first to arrive after that, with the path at
		// index 1 and the JSON body at index 2.
		int before = CsdkServer.RECEIVED.size();
		waitFor(() -> CsdkServer.RECEIVED.size() > before);
		String[] got = CsdkServer.RECEIVED.get(before);
		assertEquals(path, got[1]);
		return new JSONObject(got[2]);
	}
}
