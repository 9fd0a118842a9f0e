package com.sollarix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.sollarix.sdk.activity.LoginDialogActivity;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.http.HttpReqListener;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.sollarix.sdk.widget.LoginedView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The game's side of the account SDK as A8overseasWrapper joins it: an activity that builds FFSDK,
 * inits it with a callback (recorded in events) and hands it activity results; helpers that type,
 * tap and wait as a person and the network would.
 */
public abstract class AccountTestBase {
	public static class Game extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			FFSDK.getInstance(this).onActivityResult(requestCode, resultCode, data);
		}
	}

	protected final List<String> events = new ArrayList<String>();
	protected final SDKCallback callback = new SDKCallback() {
		public void onInitResult(int code, String msg) {
			events.add("init " + code);
		}

		public void onLoginSuccess(String uid, String token, String name) {
			events.add("login " + name);
		}

		public void onLogoutSuccess() {
			events.add("logout");
		}

		public void onBindSuccess(int thirdType) {
			events.add("bind " + thirdType);
		}

		public void onPayResult(int code, String msg) {
		}

		public void onCancel() {
		}
	};
	protected Application app;
	protected Game game;
	protected FFSDK sdk;
	/** A fresh e-mail for each test (the stand-in server keeps its accounts for the whole run). */
	protected final String mail = "p" + UUID.randomUUID().toString().substring(0, 8) + "@mail.com";

	@Before
	public void startGame() throws Exception {
		StandInServer.start();
		DBUtil.destory();
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Game.class).setup().get();
		sdk = FFSDK.getInstance(game);
		sdk.init(callback);
		waitFor(() -> !events.isEmpty());
		events.clear();
	}

	@After
	public void endGame() {
		sdk.onDestroy();
		LoginManager.getInstance().logOut();
	}

	protected String s(String name) {
		return Util.getString(app, name);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on it). */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (idle(); !condition.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected void waitToast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The text of the "signed in" toast, or null when none was shown. */
	protected static String loginToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || !(toast.getView() instanceof LoginedView))
			return null;
		return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
	}

	/** The activity started last, which must be of that class, built and shown. */
	protected <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T show(Class<T> type, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	private static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static View view(Activity a, String text) {
		return find(a.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
				&& text.equals(((TextView) v).getText().toString()));
	}

	protected static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), x -> x instanceof TextView && x.isShown()
				&& x.hasOnClickListeners() && text.equals(((TextView) x).getText().toString()));
		assertNotNull("no view showing " + text, v);
		v.performClick();
	}

	protected static EditText type(Activity a, String hint, String text) {
		EditText e = (EditText) find(a.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown()
				&& hint.equals(String.valueOf(((EditText) v).getHint())));
		assertNotNull("no field " + hint, e);
		e.setText(text);
		return e;
	}

	/** Types the e-mail and password into the form and taps its button. */
	protected void fill(Activity a, String email, String pwd, String button) {
		type(a, s("a8_login_email_hint"), email);
		type(a, s("a8_login_pwdedit_hint"), pwd);
		click(a, s(button));
	}

	/** Sends one request of A8HttpEvents and waits for the server's answer. */
	protected String call(Consumer<HttpReqListener> request) throws Exception {
		final String[] answer = new String[1];
		request.accept(new HttpReqListener() {
			public void onSuccess(String resp) {
				answer[0] = resp;
			}

			public void onFailure() {
				answer[0] = "failed";
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** An e-mail account made on the server (as registering does) and not saved on this device. */
	protected void register(String email, String pwd) throws Exception {
		assertTrue(call(l -> new A8HttpEvents(game).regist(email, pwd, l)).contains("\"code\":100"));
	}

	protected static UserTO user(String uid, String name, String pwd, int type, long time) {
		UserTO u = new UserTO();
		u.setUid(uid);
		u.setUserName(name);
		u.setPassword(pwd);
		u.setThirdType(type);
		u.setLastLoginTime(time);
		return u;
	}

	/** A guest signed in from the login dialog's guest button. */
	protected UserTO guest() throws Exception {
		LoginDialogActivity d = show(LoginDialogActivity.class, new Intent().putExtra("code", 1));
		click(d, s("a8_guest_login_btn_text"));
		waitFor(() -> d.isFinishing() && !events.isEmpty());
		events.clear();
		return Util.getUserTO(app);
	}

	/** The game closed and started again (a new FFSDK). */
	protected void restart() throws Exception {
		sdk.onDestroy();
		sdk = FFSDK.getInstance(game);
		sdk.init(callback);
		waitFor(() -> !events.isEmpty());
		events.clear();
	}
}
