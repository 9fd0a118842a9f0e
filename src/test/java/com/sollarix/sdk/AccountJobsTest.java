/*
 * Drives the account flows of FFSDK and A8SDK from their public calls through the login, register,
 * password and bind screens, using AccountTestBase's shared state and helpers. Tests check the
 * callback events ("login <name>", "bind <type>", "logout", "init <code>"), the user
 * Util.getUserTO returns, the users DBUtil saves, and the toasts shown. Facebook and Google
 * sign-in screens are answered by answer(), which feeds a ready-made result into the activity that
 * asked for it. The third types asserted are 0 for guest, 1 for e-mail, 2 for Facebook and 3 for
 * Google.
 */
package com.sollarix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.StandInBillingService;
import com.sollarix.sdk.activity.BindEmailActivity;
import com.sollarix.sdk.activity.EmailLoginActivity;
import com.sollarix.sdk.activity.FindPwdActivity;
import com.sollarix.sdk.activity.GuestBindActivity;
import com.sollarix.sdk.activity.LoginDialogActivity;
import com.sollarix.sdk.activity.RegisterActivity;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;
import com.facebook.login.LoginManager;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the SDK, each from its start (FFSDK / A8SDK calls, then taps and typing). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

	/**
	 * Builds a Facebook sign-in result; appending mail to the name makes user_id differ for each
	 * name.
	 */
	private Intent fbAccount(String name) {
		return new Intent().putExtra("user_id", name + mail).putExtra("token", "fbt").putExtra("name", name);
	}

	/**
	 * Builds a Google sign-in result using the same id scheme, under the keys id, name and
	 * id_token.
	 */
	private Intent gpAccount(String name) {
		return new Intent().putExtra("id", name + mail).putExtra("name", name).putExtra("id_token", "gpt");
	}

	/** The Google button: the one after the Facebook button (id 1004) in its row. */
	private static View google(Activity a) {
		// Depends on the Google button directly following id 1004 in the same parent; if it were
		// last, getChildAt would return null.
		ViewGroup row = (ViewGroup) a.findViewById(1004).getParent();
		return row.getChildAt(row.indexOfChild(a.findViewById(1004)) + 1);
	}

	/** Answers the sign-in screen that activity a started last. */
	private void answer(Activity a, int result, Intent data) {
		// Takes the next started-for-result request, so each call answers one request. The result
		// goes back to a together with that request's intent.
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no sign-in screen", asked);
		shadowOf(a).receiveResult(asked.intent, result, data);
	}

	/**
	 * With nothing saved, login asks the server, which names guest here, so a fast guest is signed
	 * in and saved. Once an e-mail user with thirdType 1 is saved, login signs that account in and
	 * toasts its name followed by the success text.
	 */
	@Test
	public void autoLoginAsksTheServerOrSignsTheSavedAccountInAgain() throws Exception {
		sdk.login(); // nothing saved on a new device: the server's last type is guest
		waitFor(() -> !events.isEmpty());
		UserTO guest = Util.getUserTO(app);
		assertEquals("login " + guest.getUserName(), events.get(0));
		assertTrue(guest.isFast());
		assertEquals(guest.getUid(), DBUtil.getInstance(app).getAllUser(10)[0].getUid());

		register(mail, "secret1");
		DBUtil.getInstance(app).saveUser(user("1", mail, "secret1", 1, System.currentTimeMillis()));
		events.clear();
		sdk.login();
		waitFor(() -> !events.isEmpty());
		assertEquals("login " + mail, events.get(0));
		assertEquals(mail + s("a8_login_tips_loginsuccess"), loginToast());
	}

	/**
	 * A wrong password shows the server's text and keeps the screen open. The right one finishes
	 * it, sends the login event and saves name, password and thirdType 1. LoginDialogActivity with
	 * code 1 accepts the same e-mail form.
	 */
	@Test
	public void emailLoginInBothScreens() throws Exception {
		register(mail, "secret1");
		sdk.EmailLogin();
		EmailLoginActivity e = open(EmailLoginActivity.class);
		fill(e, mail, "wrong12", "a8_login_btn_text");
		waitToast("Wrong password");
		fill(e, mail, "secret1", "a8_login_btn_text");
		waitFor(() -> e.isFinishing() && events.contains("login " + mail));
		assertEquals(mail + s("a8_login_tips_loginsuccess"), loginToast());
		UserTO saved = DBUtil.getInstance(app).getAllUser(1)[0];
		assertEquals(mail + " secret1 1", saved.getUserName() + " " + saved.getPassword() + " " + saved.getThirdType());

		events.clear();
		LoginDialogActivity d = show(LoginDialogActivity.class, new Intent().putExtra("code", 1));
		fill(d, mail, "secret1", "a8_login_btn_text");
		waitFor(() -> d.isFinishing() && events.contains("login " + mail));
		assertEquals(mail, Util.getUserTO(app).getUserName());
	}

	/**
	 * From a RegisterActivity opened over EmailLoginActivity the back link finishes it; from one
	 * shown alone it starts LoginDialogActivity with code 1. Registering signs the new account in
	 * and saves it; registering the same e-mail again gets the server's text.
	 */
	@Test
	public void registerSignsTheNewAccountInAndBackReturns() throws Exception {
		sdk.EmailLogin();
		click(open(EmailLoginActivity.class), s("a8_register_link_text"));
		RegisterActivity r = open(RegisterActivity.class);
		click(r, s("a8_back_login_link_text"));
		assertTrue(r.isFinishing());
		open(EmailLoginActivity.class);
		click(show(RegisterActivity.class, null), s("a8_back_login_link_text"));
		assertEquals(1, open(LoginDialogActivity.class).getIntent().getIntExtra("code", 0));

		RegisterActivity r2 = show(RegisterActivity.class, null);
		fill(r2, mail, "secret1", "a8_register_btn_text");
		waitFor(() -> r2.isFinishing() && events.contains("login " + mail));
		assertTrue(ShadowToast.showedToast(s("a8_register_tips_register_success")));
		assertEquals(mail, DBUtil.getInstance(app).getAllUser(1)[0].getUserName());
		fill(show(RegisterActivity.class, null), mail, "secret1", "a8_register_btn_text");
		waitToast("This e-mail is already registered");
	}

	/**
	 * An unknown address shows the server's text. A known one finishes the screen, clears the
	 * saved password to an empty string, and opens the login dialog with the address filled in.
	 */
	@Test
	public void findPasswordClearsTheSavedPasswordOrShowsTheServersText() throws Exception {
		register(mail, "secret1");
		DBUtil.getInstance(app).saveUser(user("1", mail, "secret1", 1, 1));
		sdk.EmailLogin();
		click(open(EmailLoginActivity.class), s("a8_forget_pwd_text"));
		FindPwdActivity f = open(FindPwdActivity.class);
		type(f, s("a8_login_email_hint"), "x" + mail);
		click(f, s("a8_next_btn_text"));
		waitToast("This account does not exist");
		type(f, s("a8_login_email_hint"), mail);
		click(f, s("a8_next_btn_text"));
		waitFor(f::isFinishing);
		assertEquals("", DBUtil.getInstance(app).getAllUser(1)[0].getPassword());
		LoginDialogActivity d = open(LoginDialogActivity.class);
		assertEquals(mail, ((android.widget.EditText) view(d, mail)).getText().toString());
	}

	/**
	 * With a saved account the dialog signs it in after about 3 s. Tapping switch account shows
	 * the guest button and stops that, so 3.3 s later the dialog is still open and no event has
	 * arrived.
	 */
	@Test
	public void guestAndTheAutoLoginScreen() throws Exception {
		UserTO g = guest();
		assertTrue(g.isFast());
		assertEquals(0, g.getThirdType());

		LoginDialogActivity auto = show(LoginDialogActivity.class, null); // a saved account: signed in after 3 s
		assertNotNull(view(auto, g.getUserName() + s("a8_auto_login_tips")));
		waitFor(() -> auto.isFinishing() && events.contains("login " + g.getUserName()));
		assertEquals(g.getUid(), Util.getUserTO(app).getUid());

		events.clear();
		LoginDialogActivity d = show(LoginDialogActivity.class, null);
		click(d, s("a8_switch_account"));
		assertNotNull(view(d, s("a8_guest_login_btn_text")));
		// Sleeps in real time past the 3 s delay, then idles so anything posted meanwhile would
		// run.
		Thread.sleep(3300);
		idle();
		assertFalse(d.isFinishing());
		assertTrue(events.isEmpty());
	}

	/**
	 * Canceled Facebook or Google results sign nobody in. OK results sign in as login type 2
	 * (Facebook) or 3 (Google), both from the SDK calls and from the login dialog's buttons.
	 */
	@Test
	public void facebookAndGoogleSignInFromTheSdkAndTheLoginScreen() throws Exception {
		sdk.FBLogin();
		answer(game, Activity.RESULT_CANCELED, null);
		sdk.GPLogin();
		answer(game, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(events.isEmpty());
		assertNull(Util.getUserTO(app));

		sdk.FBLogin();
		answer(game, Activity.RESULT_OK, fbAccount("Fay"));
		waitFor(() -> events.contains("login Fay"));
		assertEquals(2, sdk.getLoginType());
		sdk.GPLogin();
		answer(game, Activity.RESULT_OK, gpAccount("Gus"));
		waitFor(() -> events.contains("login Gus"));
		assertEquals(3, sdk.getLoginType());

		LoginManager.getInstance().logOut();
		LoginDialogActivity d = show(LoginDialogActivity.class, new Intent().putExtra("code", 1));
		d.findViewById(1004).performClick();
		answer(d, Activity.RESULT_OK, fbAccount("Fay"));
		waitFor(() -> d.isFinishing() && events.contains("login Fay") && Util.getUserTO(app).getThirdType() == 2);
		LoginDialogActivity d2 = show(LoginDialogActivity.class, new Intent().putExtra("code", 1));
		google(d2).performClick();
		answer(d2, Activity.RESULT_CANCELED, null); // backed out: no data
		google(d2).performClick();
		answer(d2, Activity.RESULT_OK, gpAccount("Gus"));
		waitFor(() -> d2.isFinishing() && Util.getUserTO(app).getThirdType() == 3);

		// a start without network skips Google's set-up; its sign-in still opens later
		ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
		NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		sdk.onDestroy();
		net.setActiveNetworkInfo(null);
		FFSDK.getInstance(game).init(callback);
		net.setActiveNetworkInfo(wifi);
		sdk = FFSDK.getInstance(game);
		sdk.GPLogin();
		answer(game, Activity.RESULT_OK, gpAccount("Gil"));
		waitFor(() -> events.contains("login Gil"));
	}

	/**
	 * Binding needs a signed-in user. A guest bound to Facebook gets "bind 2" and keeps its uid,
	 * and a second bind is refused with guest_isbound. Later guests bind to Google ("bind 3") or
	 * to e-mail, which keeps the uid, makes the address the name with thirdType 1 and fast false,
	 * and can then sign in with it.
	 */
	@Test
	public void ffsdkBindsAGuestToEmailFacebookOrGoogle() throws Exception {
		sdk.bindEmail();
		assertEquals(s("a8_not_signed"), ShadowToast.getTextOfLatestToast());
		String uid = guest().getUid();
		sdk.bindFB();
		answer(game, Activity.RESULT_OK, fbAccount("Fay"));
		waitFor(() -> events.contains("bind 2"));
		assertEquals(uid, Util.getUserTO(app).getUid());
		sdk.bindGP();
		assertEquals(s("a8_guest_isbound"), ShadowToast.getTextOfLatestToast());

		restart();
		guest();
		sdk.bindGP();
		answer(game, Activity.RESULT_OK, gpAccount("Gus"));
		waitFor(() -> events.contains("bind 3"));

		restart();
		uid = guest().getUid();
		sdk.bindEmail();
		BindEmailActivity b = open(BindEmailActivity.class);
		fill(b, mail, "secret1", "a8_bind_btn_text");
		waitFor(() -> b.isFinishing() && events.contains("bind 1"));
		UserTO bound = Util.getUserTO(app);
		assertEquals(uid + " " + mail + " 1 false", bound.getUid() + " " + bound.getUserName() + " "
				+ bound.getThirdType() + " " + bound.isFast());
		restart();
		sdk.login(); // the bound e-mail signs in with its password
		waitFor(() -> events.contains("login " + mail));
	}

	/**
	 * A8Init without a store reports code 1, yet the account calls still work. A8BindUser refuses
	 * with no user, opens GuestBindActivity for a guest, and refuses once the guest is bound.
	 * After a canceled Google answer, a second tap with an OK answer binds as thirdType 3.
	 */
	@Test
	public void a8BindUserOpensTheGuestBindScreen() throws Exception {
		A8SDK a8 = A8SDK.getInstance(game);
		try {
			a8.A8Init(callback);
			waitFor(() -> events.contains("init 1")); // no store here: pay is off, accounts work
			a8.A8BindUser();
			assertEquals(s("a8_not_signed"), ShadowToast.getTextOfLatestToast());
			String uid = guest().getUid();
			a8.A8BindUser();
			GuestBindActivity b = open(GuestBindActivity.class);
			fill(b, mail, "secret1", "a8_bind_btn_text");
			waitFor(b::isFinishing);
			assertEquals(uid + " " + mail, Util.getUserTO(app).getUid() + " " + Util.getUserTO(app).getUserName());
			a8.A8BindUser();
			assertEquals(s("a8_guest_isbound"), ShadowToast.getTextOfLatestToast());

			guest();
			a8.A8BindUser();
			GuestBindActivity b2 = open(GuestBindActivity.class);
			google(b2).performClick();
			answer(b2, Activity.RESULT_CANCELED, null);
			google(b2).performClick();
			answer(b2, Activity.RESULT_OK, gpAccount("Gus"));
			waitFor(() -> b2.isFinishing() && Util.getUserTO(app).getThirdType() == 3);
		} finally {
			// Destroyed in finally, so a failed assertion does not leave this singleton to the
			// next test.
			a8.onDestroy();
		}
	}

	/**
	 * getLoginType is -1 with no user and 0 for a guest. logout needs a user; it then sends
	 * "logout", shows a toast and clears the saved user.
	 */
	@Test
	public void logoutLoginTypeAndA8Login() throws Exception {
		assertEquals(-1, sdk.getLoginType());
		sdk.logout();
		assertEquals(s("a8_not_signed"), ShadowToast.getTextOfLatestToast());
		guest();
		assertEquals(0, sdk.getLoginType());
		sdk.logout();
		waitFor(() -> events.contains("logout"));
		assertEquals(s("a8_logout_succ"), ShadowToast.getTextOfLatestToast());
		assertNull(Util.getUserTO(app));

		// Binds a StandInBillingService so that A8Init can report code 0.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), new StandInBillingService(app));
		A8SDK a8 = A8SDK.getInstance(game);
		try {
			a8.A8Login();
			// A8Login before A8Init starts no screen.
			assertNull(shadowOf(app).getNextStartedActivity()); // not initialised
			a8.A8Init(callback);
			waitFor(() -> events.contains("init 0"));
			events.clear();
			a8.A8Login();
			open(LoginDialogActivity.class); // the saved guest is signed in again after 3 s
			waitFor(() -> events.size() == 2); // both SDKs hear it
			a8.A8Logout();
			waitFor(() -> events.contains("logout"));
			assertNull(Util.getUserTO(app));
		} finally {
			// A successful A8Init leaves a static pay center and PayConfig.INISDK set, so both are
			// torn down here along with a8.
			A8PayCenter.newInstance().onDestroy();
			PayConfig.INISDK = false;
			a8.onDestroy();
		}
	}
}
