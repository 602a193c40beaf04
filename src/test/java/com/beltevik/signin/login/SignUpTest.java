/*
 * Tests the two-step sign-up against the test server, and the reuse of its first screen as the
 * company-settings screen. The first screen collects company data and an optional logo picked
 * through a content intent; its Next button uploads the logo and passes the resulting URL on as
 * the logo_url extra. The second screen creates the account and opens the sheets list. Refusals
 * are checked one field at a time. The settings path checks that an edit is saved in memory, in
 * shared preferences and on the server.
 */
package com.beltevik.signin.login;

import static com.beltevik.signin.common.MessageUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.beltevik.signin.UiTestBase;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.UserInfo;
import com.beltevik.signin.sheet.SheetsListActivity;
import com.fenvetix.signinforms.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends UiTestBase {

	private static String company(SignUpActivity a, String company, String name, String country) {
		set(a, R.id.etCompanyName, company);
		set(a, R.id.etName, name);
		set(a, R.id.etCountry, country);
		return dialog(a, R.id.btSignUpNext);
	}

	private static String account(SignUp2Activity b, String email, String pass, String again) {
		set(b, R.id.tvSignUpEmail, email);
		set(b, R.id.tvSignUpPassword, pass);
		set(b, R.id.tvSignUpVerifyPassword, again);
		return dialog(b, R.id.btSignUp);
	}

	@Test
	public void signUpWithLogoOpensSheets() {
		SignUpActivity a = fromHome(R.id.btHomeSignup, SignUpActivity.class);
		ImageView logo = (ImageView) a.findViewById(R.id.imageViewLogo);
		Drawable placeholder = logo.getDrawable();
		logo.performClick();
		Intent pick = nextStarted(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 3x2 PNG is registered as the content behind an arbitrary content URI, so the screen
		// can decode it as though it had been picked from the gallery.
		Uri uri = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Delivers the picker's result with that URI, as Android does when the user chooses an
		// image.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Waits until the dialog shown while the image loads has closed, then checks that the
		// image view no longer holds its placeholder drawable.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(placeholder, logo.getDrawable());

		set(a, R.id.etCompanyName, "Acme Ltd");
		set(a, R.id.etSlogan, "Hello");
		set(a, R.id.etName, "Ann");
		set(a, R.id.etCountry, "Norway");
		a.findViewById(R.id.btSignUpNext).performClick();
		Intent next = nextStarted(a);
		// The logo URL returned by the upload reaches the second step as an extra.
		assertTrue(next.getStringExtra("logo_url").contains("/img/upload"));
		SignUp2Activity b = start(SignUp2Activity.class, next);
		set(b, R.id.tvSignUpEmail, "ann@acme.example.com");
		set(b, R.id.tvSignUpPassword, "pw123456");
		set(b, R.id.tvSignUpVerifyPassword, "pw123456");
		b.findViewById(R.id.btSignUp).performClick();
		assertEquals(SheetsListActivity.class.getName(), screen(nextStarted(b)));
		assertEquals("1", UserLoginfo.currentUser().getUser().getUserType());
		Map<String, Object> stored = server.user("ann@acme.example.com");
		// All five company fields, including the uploaded logo URL, must be stored with the new
		// user on the server.
		assertEquals("[Acme Ltd, Hello, Ann, Norway, " + next.getStringExtra("logo_url") + "]", Arrays.asList(stored.get("company"),
				stored.get("slogan"), stored.get("nickName"), stored.get("country"), stored.get("logo")).toString());
	}

	@Test
	public void signUpRefusals() {
		SignUpActivity a = fromHome(R.id.btHomeSignup, SignUpActivity.class);
		// A blank company name, an empty name and an empty country each give their own message;
		// the slogan stays empty in this test.
		assertEquals(MESG_0011, company(a, " ", "Ann", "Norway"));
		assertEquals(MESG_0037, company(a, "Acme Ltd", "", "Norway"));
		assertEquals(MESG_0038, company(a, "Acme Ltd", "Ann", ""));
		set(a, R.id.etCountry, "Norway");
		// The earlier fields still hold Acme Ltd and Ann, so with the country set again, Next
		// moves on to the second step.
		a.findViewById(R.id.btSignUpNext).performClick();
		SignUp2Activity b = start(SignUp2Activity.class, nextStarted(a));
		assertEquals(MESG_003, account(b, "ann@", "pw123456", "pw123456"));
		assertEquals(MESG_004, account(b, "ann@acme.example.com", "", "pw123456"));
		assertEquals(MESG_004, account(b, "ann@acme.example.com", "pw123456", ""));
		assertEquals(MESG_0013, account(b, "ann@acme.example.com", "pw123456", "pw654321"));
		// An address the server already holds is refused with its own message, and no screen is
		// opened.
		assertEquals(MESG_0012, account(b, "demo@example.com", "pw123456", "pw123456"));
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void companyInformationSaved() {
		// The locked account is put in memory as a logged-in email user. Its logo is set to a URL
		// on the test server, and the save must keep that URL.
		UserInfo user = useUser("locked@example.com", "1");
		user.setLogo(server.baseUrl() + "logo.png");
		// Settings entry 0 opens the sign-up screen filled in with the user's company data.
		SignUpActivity a = fromSettings(0, SignUpActivity.class);
		assertEquals("Locked Company", text(a, R.id.etCompanyName));
		assertEquals("Account locked", text(a, R.id.etSlogan));
		assertEquals("Locked Admin", text(a, R.id.etName));
		assertEquals("United States", text(a, R.id.etCountry));
		set(a, R.id.etCompanyName, "Renamed Co");
		set(a, R.id.etCountry, "Canada");
		// Here Next saves instead of moving on. The change must then appear in the in-memory user,
		// in the stored userinfo and in the server's record.
		assertEquals(MESG_009, dialog(a, R.id.btSignUpNext));
		assertEquals("Renamed Co", user.getCompany());
		String kept = a.getSharedPre().getString("userinfo", "");
		assertTrue(kept.contains("Renamed Co") && kept.contains("Canada"));
		assertEquals("Canada", server.user("locked@example.com").get("country"));
		assertEquals(user.getLogo(), server.user("locked@example.com").get("logo"));

		// With an email the server does not know, the save fails with MESG_0010.
		user.setEmail("gone@example.com");
		assertEquals(MESG_0010, dialog(a, R.id.btSignUpNext));
	}
}
