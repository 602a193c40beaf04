/*
 * Robolectric tests of the visitor landing screen. They cover the header (company name, logo and
 * ads loaded through Picasso), a clock redrawn each second, and the Sign Out controls that depend
 * on the chosen sheet's sign-out flag. They also cover Sign In and the admin prompt that leads to
 * account settings. landing() and admin() are package-visible statics so other tests can reach the
 * landing and its prompt the same way. Picture checks go through waitForPicture, which advances
 * the main looper's clock step by step so batched image results are delivered.
 */
package com.beltevik.signin.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.sheet.EditSheetActivity;
import com.fenvetix.signinforms.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class VisitorLandingActivityTest extends AppTestBase {

	/** The landing as the sheets list's Next opens it, after a sheet was chosen. */
	static VisitorLandingActivity landing(String rowkey, String checkOut) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, 0).edit()
				.putString("sheetid", rowkey).putString("ischeckout", checkOut).commit();
		VisitorLandingActivity landing = start(VisitorLandingActivity.class, null);
		waitUntil(() -> landing.getSharedPre().contains("userinfo")); // the user refreshed from getUserInfo
		return landing;
	}

	/** Waits for Picasso, whose dispatcher batches its results 200 ms apart on the test's clock. */
	static void waitForPicture(BooleanSupplier shown) {
		waitUntil(() -> {
			// Each 250 ms step is longer than the 200 ms batch interval, so every poll lets at
			// least one batch through.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return shown.getAsBoolean();
		});
	}

	private static String img(String name) {
		// Images are served under /img/ beside the API's /Signin/mobile/ path.
		return server.baseUrl().replace("/Signin/mobile/", "/img/") + name;
	}

	@Test
	public void landingShowsCompanyLogoAdsClockAndSignOut() {
		useUser("demo@example.com", "1").setLogo(img("ad1.png"));
		VisitorLandingActivity landing = landing("sys-excel", "1");
		assertFalse(landing.getActionBar().isShowing());
		assertEquals("Demo Company", ((TextView) landing.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Welcome to Demo Company", ((TextView) landing.findViewById(R.id.textView2)).getText().toString());
		ImageView logo = landing.findViewById(R.id.imageView1);
		waitForPicture(() -> logo.getDrawable() instanceof BitmapDrawable);
		Bitmap circle = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// A 64 x 32 picture gives a 32 x 32 circle, the shorter side.
		assertEquals(32, circle.getWidth()); // the 64 x 32 picture cropped to its circle
		assertEquals(32, circle.getHeight());
		for (int ad : new int[] { R.id.ad1_img, R.id.ad2_img }) {
			ImageView view = landing.findViewById(ad);
			assertEquals(View.VISIBLE, view.getVisibility());
			waitForPicture(() -> view.getDrawable() != null);
		}
		TextView clock = landing.findViewById(R.id.textView3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String first = clock.getText().toString();
		// The clock text is expected as two-digit date fields with a four-digit year, a word, a
		// two-digit time of day, and another word.
		assertTrue(first, first.matches("\\d\\d/\\d\\d/\\d{4} \\S+ \\d\\d:\\d\\d:\\d\\d \\S+"));
		// Clearing the text and advancing one second shows the clock writes again rather than
		// once.
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals("", clock.getText().toString()); // it ticks again
		// With the sheet's flag "1", Sign Out and its label are shown.
		assertEquals(View.VISIBLE, landing.findViewById(R.id.signout_button_2).getVisibility());
		assertEquals(View.VISIBLE, landing.findViewById(R.id.textView4).getVisibility());
	}

	@Test
	public void paidAccountHidesAds_badLogoFallsBack_plainSheetHasNoSignOutAndOpensItsForm() {
		useUser("demo@example.com", "1").setLogo(img("missing.png"));
		// The paid flag is reset in finally, so other tests see an unpaid account.
		server.setPaid("demo@example.com", "1");
		try {
			VisitorLandingActivity landing = landing("demo-own-1", "0");
			// The ads are hidden only after the user refresh reports the account as paid, so the
			// test polls.
			waitUntil(() -> landing.findViewById(R.id.ad1_img).getVisibility() == View.INVISIBLE);
			assertEquals(View.INVISIBLE, landing.findViewById(R.id.ad2_img).getVisibility());
			assertEquals("1", UserLoginfo.currentUser().getUser().getIs_paid());
			assertTrue(landing.getSharedPre().getString("userinfo", "").contains("\"is_paid\":\"1\""));
			ImageView logo = landing.findViewById(R.id.imageView1);
			waitForPicture(() -> logo.getDrawable() != null);
			// A logo URL that fails to load leaves the addlogo_image drawable in place.
			assertEquals(R.drawable.addlogo_image, shadowOf(logo.getDrawable()).getCreatedFromResId());
			// With the flag "0", Sign Out and its label are gone.
			assertEquals(View.GONE, landing.findViewById(R.id.signout_button_2).getVisibility());
			assertEquals(View.GONE, landing.findViewById(R.id.textView4).getVisibility());
			landing.findViewById(R.id.signin_button_1).performClick();
			Intent form = nextStarted(landing);
			assertEquals(EditSheetActivity.class.getName(), form.getComponent().getClassName());
			// Sign In opens the form with isSignIn set.
			assertTrue(form.getBooleanExtra("isSignIn", false));
		} finally {
			server.setPaid("demo@example.com", "0");
		}
	}

	@Test
	public void signInWhileTheUserRefreshIsPending_eachReplyReachesItsOwnHandler_clockStopsAtDestroy() {
		useUser("demo@example.com", "1");
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, 0).edit()
				.putString("sheetid", "demo-own-1").putString("ischeckout", "1").commit();
		ActivityController<VisitorLandingActivity> c = Robolectric.buildActivity(VisitorLandingActivity.class);
		VisitorLandingActivity landing;
		synchronized (server) { // the server answers neither request until both are sent
			landing = c.setup().get();
			landing.findViewById(R.id.signin_button_1).performClick();
		}
		// The form opens from the sign-in's reply even though the user refresh was answered in the
		// same batch.
		assertEquals(EditSheetActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
		// The refresh's reply still stores userinfo, so neither reply was taken by the other's
		// handler.
		waitUntil(() -> landing.getSharedPre().getString("userinfo", "").contains("Demo Company"));
		TextView clock = landing.findViewById(R.id.textView3);
		// After destroy, the cleared clock stays empty through two seconds, showing the ticking
		// stopped.
		c.pause().stop().destroy();
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", clock.getText().toString());
	}

	/** Types into the admin access dialog and presses Ok; returns the dialog that follows, if any. */
	static String admin(VisitorLandingActivity landing, String typed) {
		landing.findViewById(R.id.bt_settings).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(typed);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
		// If the latest dialog is still the prompt, no new dialog followed and null is returned;
		// otherwise the new dialog's message is.
		return now == ask ? null : shadowOf(now).getMessage().toString();
	}

	@Test
	public void adminPasswordOpensAccountSettings_comingBackRedrawsTheLanding() {
		useUser("demo@example.com", "1");
		VisitorLandingActivity landing = landing("sys-excel", "1");
		assertEquals(null, admin(landing, "demo1234"));
		Intent settings = nextStarted(landing);
		assertEquals(AccountSettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The company is renamed before the result is delivered, so the new name showing proves
		// the landing rereads the user on return.
		UserLoginfo.currentUser().getUser().setCompany("Renamed Company");
		shadowOf(landing).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("Renamed Company", ((TextView) landing.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void wrongPasswordOrKeyIsRefused_orgKeyOpensAccountSettings() {
		useUser("demo@example.com", "1");
		VisitorLandingActivity landing = landing("sys-excel", "1");
		assertEquals("Incorrect password.", admin(landing, "nope"));
		useUser("demo@example.com", "0");
		// A type "0" user must give the organization key, so the account password is refused and
		// DEMOKEY1 opens settings.
		assertEquals("Invalid Organization Key.", admin(landing, "demo1234"));
		assertEquals(null, admin(landing, "DEMOKEY1"));
		assertEquals(AccountSettingsActivity.class.getName(),
				nextStarted(landing).getComponent().getClassName());
	}
}
