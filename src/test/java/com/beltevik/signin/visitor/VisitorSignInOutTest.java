/*
 * Exercises the visitor sign-in and sign-out screens end to end against the shared in-memory
 * server. Each test opens a screen for a seeded sheet, fills its EditTexts, presses its button,
 * compares the dialog message shown, and sometimes checks what the server recorded. type fills
 * fields and captures the message, while sign and draw feed a three-point stroke to the signature
 * pad dialog. signedIn posts a sign-in straight to the server over HTTP, so a sign-out test has a
 * record to act on. Screens keep their field text between type calls, so later calls pass only the
 * fields that change.
 */
package com.beltevik.signin.visitor;

import static com.beltevik.signin.visitor.VisitorLandingActivityTest.landing;
import static com.beltevik.signin.visitor.VisitorLandingActivityTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.sheet.SigninExcelActivity;
import com.fenvetix.signinforms.R;
import com.fenvetix.signinpad.SignOutIDActivity;
import com.fenvetix.signinpad.SigninIDActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class VisitorSignInOutTest extends AppTestBase {

	/**
	 * Expected both for blank required fields and for a missing signature, including one whose
	 * redraw failed to upload.
	 */
	private static final String FILL = "Please fill in all the required information properly.";

	/** Opens the screen that the landing's button leads to for the chosen sheet. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T fromLanding(String rowkey, int button, Class<T> expected) {
		useUser("demo@example.com", "1");
		VisitorLandingActivity landing = landing(rowkey, "1");
		landing.findViewById(button).performClick();
		// The started Intent must target the expected class before it is reused, so a wrong button
		// fails here instead of inside the next screen.
		Intent intent = nextStarted(landing);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Builds the screen from the landing's own Intent, so whatever the landing put in it
		// reaches the screen.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Takes id, text pairs at even and odd positions and sets each in order, then clicks the
	 * button and returns the message of the dialog that click raises. With no pairs it only
	 * clicks, keeping the text already in the fields.
	 */
	private static String type(Activity screen, int button, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		return nextDialogMessage(() -> screen.findViewById(button).performClick());
	}

	/** Draws a stroke on the signature pad, presses OK and waits for the upload. */
	private static void sign(Activity screen) {
		draw(screen);
		// signature_url is read by reflection because the screen does not expose it. The wait ends
		// once its string form is non-empty, meaning the upload reply has been stored.
		waitUntil(() -> ReflectionHelpers.getField(screen, "signature_url").toString().length() > 0);
	}

	private static void draw(Activity screen) {
		screen.findViewById(R.id.select_image_bt).performClick();
		// Runs pending main-looper work so the pad dialog opened by the click exists before
		// getLatestDialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog pad = ShadowDialog.getLatestDialog();
		View padView = ((FrameLayout) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		// A zero width would mean the pad was never laid out, and the touches below could miss it.
		assertTrue(padView.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Sends DOWN at (10,10), MOVE at (40,30) and UP at (70,50), all stamped with the same
			// time t.
			padView.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10 + 30 * i, 10 + 20 * i, 0));
		}
		pad.findViewById(R.id.tablet_ok).performClick();
		// After OK the drawn picture must appear on the screen's image button.
		assertNotNull(((ImageView) screen.findViewById(R.id.imageButton1)).getDrawable());
	}

	private static Map<String, String> lastSignin() {
		List<Map<String, String>> all = server.signins();
		// Newest stored sign-in. It fails with an index error if the server holds none.
		return all.get(all.size() - 1);
	}

	/** Another sign-in on the server, made as another device would. */
	private static void signedIn(String endpoint, String... params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
		c.setDoOutput(true);
		// Every request is made for the account useUser selects. Names are appended as given; only
		// values are URL-encoded.
		StringBuilder body = new StringBuilder("email=demo%40example.com");
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// Writing a body with doOutput set turns the request into a POST, the only method the
		// server's API accepts.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Code 199 is the server's success reply for a stored sign-in.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":199"));
	}

	@Test
	public void visitorSignsInOnExcelSheetWithSignature() {
		SigninExcelActivity screen = fromLanding("sys-excel", R.id.signin_button_1, SigninExcelActivity.class);
		// Email and name are set but nothing has been signed yet, so the form is refused.
		assertEquals(FILL, type(screen, R.id.bt_next, R.id.editText1, "alice@example.com", R.id.editText2, "Alice"));
		sign(screen);
		// Fields still hold Alice's values, and the signature is now uploaded.
		assertEquals("Thank you for signing in.", type(screen, R.id.bt_next));
		Map<String, String> signin = lastSignin();
		assertEquals("alice@example.com", signin.get("sign_email"));
		assertEquals("signature", signin.get("signature_id"));
		assertTrue(signin.get("signature_url").contains("/img/upload"));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		waitForPicture(() -> ((ImageView) shadowOf(thanks).getView()).getDrawable() != null); // ad3
		// Pressing next again, with the same fields, meets the sign-in just stored, which is not
		// yet signed out.
		assertEquals("You've signed in already.", type(screen, R.id.bt_next));
		// Dismissing the thanks dialog with its negative button must close the screen after the
		// looper runs.
		thanks.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void excelSignInRefusesBlankBadEmailAndUnlistedVisitor() {
		SigninExcelActivity screen = fromLanding("sys-excel", R.id.signin_button_1, SigninExcelActivity.class);
		assertEquals(FILL, type(screen, R.id.bt_next, R.id.editText1, "", R.id.editText2, "Dan"));
		assertEquals("Invalid email address,please enter your email address properly.",
				type(screen, R.id.bt_next, R.id.editText1, "dan@example"));
		sign(screen);
		// Well-formed input with a signature, but Dan is not on this sheet's visitor list.
		assertEquals("There is no sign in record found with this name and email address.",
				type(screen, R.id.bt_next, R.id.editText1, "dan@example.com"));
	}

	@Test
	public void redrawnSignatureWhoseUploadFailsIsReportedAndNotReplacedByTheOldOne() {
		SigninExcelActivity screen = fromLanding("sys-excel", R.id.signin_button_1, SigninExcelActivity.class);
		sign(screen);
		// Only the next uploadImage call fails, with code 500, so the first signature above
		// succeeded.
		server.failNext("uploadImage");
		assertEquals(MessageUtil.MESG_0010, nextDialogMessage(() -> draw(screen)));
		// The earlier good signature must not stand in for the failed one, so the form still
		// counts as unsigned.
		assertEquals(FILL, type(screen, R.id.bt_next, R.id.editText1, "dan@example.com", R.id.editText2, "Dan"));
	}

	@Test
	public void visitorSignsInOnIdSheet_blankAgainAndUnknownIdAreRefused() {
		SigninIDActivity screen = fromLanding("sys-idlist", R.id.signin_button_1, SigninIDActivity.class);
		// Nothing typed and no signature yet.
		assertEquals(FILL, type(screen, R.id.bt_next));
		sign(screen);
		assertEquals("Thank you for signing in.", type(screen, R.id.bt_next, R.id.editText1, "A1001"));
		assertEquals("A1001", lastSignin().get("sign_id"));
		assertEquals("signature", lastSignin().get("signature_id"));
		// A1001 is still in the field and signed in, so a second attempt is refused.
		assertEquals("You've signed in already.", type(screen, R.id.bt_next));
		assertEquals("There is no sign in record found with this ID.", type(screen, R.id.bt_next, R.id.editText1, "Z0000"));
	}

	@Test
	public void visitorSignsOutByNameAndEmail_thenAgain() throws Exception {
		// Bob gets a sign-in on the excel sheet that this device never made, so the sign-out has a
		// record to close.
		signedIn("signinForExcelSheet", "sheet_rowkey", "sys-excel", "sign_first_name", "Bob", "sign_email", "bob@example.com");
		SignOutActivity screen = fromLanding("sys-excel", R.id.signout_button_2, SignOutActivity.class);
		assertEquals("You've been signed out, thank you for your visiting.", type(screen, R.id.btSignOut,
				R.id.tvSignOutFirstName, "Bob", R.id.tvSignOutEmail, "bob@example.com"));
		// Same name and email again, now for a record already signed out.
		assertEquals("You have checked out", type(screen, R.id.btSignOut));
	}

	@Test
	public void signOutRefusals_inEachMode() throws Exception {
		useUser("demo@example.com", "1");
		landing("sys-excel", "1");
		// Opened directly with no Intent, so it relies on the sheet chosen by the landing call
		// just before.
		SignOutActivity screen = Robolectric.setupActivity(SignOutActivity.class);
		assertEquals("Your First Name is blank.", type(screen, R.id.btSignOut));
		assertEquals("Invalid email address,please enter your email address properly.",
				type(screen, R.id.btSignOut, R.id.tvSignOutFirstName, "Carol", R.id.tvSignOutEmail, "carol@"));
		assertEquals("There is no sign in record found with this name and email address.",
				type(screen, R.id.btSignOut, R.id.tvSignOutFirstName, "Zed", R.id.tvSignOutEmail, "zed@example.com"));
		// Carol passes the field checks but has no sign-in on the sheet yet.
		assertEquals("You have not checked in yet",
				type(screen, R.id.btSignOut, R.id.tvSignOutFirstName, "Carol", R.id.tvSignOutEmail, "carol@example.com"));
		signedIn("signinForExcelSheet", "sheet_rowkey", "sys-excel", "sign_first_name", "Carol", "sign_email",
				"carol@example.com", "sign_time", String.valueOf(System.currentTimeMillis() + 86400000L));
		assertEquals("Your Signout time must be greater than Signin time.", type(screen, R.id.btSignOut));

		// Switching to a phone-number sheet on the same screen class changes which fields are
		// shown.
		landing("sys-phone", "2");
		screen = Robolectric.setupActivity(SignOutActivity.class);
		assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutFirstName).getVisibility());
		assertEquals("Your Phone number is blank.", type(screen, R.id.btSignOut));
		assertEquals("There is no sign in record found with this phone number",
				type(screen, R.id.btSignOut, R.id.tvSignOutNumber, "555 0199"));
		signedIn("signin", "sheet_rowkey", "sys-phone", "sheet_data", "{\"mobile\":\"555-0142\"}");
		assertEquals("You've been signed out, thank you for your visiting.",
				type(screen, R.id.btSignOut, R.id.tvSignOutNumber, "5550142"));

		landing("sys-idnumber", "3");
		screen = Robolectric.setupActivity(SignOutActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutIDNumber).getVisibility());
		assertEquals("There is no sign in with this ID", type(screen, R.id.btSignOut, R.id.tvSignOutIDNumber, "X1"));
		signedIn("signin", "sheet_rowkey", "sys-idnumber", "sheet_data", "{\"id_number\":\"P-77\"}");
		// Same normalisation for ID numbers: P-77 stored matches P77 typed.
		assertEquals("You've been signed out, thank you for your visiting.",
				type(screen, R.id.btSignOut, R.id.tvSignOutIDNumber, "P77"));
	}

	@Test
	public void visitorSignsOutById_thenAgain() throws Exception {
		// A1002 is signed in on the ID sheet before the screen opens.
		signedIn("signinForIdExcelSheet", "sheet_rowkey", "sys-idlist", "sign_id", "A1002");
		SignOutIDActivity screen = fromLanding("sys-idlist", R.id.signout_button_2, SignOutIDActivity.class);
		assertEquals("You've been signed out, thank you for your visiting.",
				type(screen, R.id.btSignOut, R.id.tvSignOutFirstName, "A1002"));
		// The field still holds A1002, whose record is now signed out.
		assertEquals("It seems that you have already signed out, If this is incorrect, please notify staff. Thank you.",
				type(screen, R.id.btSignOut));
	}

	@Test
	public void signOutByIdRefusesBlankUnknownAndNotSignedIn() {
		useUser("demo@example.com", "1");
		landing("sys-idlist", "1");
		SignOutIDActivity screen = Robolectric.setupActivity(SignOutIDActivity.class);
		assertEquals("Your ID is blank.", type(screen, R.id.btSignOut));
		assertEquals("There is no sign in record found with this ID.",
				type(screen, R.id.btSignOut, R.id.tvSignOutFirstName, "Z9"));
		// A1003 is a known ID with no sign-in yet, unlike Z9, which is unknown.
		assertEquals("Please Sign in first.", type(screen, R.id.btSignOut, R.id.tvSignOutFirstName, "A1003"));
	}
}
