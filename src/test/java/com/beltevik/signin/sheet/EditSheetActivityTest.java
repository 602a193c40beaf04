/*
 * Exercises EditSheetActivity as opened from the sheets list; most tests first create a new
 * account that owns a copy of the seeded visitor sheet. Helpers tap a list row to open the sheet,
 * open a field's EditSISFBActivity through its edit button and return its result. Intents are
 * passed through a Parcel so their extras go through serialization as they would between
 * processes. The tests cover read-only display, relabeling, option changes, deleting a field,
 * saving back to the server, drag-and-drop reordering, which modes show edit controls, and what
 * EditSISFBActivity keeps for each field type.
 */
package com.beltevik.signin.sheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.SISFormBean;
import com.beltevik.signin.common.bean.Sheet;
import com.fenvetix.signinforms.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sheet seen from the sheets list: read-only, or edited by its owner. Rows of sys-visitor's form:
 * 0 First Name, 1 Last Name, 2 Email, 3 Phone, 4 date, 5 time, 6 radios, 7 multiple, 8 photo, 9 signature, 10 info. */
@Config(qualifiers = "w400dp-h2000dp")
public class EditSheetActivityTest extends AppTestBase {

	/**
	 * Set by open, so a test can later send the sheet's result back to the list and read the
	 * sheet_id extra.
	 */
	private SheetsListActivity sheets;
	private Intent opened;

	/** A new account owning a copy of the seeded visitor sheet (its row 2 in the sheets list). */
	private static String ownSheet() throws Exception {
		// Creates the sheet by posting the sys-visitor form's mobile JSON, URL-encoded into a form
		// body, under the name Mine.
		String email = SheetsListTest.newUser();
		SheetsListTest.post("creatSheet", "email=" + email + "&sheet_name=Mine&sheet_data="
				+ URLEncoder.encode((String) server.sheet("sys-visitor").get("mobile"), "UTF-8"));
		return email;
	}

	/** Taps a row of the sheets list, as the user opens a sheet. */
	private EditSheetActivity open(String email, String userType, int row) {
		// Each call reopens the list and replaces sheets and opened, so a test that calls open
		// several times keeps only the last list and intent.
		sheets = SheetsListTest.openList(email, userType, new Intent());
		SheetsListTest.clickItem(sheets, row);
		opened = nextStarted(sheets);
		return start(EditSheetActivity.class, opened);
	}

	/** The intent as the other process gets it (extras serialized). */
	private static Intent crossed(Intent intent) {
		// The intent is written to a Parcel and read back so the receiver works on deserialized
		// extras, as after crossing processes; the position must be reset to 0 before reading.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private static ListView list(Activity a) {
		// Runs pending main-thread work first, so the list has laid out its rows before its
		// children are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.other_drag_list);
	}

