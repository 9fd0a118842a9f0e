/*
 * Runs Robolectric tests on the CSDK plugin and its HTTP helpers. The app starts through
 * AppActivity, CustomA8CSDK reports to StandInServer, and each code and message the custom plugin
 * sends back is added to results as "code msg". Some tests build CustomA8CSDK directly to run init
 * again under other settings. Others drive ActionRequester's retry on the other host,
 * CsdkConstant's choice of domain from manifest meta-data, the update dialog and PreferenceStore.
 * Answers arrive on the main looper, so waitFor idles it until a condition holds. end() clears the
 * downed hosts and tears the activity down.
 */
package com.a8.csdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.a8.csdk.http.ActionRequester;
import com.a8.csdk.http.CsdkConstant;
import com.a8.csdk.http.CsdkUpdateUtils;
import com.a8.csdk.http.HttpCallback;
import com.a8.csdk.http.PreferenceStore;
import com.game.framework.CustomA8CSDK;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.java.GameCustom;
import com.game.framework.java.GameListener;
import com.game.framework.java.GameParam;
import com.sollarix.sdk.A8Application;
import com.syvodex.app.AppActivity;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.CsdkServer;
import standin.StandInServer;

/**
 * The CSDK jobs from the start (A8Application, AppActivity built as Android does, the plugin
 * framework creating CustomA8CSDK); what the custom plugin reports is read from GameCustom's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CsdkJobsTest {
	/**
	 * The two hosts ActionRequester switches between. The server records which host each request
	 * reached, and lastHost reads that back.
	 */
	static final String FORMAL = "cdn.sdk-host.example:8088", SPARE = "api.sdk-host.example:8088";
	/**
	 * Each GameCustom callback as "code msg", in the order they arrive.
	 */
	final List<String> results = new ArrayList<String>();
	ActivityController<AppActivity> app;

	/** The stand-in server, the custom listener, then the app's start; waits for init's result. */
	void start() throws Exception {
		StandInServer.start();
		// The listener is set before the activity is built; otherwise the init result reported
		// during setup would be missed.
		GameCustom.getInstance().setListener(new GameListener() {
			@Override
			public void onCallBack(int code, String msg) {
				results.add(code + " " + msg);
			}
		});
		app = Robolectric.buildActivity(AppActivity.class).setup();
		// setup() returns before the HTTP answer comes back, so the first result to arrive is
		// init's.
		waitFor(() -> !results.isEmpty());
	}

	@After
	public void end() {
		// DOWN is static, so hosts marked down here would stay down for later tests without this.
		StandInServer.DOWN.clear();
		if (app != null) {
			// Only tests that called start() have an app to take through pause, stop and destroy.
			app.pause().stop().destroy();
		}
	}

	@Test
	public void applicationStartInitialisesNoHttp() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof A8Application);
		// NoHttp keeps its context in a private static field, read here by reflection to check
		// that the application itself was passed in.
		assertSame(RuntimeEnvironment.getApplication(), ReflectionHelpers.getStaticField(NoHttp.class, "sContext"));
	}

	@Test
	public void initAtAppStartReachesTheServerAnd80001ComesBack() throws Exception {
		start();
		// There is exactly one result: code 80001, with the server's msg after the text.
		assertEquals("[80001 初始化成功：ok]", results.toString());
		// CsdkServer.last gives the JSON body of the latest report for that action.
		JSONObject init = CsdkServer.last("onInit");
		assertEquals("1001", init.getString("gameId"));
		assertEquals("channel-a", init.getString("channelId"));
		assertEquals("1.1.4", init.getString("sdkVersion"));
		assertTrue(init.has("model") && init.has("osVersion"));
		// With both hosts up, init goes to the formal host.
		assertEquals(FORMAL, lastHost());
	}

	@Test
	public void initResultCodes() throws Exception {
		// the server refuses (result 0): 80002 with its message
		start();
		results.clear();
		// With empty settings the plugin sends no gameId, so the server answers with result 0, and
		// its msg follows the failure text.
		ReflectionHelpers.setStaticField(PluginHelper.class, "sSettings", new JSONObject());
		// A new plugin instance runs init again against the app that is already started.
		new CustomA8CSDK(app.get());
		waitFor(() -> !results.isEmpty());
		assertEquals("[80002 初始化失败：gameId missing]", results.toString());
		// no answer (both hosts give 503 with no body): 80002
		results.clear();
		// With both hosts down the retry fails as well, and the failure carries no server message.
		StandInServer.DOWN.add(FORMAL);
		StandInServer.DOWN.add(SPARE);
		new CustomA8CSDK(app.get());
		waitFor(() -> !results.isEmpty());
		assertEquals("[80002 初始化失败]", results.toString());
	}

	@Test
	public void initAnswerSurvivesAReportSentRightAfter() throws Exception {
		start();
		results.clear();
		int before = CsdkServer.RECEIVED.size();
		new CustomA8CSDK(app.get());
		// The onLogin report is sent before init's answer comes back. Waiting for both requests
		// shows init's result still arrives unchanged and is the only callback.
		GameCustom.getInstance().callFunction("onLogin", new GameParam(Collections.singletonMap("uid", "u1")));
		waitFor(() -> !results.isEmpty() && CsdkServer.RECEIVED.size() >= before + 2);
		assertEquals("[80001 初始化成功：ok]", results.toString());
	}

	@Test
	public void serverInfoVersionAndExit() throws Exception {
		start();
		Map<String, String> role = new HashMap<String, String>();
		role.put("serverId", "s9");
		role.put("serverName", "Nine");
		role.put("roleId", "r1");
		role.put("roleName", "Ann");
		role.put("roleLevel", "4");
		int before = CsdkServer.RECEIVED.size();
		// The role reported here when entering the game is what getLastGameServerInfo returns
		// later.
		GameCustom.getInstance().callFunction("onEnterGame", new GameParam(role));
		waitFor(() -> CsdkServer.RECEIVED.size() > before);
		// Cleared so that results holds only the info answer.
		results.clear();
		GameCustom.getInstance().callFunction("getLastGameServerInfo");
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0), results.get(0).startsWith("80003 "));
		// The first six characters are "80003 ", and the rest is the server's JSON answer.
		JSONObject info = new JSONObject(results.get(0).substring(6));
		assertEquals(1, info.getInt("result"));
		assertEquals("s9", info.getJSONObject("data").getString("serverId"));
		assertEquals("4", info.getJSONObject("data").getString("roleLevel"));

		// The plugin instance is the first one in the framework's list for the kind custom.
		assertEquals("1.1.4", ((CustomA8CSDK) PluginWrapper.getPlugins("custom").get(0)).getVersion());

		int sent = CsdkServer.RECEIVED.size();
		GameCustom.getInstance().callFunction("onExit");
		waitFor(() -> CsdkServer.RECEIVED.size() > sent);
		// Each RECEIVED entry holds the host at index 0, a path ending in the action at index 1,
		// and the body at index 2. Index sent is the first request made after onExit was called.
		assertTrue(CsdkServer.RECEIVED.get(sent)[1].endsWith("/onExit"));
		assertEquals("r1", CsdkServer.last("onExit").getString("roleId"));
	}

	@Test
	public void hostRetryOnTheOtherHost() throws Exception {
		start();
		// Each case gives the host that is down, then the host expected to answer. A null second
		// entry means no other host to try, so the request fails.
		String[][] cases = { { FORMAL, SPARE }, { SPARE, FORMAL }, { "hk-api.sdk-host.example", null } };
		for (String[] c : cases) {
			StandInServer.DOWN.clear();
			StandInServer.DOWN.add(c[0]);
			// A one-element array, so the anonymous callback can store the answer.
			final String[] answer = new String[1];
			int before = CsdkServer.RECEIVED.size();
			ActionRequester.getInstance().sendRequest(app.get(), "{\"gameId\":\"1001\"}",
					"http://" + c[0] + "/index.php/csdk_plugin/onInit", new HttpCallback<String>() {
						@Override
						public void onSucceed(int what, Response<String> response) {
							answer[0] = response.get();
						}

						@Override
						public void onFailed(int what, String url, Object tag, Exception e, int code, long ms) {
							answer[0] = "failed " + url;
						}
					});
			waitFor(() -> answer[0] != null);
			if (c[1] == null) {
				assertEquals("failed http://" + c[0] + "/index.php/csdk_plugin/onInit", answer[0]);
				// No request reached the server at all.
				assertEquals(before, CsdkServer.RECEIVED.size());
			} else {
				assertEquals("{\"result\":1,\"msg\":\"ok\"}", answer[0]);
				// The answer came from the other host.
				assertEquals(c[1], lastHost());
			}
		}
	}

	@Test
	public void domainFromManifest() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Robolectric's package info can be changed, so CSDK_DOMAIN can differ between cases
		// without rebuilding the app.
		Bundle meta = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
		// Each case gives the CSDK_DOMAIN value (null removes the key), the expected API base and
		// the expected ads base. With the key missing, the URLs match case 1.
		Object[][] cases = { { 0, "http://test-api.sdk-host.example:8071", "http://test-ads.sdk-host.example:8071" },
				{ 1, "http://" + FORMAL, "http://ads.sdk-host.example" },
				{ 2, "http://hk-api.sdk-host.example", "http://hk-ads.sdk-host.example" },
				{ null, "http://" + FORMAL, "http://ads.sdk-host.example" } };
		for (Object[] c : cases) {
			if (c[0] == null) {
				meta.remove("CSDK_DOMAIN");
			} else {
				meta.putInt("CSDK_DOMAIN", (Integer) c[0]);
			}
			// initDomain rewrites the static URL fields, and the assertions read those statics.
			CsdkConstant.getInstance().initDomain(ctx);
			assertEquals(c[1] + "/index.php/csdk_plugin/onInit", CsdkConstant.INIT_ACTION_URL);
			assertEquals(c[2] + "/a8ad/on_register.htm", CsdkConstant.A8AD_REGISTER_URI);
		}
	}

	@Test
	public void updateDialogAndPreferenceFlag() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(CsdkUpdateUtils.getCsdkUpdateUtils().showUpdate(act, "New version", "http://update.example/app", "Update", ""));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getMessage());
		// With these arguments only the positive button is shown, and it carries the given label.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main looper before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The positive button starts an ACTION_VIEW intent for the given URL.
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://update.example/app", view.getDataString());

		// A key that was never written reads as the default, and each put overwrites the value
		// before it.
		assertEquals(0, PreferenceStore.getInt("updated", act, 0));
		PreferenceStore.putInt("updated", 1, act);
		assertEquals(1, PreferenceStore.getInt("updated", act, 0));
		PreferenceStore.putInt("updated", 5, act);
		assertEquals(5, PreferenceStore.getInt("updated", act, 0));
		assertEquals(7, PreferenceStore.getInt("never", act, 7));
	}

	String lastHost() {
		// The host of the most recent request the server recorded.
		return CsdkServer.RECEIVED.get(CsdkServer.RECEIVED.size() - 1)[0];
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Waits up to 15 seconds. Each round first drains the main looper, where HTTP callbacks
		// are posted, then sleeps 10 ms so background work can go on.
		long end = System.currentTimeMillis() + 15000;
		for (idle(); !condition.getAsBoolean(); idle()) {
			// Fails the test once the deadline has passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
