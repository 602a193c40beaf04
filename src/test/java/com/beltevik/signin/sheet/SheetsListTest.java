package com.beltevik.signin.sheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.Sheet;
import com.beltevik.signin.sheet.adapter.SheetsListAdapter;
import com.beltevik.signin.visitor.VisitorLandingActivity;
import com.fenvetix.signinforms.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(qualifiers = "w480dp-h2000dp")
public class SheetsListTest extends AppTestBase {

	/** Setup only: a fresh account (as sign-up makes) with the given own sheets. */
	static String newUser(String... sheets) throws Exception {
		String email = "u" + System.nanoTime() + "@example.com";
		post("registUser", "email=" + email + "&password=pw123456");
		for (String s : sheets)
			post("creatSheet", "email=" + email + "&sheet_name=" + s + "&is_signout=0&sheet_data="
					+ URLEncoder.encode("{\"form_name\":\"" + s + "\",\"form_bean\":[]}", "UTF-8"));
		return email;
	}

	static void post(String api, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes("UTF-8"));
		}
		c.getInputStream().readAllBytes();
	}

	static SheetsListActivity openList(String email, String userType, Intent intent) {
		useUser(email, userType);
		SheetsListActivity a = start(SheetsListActivity.class, intent);
		ListView lv = a.findViewById(R.id.sheets_list);
		waitUntil(() -> lv.getAdapter() != null && !a.isFinishing());
		return a;
	}

	static ListView list(SheetsListActivity a) {
		return a.findViewById(R.id.sheets_list);
	}

	static View row(SheetsListActivity a, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		return list(a).getChildAt(pos - list(a).getFirstVisiblePosition());
	}

	static String title(SheetsListActivity a, int pos) {
		return ((TextView) row(a, pos).findViewById(R.id.itemTitle)).getText().toString();
	}

	static void check(SheetsListActivity a, int pos) {
		row(a, pos).findViewById(R.id.sheets_list_checkBox).performClick();
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void clickItem(SheetsListActivity a, int pos) {
		list(a).performItemClick(row(a, pos), pos, pos);
	}

	@Test
	public void listShowsOwnAndSystemSheetsAndRefreshReloads() throws Exception {
		String email = newUser("Mine");
		SheetsListActivity a = openList(email, "1", new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertEquals("Create New Sheet", title(a, 0));
		assertEquals("SHEETS CREATED BY YOU", title(a, 1));
		assertEquals("Mine", title(a, 2));
		assertEquals("SYSTEM DEFAULT SHEETS", title(a, 3));
		assertEquals("Visitor Sign In", title(a, 4));
		assertEquals("Guest List", title(a, 5));
		TextView excel = row(a, 5).findViewById(R.id.itemTitle);
		assertEquals(a.getResources().getColor(R.color.sis_excel_green), excel.getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_next).getVisibility());

		post("creatSheet", "email=" + email + "&sheet_name=Second&is_signout=0&sheet_data="
				+ URLEncoder.encode("{\"form_bean\":[]}", "UTF-8"));
		a.getActionBar().getCustomView().findViewById(R.id.bt_refreash).performClick();
		waitUntil(() -> "Second".equals(title(a, 3)));

		// the user's first own sheet (row 2) opens editable; a system sheet read-only
		clickItem(a, 2);
		Intent edit = nextStarted(a);
		assertEquals(EditSheetActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isEdit", false));
		clickItem(a, 5);
		assertFalse(nextStarted(a).getBooleanExtra("isEdit", true));
	}
}