	private static String label(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.drag_list_item_text)).getText().toString();
	}

	/** Opens the field's EditSISFBActivity with its edit button. */
	private static EditSISFBActivity editField(EditSheetActivity sheet, int row, int button) {
		list(sheet).getChildAt(row).findViewById(button).performClick();
		Intent intent = shadowOf(sheet).getNextStartedActivity();
		// The edit button must tell EditSISFBActivity, as a string, which row it came from.
		assertEquals(row + "", intent.getStringExtra("position"));
		return start(EditSISFBActivity.class, crossed(intent));
	}

	/** Save in EditSISFBActivity, and the result back to the sheet. */
	private static void saveField(EditSheetActivity sheet, EditSISFBActivity edit) {
		edit.findViewById(R.id.bt_text).performClick();
		// Save must end with result code 1, and the sheet is then handed that same code together
		// with the result intent.
		assertEquals(1, shadowOf(edit).getResultCode());
		shadowOf(sheet).receiveResult(new Intent(sheet, EditSISFBActivity.class), 1, crossed(shadowOf(edit).getResultIntent()));
	}

	@Test
	public void viewingASystemSheetShowsEveryFieldWithItsRowAndRequiredStar() throws Exception {
		// Opening row 4 of the list must draw all eleven fields but show no save button.
		EditSheetActivity sheet = open(ownSheet(), "1", 4);
		ListView list = list(sheet);
		// getChildCount counts only laid-out rows; the 2000dp-tall configuration lets all eleven
		// fit on screen.
		assertEquals(11, list.getChildCount());
		assertNull(sheet.findViewById(R.id.bt_text));
		CharSequence first = ((TextView) list.getChildAt(0).findViewById(R.id.drag_list_item_text)).getText();
		assertEquals("First Name*", first.toString());
		// Characters 10 to 11 are the star after the ten letters of "First Name", and the star
		// must carry an opaque red color span.
		ForegroundColorSpan star = ((Spanned) first).getSpans(10, 11, ForegroundColorSpan.class)[0];
		assertEquals(0xffff0000, star.getForegroundColor());
		assertEquals("Phone Number", label(list, 3));
		assertEquals("name@example.com", ((EditText) list.getChildAt(2).findViewById(R.id.editText1)).getHint());
		// One expected view per row: text inputs, date and time pickers, radios, checkboxes,
		// photo, signature button and a plain info label.
		int[] rowViews = { R.id.editText1, R.id.editText1, R.id.editText1, R.id.editText1, R.id.sf_time_pop_bt,
				R.id.sf_time_pop_bt, R.id.radioGroup1, R.id.sisfb_multiple_checkLL, R.id.imageView_src,
				R.id.imageButton1, R.id.drag_list_item_text };
		for (int i = 0; i < rowViews.length; i++) {
			assertTrue("row " + i, list.getChildAt(i).findViewById(rowViews[i]) != null);
		}
		assertEquals(4, ((RadioGroup) list.getChildAt(6).findViewById(R.id.radioGroup1)).getChildCount());
	}

	@Test
	public void editingRelabelsChangesOptionsDeletesAndSaves() throws Exception {
		EditSheetActivity sheet = open(ownSheet(), "1", 2);

		EditSISFBActivity edit = editField(sheet, 0, R.id.imageView1);
		((EditText) edit.findViewById(R.id.sis_edit_label)).setText("Given Name");
		((EditText) edit.findViewById(R.id.sis_edit_placeholder)).setText("e.g. Ada");
		saveField(sheet, edit);
		assertEquals("Given Name*", label(list(sheet), 0));

		// Rows 0 to 3 use imageView1 as their edit button and the other rows use edit_bt, as the
		// mode test also checks.
		edit = editField(sheet, 6, R.id.edit_bt);
		// Adding an option: the add dialog's view is a text field, and OK appends what was typed,
		// taking the radio field from four options to five.
		edit.findViewById(R.id.add_bt).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("Training");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView options = (ListView) edit.findViewById(R.id.listView_options);
		assertEquals(5, options.getChildCount());
		// Long-pressing the first option and choosing the first menu item removes it, leaving four
		// options.
		options.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		saveField(sheet, edit);

		// Long-pressing row 1's edit button asks whether to delete the field; the negative button
		// confirms, and Email moves up to row 1.
		list(sheet).getChildAt(1).findViewById(R.id.imageView1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Email*", label(list(sheet), 1));

		// Saving must report MESG_0025. The stored form then holds ten fields with the edits, and
		// the options are in the order shown after the first was removed and Training appended.
		assertEquals(MessageUtil.MESG_0025, nextDialogMessage(() -> sheet.findViewById(R.id.bt_text).performClick()));
		SISForm saved = JSON.decode((String) server.sheet(opened.getStringExtra("sheet_id")).get("mobile"), SISForm.class);
		List<SISFormBean> beans = saved.getForm_bean();
		assertEquals(10, beans.size());
		assertEquals("Given Name", beans.get(0).getForm_label());
		assertEquals("e.g. Ada", beans.get(0).getForm_input_placeholder());
		assertEquals("email", beans.get(1).getForm_id());
		assertEquals(Arrays.asList("Delivery", "Interview", "Other", "Training"), beans.get(5).getForm_select_options());
		// Confirming the saved dialog sets RESULT_OK and finishes the sheet. Passing that result
		// to the list makes it reload, and the test waits until row 2 shows the new label.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
		assertTrue(sheet.isFinishing());
		shadowOf(sheets).receiveResult(opened, Activity.RESULT_OK, null);
		waitUntil(() -> ((Sheet) SheetsListTest.list(sheets).getAdapter().getItem(2)).getMobile().contains("Given Name"));
	}

	private static void touch(ListView list, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The coordinates are in the list's own space because the event is dispatched straight to
		// the list.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses row from at (x of its handle, or of its label), lifts over row to. */
	private static void drag(ListView list, int from, int to, int grip) {
		// The grip's rectangle is mapped into list coordinates so the press lands on it; the
		// release keeps the same x and uses the vertical middle of the target row.
		View view = list.getChildAt(from).findViewById(grip);
		Rect r = new Rect();
		view.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(view, r);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		shadowOf(Looper.getMainLooper()).idle();
		View target = list.getChildAt(to);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), target.getTop() + target.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the first four ids are read, which is enough for the reorders under test.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			ids.add(((SISFormBean) list.getAdapter().getItem(i)).getForm_id());
		}
		return ids;
	}

	@Test
	public void aFieldDraggedByItsHandleLandsOnTheRowItIsDroppedOn() throws Exception {
		EditSheetActivity sheet = open(ownSheet(), "1", 2);
		ListView list = list(sheet);
		// Dropping row 0 on row 2 moves it there and shifts the rows between up by one:
		// first_name, last_name, email, phone becomes last_name, email, first_name, phone.
		drag(list, 0, 2, R.id.drag_list_item_image);
		assertEquals(Arrays.asList("last_name", "email", "first_name", "phone"), ids(list));
		drag(list, 3, 0, R.id.drag_list_item_image);
		assertEquals(Arrays.asList("phone", "last_name", "email", "first_name"), ids(list));
		// Pressing on the label instead of the handle must not start a drag, so the order stays
		// the same.
		drag(list, 0, 2, R.id.drag_list_item_text);
		assertEquals(Arrays.asList("phone", "last_name", "email", "first_name"), ids(list));
		assertEquals("First Name*", label(list, 3));
	}

	@Test
	public void onlyEditModeShowsEditButtonsAndHandles() throws Exception {
		String email = ownSheet();
		// an org-key user's own sheet, the same for its owner, the visitors' form
		EditSheetActivity[] modes = { open(email, "0", 2), open(email, "1", 2), SignInFormTest.open("true") };
		// Only mode 1, the email user's own sheet, shows the edit buttons and drag handles; all
		// eleven rows are checked in each mode.
		for (int m = 0; m < modes.length; m++) {
			ListView list = list(modes[m]);
			for (int i = 0; i < 11; i++) {
				View row = list.getChildAt(i);
				View edit = row.findViewById(i < 4 ? R.id.imageView1 : R.id.edit_bt);
				int shown = m == 1 ? View.VISIBLE : View.GONE;
				assertEquals("mode " + m + " row " + i, shown, edit.getVisibility());
				assertEquals("mode " + m + " row " + i, shown, row.findViewById(R.id.drag_list_item_image).getVisibility());
			}
		}
	}

	@Test
	public void editSisfbSavesLabelAndPlaceholderOfTextFieldsLabelOfOthersOptionsOfChoices() {
		// Every field type is given a label, a placeholder and one option, then edited the same
		// way, to see which changes are kept.
		String[] types = { "input_type", "email_type", "phone_type", "id_type", "date_type", "time_type", "info_type",
				"image_type", "signature_type", "single_radios", "multiple_select" };
		for (String type : types) {
			SISFormBean bean = new SISFormBean();
			bean.setForm_type(type);
			bean.setForm_label("Old");
			bean.setForm_input_placeholder("old hint");
			bean.setForm_select_options(new ArrayList<String>(Arrays.asList("A")));
			Intent intent = new Intent().putExtra("position", "4").putExtra("sisfb", bean);
			EditSISFBActivity edit = start(EditSISFBActivity.class, crossed(intent));
			// Text types show the placeholder editor and choice types show the options editor; the
			// remaining types show neither.
			boolean text = type.matches("input_type|email_type|phone_type|id_type");
			boolean choice = type.matches("single_radios|multiple_select");
			assertEquals(type, text ? View.VISIBLE : View.GONE, edit.findViewById(R.id.linearLayout_holder).getVisibility());
			assertEquals(type, choice ? View.VISIBLE : View.GONE, edit.findViewById(R.id.linearLayout_options).getVisibility());
			((EditText) edit.findViewById(R.id.sis_edit_label)).setText("New");
			((EditText) edit.findViewById(R.id.sis_edit_placeholder)).setText("new hint");
			if (choice) {
				edit.findViewById(R.id.add_bt).performClick();
				// Confirming the add dialog without typing appends an empty option, hence the
				// expected "A" followed by an empty string.
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			edit.findViewById(R.id.bt_text).performClick();
			Intent result = crossed(shadowOf(edit).getResultIntent());
			SISFormBean saved = (SISFormBean) result.getSerializableExtra("sisfb");
			assertEquals("4", result.getStringExtra("position"));
			assertEquals(type, "New", saved.getForm_label());
			// The placeholder is saved only for text types; the other types keep the old hint even
			// though the hidden field was edited.
			assertEquals(type, text ? "new hint" : "old hint", saved.getForm_input_placeholder());
			assertArrayEquals(type, choice ? new String[] { "A", "" } : new String[] { "A" },
					saved.getForm_select_options().toArray());
		}
	}
}
