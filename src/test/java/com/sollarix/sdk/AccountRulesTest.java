/*
 * Checks the account SDK's rules from the outside: the e-mail and password checks on three sign-in
 * forms, the keyboard type of e-mail fields, how sdk.login picks a sign-in route, and how DBUtil
 * orders and updates saved users. Each test runs on AccountTestBase's game with a freshly
 * initialised SDK. Screens are built directly and driven through the base's type, tap and wait
 * helpers.
 */
package com.sollarix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;

import com.facebook.login.StandInLoginScreen;
import com.google.android.gms.auth.api.signin.StandInSignInScreen;
import com.sollarix.sdk.activity.EmailLoginActivity;
import com.sollarix.sdk.activity.FindPwdActivity;
import com.sollarix.sdk.activity.LoginDialogActivity;
import com.sollarix.sdk.activity.RegisterActivity;
import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.http.A8HttpEvents;
import com.sollarix.sdk.model.UserTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

	@Test
	public void inputChecksShowTheirToastAndSendNothing() throws Exception {
		// Each row holds an e-mail, a password and the name of the string whose toast must follow
		// the tap; the rows cover an empty e-mail, one without an @, one that is too short, an
		// empty password and a five-character password.
		String[][] cases = { { "", "secret1", "a8_login_tips_please_enter_email" },
				{ "nomail.com", "secret1", "a8_register_tips_please_enter_correct_email" },
				{ "a@b.c", "secret1", "a8_register_tips_please_enter_correct_email" }, // under 6 characters
				{ mail, "", "a8_register_tips_please_enter_pwd" },
				{ mail, "12345", "a8_register_tips_please_enter_correct_pwd" } };
		// The login dialog is opened with code 1, as guest() in the base does; buttons holds each
		// screen's button label at the same index.
		Activity[] screens = { show(EmailLoginActivity.class, null),
				show(LoginDialogActivity.class, new Intent().putExtra("code", 1)), show(RegisterActivity.class, null) };
		String[] buttons = { "a8_login_btn_text", "a8_login_btn_text", "a8_register_btn_text" };
		for (int i = 0; i < screens.length; i++)
			for (String[] c : cases) {
				// Cleared before each tap so that the latest toast can only have come from this
				// tap.
				ShadowToast.reset();
				fill(screens[i], c[0], c[1], buttons[i]);
				assertEquals(c[0] + "/" + c[1], s(c[2]), ShadowToast.getTextOfLatestToast());
			}
		// Gives any request a form might have sent time to be answered, so that a sign-in would
		// show as a finishing screen or an extra toast.
		Thread.sleep(300);
		idle();
		for (Activity a : screens)
			assertFalse(a.isFinishing());
		// The reset before the last case leaves only that case's validation toast, so any answer
		// from the server would raise the count.
		assertEquals(1, ShadowToast.shownToastCount()); // no server answer came
	}

	@Test
	public void emailFieldsOpenATextKeyboardForAnEmail() throws Exception {
		Activity[] screens = { show(LoginDialogActivity.class, new Intent().putExtra("code", 1)),
				show(FindPwdActivity.class, null) };
		for (Activity a : screens)
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
					type(a, s("a8_login_email_hint"), mail).getInputType());
	}

	/**
	 * First, with nothing saved on the device, the server's record of an e-mail sign-in makes
	 * login start EmailLoginActivity; that only happens after an HTTP answer, so the test waits
	 * for it. After that, each saved user is newer than the one before (10, 20, 30), and the
	 * newest row's type picks the route at once: 2 opens StandInLoginScreen and 3 opens
	 * StandInSignInScreen, both for a result on the game, while 0 signs in a guest and reports it
	 * through the callback.
	 */
	@Test
	public void autoLoginRoutesByTheServersLastTypeThenBySavedAccount() throws Exception {
		register(mail, "secret1");
		call(l -> new A8HttpEvents(game).login(mail, "secret1", l)); // the server remembers: e-mail
		sdk.login();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		open(EmailLoginActivity.class);

		DBUtil db = DBUtil.getInstance(app);
		db.saveUser(user("7", "Fay", null, 2, 10));
		sdk.login();
		assertEquals(StandInLoginScreen.class.getName(),
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
		db.saveUser(user("8", "Gus", null, 3, 20));
		sdk.login();
		assertEquals(StandInSignInScreen.class.getName(),
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
		db.saveUser(user("9", "Guest9", null, 0, 30));
		sdk.login();
		waitFor(() -> events.size() == 1 && events.get(0).startsWith("login Guest"));
	}

	@Test
	public void dbKeepsTheNewestSignInFirstAndUpdatesThePasswordByName() throws Exception {
		DBUtil db = DBUtil.getInstance(app);
		// An empty table gives an empty array rather than null.
		assertEquals(0, db.getAllUser(10).length);
		db.saveUser(user("1", "a@x.com", "p1", 1, 100));
		db.saveUser(user("2", "b@x.com", "p2", 1, 300));
		db.saveUser(user("3", "Guest3", null, 0, 200));
		db.saveUser(user("1", "a@x.com", "p1", 1, 400)); // signed in again: one row, now the newest
		UserTO[] users = db.getAllUser(10);
		assertEquals("a@x.com b@x.com Guest3", users[0].getUserName() + " " + users[1].getUserName() + " "
				+ users[2].getUserName());
		// The argument caps how many rows come back.
		assertEquals(2, db.getAllUser(2).length);
		// Matches by user name and returns the number of rows changed; the empty string is stored
		// as given, as the read below shows.
		assertEquals(1, db.updateUserPassword("b@x.com", ""));
		users = db.getAllUser(10);
		assertEquals("p1", users[0].getPassword());
		assertEquals("", users[1].getPassword());
	}
}
