/*
 * Robolectric tests of the sheets list screen against the test server from AppTestBase. Each test
 * seeds an account over HTTP with newUser and post, then opens the list with openList, which waits
 * for the adapter before any row is read. Rows are addressed by adapter position. row() idles the
 * main looper so pending layout and replies are applied, then converts the position to a child
 * index. The list runs in a fixed order: create row, own-sheets header, own sheets, system header,
 * system sheets. So positions shift when own sheets are added or deleted, and several tests rely
 * on that.
 */
package com.beltevik.signin.sheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.Sheet;
import com.beltevik.signin.sheet.adapter.SheetsListAdapter;
import com.beltevik.signin.visitor.VisitorLandingActivity;
import com.fenvetix.signinforms.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(qualifiers = "w480dp-h2000dp")
public class SheetsListTest extends AppTestBase {

	/** Setup only: a fresh account (as sign-up makes) with the given own sheets. */
	static String newUser(String... sheets) throws Exception {
		// System.nanoTime in the address gives a distinct account on each call, so tests sharing
		// the server do not see each other's sheets.
		String email = "u" + System.nanoTime() + "@example.com";
		// Registration has to come first, because each creatSheet names the account by this email.
		post("registUser", "email=" + email + "&password=pw123456");
		// Sheet names go into the body unencoded, so callers pass plain words; only sheet_data,
		// whose JSON holds quotes and braces, is URL-encoded. With no arguments the account has no
		// own sheets.
		for (String s : sheets)
			post("creatSheet", "email=" + email + "&sheet_name=" + s + "&is_signout=0&sheet_data="
					+ URLEncoder.encode("{\"form_name\":\"" + s + "\",\"form_bean\":[]}", "UTF-8"));
		return email;
	}

