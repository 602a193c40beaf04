package com.beltevik.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.UserInfo;

import java.util.function.BooleanSupplier;

import net.arnx.jsonic.JSON;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SigninServer;

/**
 * Starts the server replacement once and points the app at it; helpers to wait for replies and
 * read dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static SigninServer server;

	static {
		server = SigninServer.start(0);
		System.setProperty("signin.host", server.baseUrl());
	}

	@Before
	public void forgetUser() {
		UserLoginfo.clearLoginInfo();
	}

	/** Runs the main looper until the condition holds (HttpUtil replies arrive from a worker thread). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out waiting");
	}

	/** Waits for a dialog, other than the one showing now and the progress dialog, and returns its message. */
	protected static String nextDialogMessage(Runnable action) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits for the activity to start another screen and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Puts a user in memory as a login does; userType "1" is an email login, "0" an org-key one. */
	protected static UserInfo useUser(String email, String userType) {
		UserInfo user = JSON.decode(JSON.encode(server.user(email)), UserInfo.class);
		user.setUserType(userType);
		UserLoginfo.currentUser().setUser(user);
		return user;
	}
}
