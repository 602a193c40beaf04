/*
 * Checks the home screen as the app's launcher. launch resolves the launcher activity from the
 * manifest as Android does, so the tests also verify that HomeActivity is that activity. One test
 * clicks the three buttons and checks the screens they start. The other stores a user in shared
 * preferences and relaunches, expecting the user to be restored, the visitor landing opened and
 * home finished; it then logs out from settings and checks that home stays open on the next
 * launch.
 */
package com.beltevik.signin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.login.LoginActivity;
import com.beltevik.signin.login.OrgKeyLoginActivity;
import com.beltevik.signin.login.SignUpActivity;
import com.beltevik.signin.visitor.AccountSettingsActivity;
import com.beltevik.signin.visitor.VisitorLandingActivity;
import com.fenvetix.signinforms.R;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTestBase {

	/** Starts what the manifest names as the launcher, as Android does. */
	private Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded by name from the launch intent, so the test follows whatever the
		// manifest declares.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(screen, intent);
	}

	@Test
	public void launcherButtonsOpenLoginOrgKeyLoginAndSignUp() throws Exception {
		Activity home = launch();
		assertTrue(home instanceof HomeActivity);
		Class<?>[] screens = { LoginActivity.class, OrgKeyLoginActivity.class, SignUpActivity.class };
		int[] buttons = { R.id.btHomeLogin, R.id.btHomeLoginByKey, R.id.btHomeSignup };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void storedUserIsRestoredAndLandingOpens_logoutShowsHomeAgain() throws Exception {
		BaseActivity home = (BaseActivity) launch();
		// Stores the user as JSON under userinfo, then forgets the in-memory copy, so the next
		// launch can only get the user from preferences.
		home.getSharedInfo().putString("userinfo", JSON.encode(useUser("demo@example.com", "1"))).commit();
		UserLoginfo.clearLoginInfo();

		Activity restarted = launch();
		assertEquals("demo@example.com", UserLoginfo.currentUser().getUser().getEmail());
		assertEquals(VisitorLandingActivity.class.getName(),
				shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
		assertTrue(restarted.isFinishing());

		AccountSettingsActivity settings = start(AccountSettingsActivity.class, null);
		settings.findViewById(R.id.btLogout).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(UserLoginfo.currentUser().getUser());
		// Logout must also remove the stored userinfo; otherwise the next launch would restore the
		// user again.
		assertFalse(settings.getSharedPre().contains("userinfo"));
		// With nothing stored, home stays open instead of finishing.
		assertFalse(launch().isFinishing());
	}
}