	static void post(String api, String body) throws Exception {
		// The api name is appended straight to the base URL, so that URL is expected to end with a
		// slash.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + api).openConnection();
		// setDoOutput makes the connection send the body as a POST.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes("UTF-8"));
		}
		// Reading the whole response waits for the server to finish. HttpURLConnection throws on
		// an error status, so a failed setup step fails the test here rather than in a later
		// assertion.
		c.getInputStream().readAllBytes();
	}

	static SheetsListActivity openList(String email, String userType, Intent intent) {
		// The user is installed before start, so the activity loads sheets for this account from
		// creation onward.
		useUser(email, userType);
		SheetsListActivity a = start(SheetsListActivity.class, intent);
		ListView lv = a.findViewById(R.id.sheets_list);
		// Waiting for an adapter while the activity is still running keeps callers from reading
		// rows before the list exists.
		waitUntil(() -> lv.getAdapter() != null && !a.isFinishing());
		return a;
	}

	static ListView list(SheetsListActivity a) {
		return a.findViewById(R.id.sheets_list);
	}

	static View row(SheetsListActivity a, int pos) {
		// Idling runs posted layout passes, so the children match the adapter's current data.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts visible children only, so the first visible position is subtracted;
		// for example, position 5 with nothing scrolled gives child 5. The tall screen qualifier
		// keeps every row laid out.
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
		// Yields null when no dialog exists or the latest one was dismissed, which lets callers
		// poll until a given message shows.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void clickItem(SheetsListActivity a, int pos) {
		// Passes the row view with position and id both set to pos, as a tap on the list does.
		list(a).performItemClick(row(a, pos), pos, pos);
	}

	@Test
	public void listShowsOwnAndSystemSheetsAndRefreshReloads() throws Exception {
		String email = newUser("Mine");
		SheetsListActivity a = openList(email, "1", new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// With one own sheet, "Mine" sits at row 2 and the system header at row 3, between the
		// create row and the system sheets.
		assertEquals("Create New Sheet", title(a, 0));
		assertEquals("SHEETS CREATED BY YOU", title(a, 1));
		assertEquals("Mine", title(a, 2));
		assertEquals("SYSTEM DEFAULT SHEETS", title(a, 3));
		assertEquals("Visitor Sign In", title(a, 4));
		assertEquals("Guest List", title(a, 5));
		// The Guest List row is expected in the excel green text colour.
		TextView excel = row(a, 5).findViewById(R.id.itemTitle);
		assertEquals(a.getResources().getColor(R.color.sis_excel_green), excel.getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_next).getVisibility());

		// This sheet is added only on the server, so the open list shows it only after the refresh
		// button reloads.
		post("creatSheet", "email=" + email + "&sheet_name=Second&is_signout=0&sheet_data="
				+ URLEncoder.encode("{\"form_bean\":[]}", "UTF-8"));
		a.getActionBar().getCustomView().findViewById(R.id.bt_refreash).performClick();
		// "Second" appearing at row 3 shows the reload happened: the new own sheet pushed the
		// system header down one row.
		waitUntil(() -> "Second".equals(title(a, 3)));

		// the user's first own sheet (row 2) opens editable; a system sheet read-only
		clickItem(a, 2);
		Intent edit = nextStarted(a);
		assertEquals(EditSheetActivity.class.getName(), edit.getComponent().getClassName());
		// The default of false makes the assertion fail if the extra is absent.
		assertTrue(edit.getBooleanExtra("isEdit", false));
		clickItem(a, 5);
		// The default of true means read-only must be stated explicitly in the intent.
		assertFalse(nextStarted(a).getBooleanExtra("isEdit", true));
	}

	@Test
	public void checkingABoxChoosesTheVisitorsSheet() throws Exception {
		String email = newUser("Mine");
		SheetsListActivity a = openList(email, "1", new Intent());
		View next = a.findViewById(R.id.bt_next);
		// With nothing chosen, Next only shows the choose-a-sheet message.
		assertEquals(MessageUtil.MESG_0026, nextDialogMessage(next::performClick));

		SheetsListAdapter ad = (SheetsListAdapter) list(a).getAdapter();
		// For an account with one own sheet, positions 2 and 4 are that sheet and the first system
		// sheet.
		Sheet mine = (Sheet) ad.getItem(2), visitor = (Sheet) ad.getItem(4);
		check(a, 2);
		// The choice reaches the server asynchronously, so the test polls the user record rather
		// than asserting at once.
		waitUntil(() -> mine.getRowkey().equals(server.user(email).get("selected_sheet")));
		check(a, 4);
		waitUntil(() -> "sys-visitor".equals(server.user(email).get("selected_sheet")));
		// Checking row 4 unchecks row 2: only one sheet is chosen at a time, mirrored in
		// checkedMap and selectedData.
		assertFalse(((CheckBox) row(a, 2).findViewById(R.id.sheets_list_checkBox)).isChecked());
		assertTrue(((CheckBox) row(a, 4).findViewById(R.id.sheets_list_checkBox)).isChecked());
		assertFalse(ad.checkedMap.get(2));
		assertTrue(ad.checkedMap.get(4));
		assertEquals(java.util.List.of(visitor), ad.selectedData);
		// The chosen id and its sign-out flag are also kept in shared preferences under sheetid
		// and ischeckout.
		assertEquals("sys-visitor", a.getSharedPre().getString("sheetid", ""));
		assertEquals("1", a.getSharedPre().getString("ischeckout", ""));

		next.performClick();
		assertEquals(VisitorLandingActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		// opened from the account settings: no Next
		SheetsListActivity s = openList(email, "1", new Intent().putExtra("hidenNextbt", true));
		assertEquals(View.GONE, s.findViewById(R.id.bt_next).getVisibility());
	}

	@Test
	public void afterAFailedLoadNextAndKeysAskForASheet() {
		useUser("demo@example.com", "1");
		// The first getUserSheet call fails, so the list has no sheets to offer.
		server.failNext("getUserSheet");
		SheetsListActivity a = start(SheetsListActivity.class, new Intent());
		// Polls until the latest dialog has closed, after which the failed load has been handled.
		waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(MessageUtil.MESG_0026, nextDialogMessage(a.findViewById(R.id.bt_next)::performClick));
		// Back, even with a null event, also asks for a sheet instead of leaving the screen.
		assertEquals(MessageUtil.MESG_0026, nextDialogMessage(() -> a.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
	}

	static void delete(SheetsListActivity a, int pos) {
		// The long press opens the context menu, and its first item is taken as delete.
		row(a, pos).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void deletingSheetsFromTheContextMenu() throws Exception {
		String email = newUser("Mine", "Mine2");
		SheetsListActivity a = openList(email, "1", new Intent());
		String mine = ((Sheet) list(a).getAdapter().getItem(2)).getRowkey();
		for (int pos : new int[] { 5, 6 }) { // system rows are refused on the device
			delete(a, pos);
			// Each refusal shows MESG_0031; the dialog is dismissed so the next poll sees only the
			// next refusal.
			waitUntil(() -> MessageUtil.MESG_0031.equals(message()));
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// The count is unchanged at ten, so neither refusal removed a row.
		assertEquals(10, list(a).getAdapter().getCount());

		// For a user of type "0", deleting an own sheet gives MESG_0032, and the sheet stays on
		// the server.
		SheetsListActivity org = openList(email, "0", new Intent());
		delete(org, 2);
		assertEquals(MessageUtil.MESG_0032, message());
		assertNotNull(server.sheet(mine));

		// The first list was opened as a type "1" user, so that user is restored before using it
		// again.
		useUser(email, "1");
		// Row 6 is Guest List (sys-excel). Choosing it before the delete shows the check mark
		// follows the sheet, not the position.
		check(a, 6);
		waitUntil(() -> "sys-excel".equals(server.user(email).get("selected_sheet")));
		delete(a, 2);
		// With Mine gone only Mine2 remains, so the system header moves from row 4 to row 3.
		waitUntil(() -> server.sheet(mine) == null && "SYSTEM DEFAULT SHEETS".equals(title(a, 3)));
		// the box stays on the chosen sheet, now one row up
		assertTrue(((CheckBox) row(a, 5).findViewById(R.id.sheets_list_checkBox)).isChecked());
		assertEquals("Guest List", title(a, 5));
		assertFalse(((CheckBox) row(a, 6).findViewById(R.id.sheets_list_checkBox)).isChecked());

		// with no own sheets left, the first system sheet below opens read-only
		delete(a, 2);
		// Deleting Mine2 leaves no own sheets, so the system header moves up to row 2.
		waitUntil(() -> "SYSTEM DEFAULT SHEETS".equals(title(a, 2)));
		clickItem(a, 3);
		assertFalse(nextStarted(a).getBooleanExtra("isEdit", true));
	}

	static void toggle(ListView lv, int pos, int id) {
		// Uses the raw child index with no scroll offset, which relies on every row being on
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		lv.getChildAt(pos).findViewById(id).performClick();
	}

	@Test
	public void creatingASheetFromTheList() throws Exception {
		String email = newUser();
		SheetsListActivity a = openList(email, "1", new Intent());
		clickItem(a, 0);
		// The intent the list launched is used to start the create screen here, which the test
		// does itself.
		CreateNewSheetActivity c = start(CreateNewSheetActivity.class, nextStarted(a));
		View next = c.findViewById(R.id.bt_next);
		// Next with no field chosen is refused with MESG_0021.
		assertEquals(MessageUtil.MESG_0021, nextDialogMessage(next::performClick));
		ListView lv = c.findViewById(R.id.listView1);
		toggle(lv, 8, R.id.toggleButton1); // Sign Out
		toggle(lv, 0, R.id.toggleButton1); // First Name
		// Sign Out with only First Name on is still refused; switching Email on lets Next through.
		assertEquals(MessageUtil.MESG_0029, nextDialogMessage(next::performClick));
		toggle(lv, 2, R.id.toggleButton1); // Email
		// The second toggle on the Email row marks that field optional.
		toggle(lv, 2, R.id.toggleButton2); // optional
		next.performClick();
		CreateNewSheet2Activity c2 = start(CreateNewSheet2Activity.class, nextStarted(c));
		View done = c2.findViewById(R.id.bt_done);
		// Done with an empty form name is refused with MESG_0028.
		assertEquals(MessageUtil.MESG_0028, nextDialogMessage(done::performClick));
		((EditText) c2.findViewById(R.id.et_form_name)).setText("Front Door");
		done.performClick();
		// Saving is asynchronous, so the test polls for MESG_0027 and then confirms it.
		waitUntil(() -> MessageUtil.MESG_0027.equals(message()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The intent the second create screen launched reopens the list, as after a real save.
		SheetsListActivity back = openList(email, "1", nextStarted(c2));
		assertEquals("Front Door", title(back, 2));
		Sheet made = (Sheet) list(back).getAdapter().getItem(2);
		// Sign Out was switched on, so the sheet carries is_check_out "1" both in the list and on
		// the server.
		assertEquals("1", made.getIs_check_out());
		Map<String, Object> onServer = server.sheet(made.getRowkey());
		assertEquals("1", onServer.get("is_check_out"));
		SISForm form = JSON.decode(made.getMobile(), SISForm.class);
		assertEquals("Front Door", form.getForm_name());
		// Only the two chosen fields are in form_bean, in list order; Sign Out appears as the
		// sheet's is_check_out flag instead.
		assertEquals(2, form.getForm_bean().size());
		assertEquals("First Name", form.getForm_bean().get(0).getForm_label());
		assertEquals("false", form.getForm_bean().get(0).getOptional());
		assertEquals("email_type", form.getForm_bean().get(1).getForm_type());
		assertEquals("true", form.getForm_bean().get(1).getOptional());
		assertEquals(made.getMobile(), onServer.get("mobile"));
	}
}
