package com.beltevik.signin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevik.signin.main.HomeActivity;
import com.beltevik.signin.visitor.AccountSettingsActivity;
import com.fenvetix.signinforms.R;

/** Typing, clicking, and reaching a screen as the app does: from the home screen or the settings list. */
public abstract class UiTestBase extends AppTestBase {

	protected static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and returns the message of the next dialog that is not the progress dialog. */
	protected static String dialog(Activity a, int id) {
		return nextDialogMessage(() -> a.findViewById(id).performClick());
	}

	protected static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	protected static <T extends Activity> T fromHome(int button, Class<T> screen) {
		HomeActivity home = start(HomeActivity.class, new Intent());
		home.findViewById(button).performClick();
		return start(screen, nextStarted(home));
	}

	protected static Intent settingsEntry(AccountSettingsActivity settings, int position) {
		((ListView) settings.findViewById(R.id.listView1)).performItemClick(null, position, position);
		return nextStarted(settings);
	}

	protected static <T extends Activity> T fromSettings(int position, Class<T> screen) {
		return start(screen, settingsEntry(start(AccountSettingsActivity.class, new Intent()), position));
	}
}
