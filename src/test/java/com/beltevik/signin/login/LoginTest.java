/*
 * Drives the login and organization-key login screens against the test server, reaching each from
 * the home screen. A successful login must open the sheets list, set the user type ("1" for email,
 * "0" for org key) and store the user info in shared preferences. A refused login must show the
 * matching MessageUtil message and open no screen. The forgotten-password screen is checked with
 * an unknown and a known address.
 */
package com.beltevik.signin.login;

import static com.beltevik.signin.common.MessageUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.beltevik.signin.UiTestBase;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.sheet.SheetsListActivity;
import com.fenvetix.signinforms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends UiTestBase {

	/**
	 * The fields are overwritten on each call, so one login screen serves a whole series of
	 * attempts; the result is the message of the next dialog that is not the progress dialog.
	 */
	private static String login(LoginActivity a, String email, String pass) {
		set(a, R.id.loginAt_tv_email, email);
		set(a, R.id.loginAt_et_pass, pass);
		return dialog(a, R.id.loginAc_login_bt);
	}

	private static String orgKey(OrgKeyLoginActivity a, String name, String key) {
		set(a, R.id.tvOrgName, name);
		set(a, R.id.tvOrgKey, key);
		return dialog(a, R.id.btOrgKeyLogin);
	}

	@Test
	public void loginStoresUserAndOpensSheets() {
		LoginActivity a = fromHome(R.id.btHomeLogin, LoginActivity.class);
		set(a, R.id.loginAt_tv_email, "demo@example.com");
		set(a, R.id.loginAt_et_pass, "demo1234");
		a.findViewById(R.id.loginAc_login_bt).performClick();
		assertEquals(SheetsListActivity.class.getName(), screen(nextStarted(a)));
		assertEquals("1", UserLoginfo.currentUser().getUser().getUserType());
		assertTrue(a.getSharedPre().getString("userinfo", "").contains("demo@example.com"));
	}

	@Test
	public void loginRefusals() {
		LoginActivity a = fromHome(R.id.btHomeLogin, LoginActivity.class);
		assertEquals(MESG_003, login(a, "demo@example", "demo1234"));
		// A password of a single space is expected to get the same message as a missing one.
		assertEquals(MESG_004, login(a, "demo@example.com", " "));
		assertEquals(MESG_001, login(a, "nobody@example.com", "demo1234"));
		assertEquals(MESG_005, login(a, "demo@example.com", "wrong"));
		// Only a fragment of the locked-account message is matched.
		assertTrue(login(a, "locked@example.com", "locked1234").contains("has been locked"));
		// After all the refusals no screen has been started and no user is held in memory;
		// forgetUser in the base class cleared it before the test began.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(UserLoginfo.currentUser().getUser());
	}

	@Test
	public void forgottenPassword() {
		LoginActivity a = fromHome(R.id.btHomeLogin, LoginActivity.class);
		a.findViewById(R.id.button2).performClick();
		ForgotPassActivity f = start(ForgotPassActivity.class, nextStarted(a));
		set(f, R.id.tvForgotPasswordEmail, "nobody@example.com");
		assertEquals(MESG_001, dialog(f, R.id.btResetPassword));
		set(f, R.id.tvForgotPasswordEmail, "demo@example.com");
		assertEquals(MESG_002, dialog(f, R.id.btResetPassword));
		// Confirming the success dialog must finish the screen; the wait runs the main looper
		// until that happens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(f::isFinishing);
	}

	@Test
	public void orgKeyLoginOpensSheets() {
		OrgKeyLoginActivity a = fromHome(R.id.btHomeLoginByKey, OrgKeyLoginActivity.class);
		set(a, R.id.tvOrgName, "Front Desk");
		set(a, R.id.tvOrgKey, "DEMOKEY1");
		a.findViewById(R.id.btOrgKeyLogin).performClick();
		assertEquals(SheetsListActivity.class.getName(), screen(nextStarted(a)));
		assertEquals("0", UserLoginfo.currentUser().getUser().getUserType());
		assertTrue(a.getSharedPre().getString("userinfo", "").contains("demo@example.com"));
	}

	@Test
	public void orgKeyRefusals() {
		OrgKeyLoginActivity a = fromHome(R.id.btHomeLoginByKey, OrgKeyLoginActivity.class);
		// A blank name, an empty key and an unknown key each get their own message, and none of
		// them opens a screen.
		assertEquals(MESG_007, orgKey(a, " ", "DEMOKEY1"));
		assertEquals(MESG_008, orgKey(a, "Front Desk", ""));
		assertEquals(MESG_006, orgKey(a, "Front Desk", "NOSUCHKEY"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
