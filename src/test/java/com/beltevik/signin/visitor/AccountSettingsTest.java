/*
 * Robolectric tests of the account settings list and the change-password screen, using helpers
 * from UiTestBase. The entries shown depend on the user type: four for type "1" and one for type
 * "0". The password tests check both the stored result and each refusal message.
 */
package com.beltevik.signin.visitor;

import static com.beltevik.signin.common.MessageUtil.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.beltevik.signin.UiTestBase;
import com.beltevik.signin.login.SignUpActivity;
import com.beltevik.signin.sheet.SheetsListActivity;
import com.fenvetix.signinforms.R;
import com.fenvetix.signinpad.OffLineDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountSettingsTest extends UiTestBase {

	private static String change(ChangePassActivity c, String pass, String again) {
		set(c, R.id.tvChangePassword, pass);
		set(c, R.id.tvChangePasswordVerify, again);
		// Both fields are set on each call, so every case starts from the values it passes, and
		// the save dialog's message is returned.
		return dialog(c, R.id.btChangePasswordSave);
	}

	@Test
	public void entriesOpenTheirScreens() {
		useUser("demo@example.com", "1");
		AccountSettingsActivity s = start(AccountSettingsActivity.class, new Intent());
		Class<?>[] screens = { SignUpActivity.class, SheetsListActivity.class, ChangePassActivity.class,
				OffLineDataActivity.class };
		assertEquals(4, ((ListView) s.findViewById(R.id.listView1)).getCount());
		for (int i = 0; i < 4; i++) {
			// Entries are checked in list order against the screen each one launches.
			assertEquals(screens[i].getName(), screen(settingsEntry(s, i)));
		}

		useUser("demo@example.com", "0");
		s = start(AccountSettingsActivity.class, new Intent());
		assertEquals(1, ((ListView) s.findViewById(R.id.listView1)).getCount());
		assertEquals(SheetsListActivity.class.getName(), screen(settingsEntry(s, 0)));
	}

	@Test
	public void changePassword() {
		useUser("locked@example.com", "1");
		ChangePassActivity c = fromSettings(2, ChangePassActivity.class);
		assertEquals(MESG_0014, change(c, "fresh123", "fresh123"));
		// The new password is saved on the server and, after confirming, in the stored userinfo.
		assertEquals("fresh123", server.user("locked@example.com").get("password"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(c::isFinishing);
		assertTrue(c.getSharedPre().getString("userinfo", "").contains("\"password\":\"fresh123\""));

		// the landing's admin access takes the new password at once
		VisitorLandingActivity landing = VisitorLandingActivityTest.landing("sys-excel", "1");
		// The landing's admin prompt refuses the old password at once and accepts the new one.
		assertEquals("Incorrect password.", VisitorLandingActivityTest.admin(landing, "locked1234"));
		assertEquals(null, VisitorLandingActivityTest.admin(landing, "fresh123"));
	}

	@Test
	public void changePasswordRefusals() {
		// The current user's email is changed to one the server does not know, so a valid change
		// still fails with MESG_0015.
		useUser("demo@example.com", "1").setEmail("gone@example.com");
		ChangePassActivity c = fromSettings(2, ChangePassActivity.class);
		// A blank or whitespace-only field gives MESG_004; two different passwords give MESG_0013.
		assertEquals(MESG_004, change(c, "", "fresh123"));
		assertEquals(MESG_004, change(c, "fresh123", " "));
		assertEquals(MESG_0013, change(c, "fresh123", "fresh321"));
		assertEquals(MESG_0015, change(c, "fresh123", "fresh123"));
	}
}
