/*
 * Robolectric tests of a visitor filling the seeded visitor sheet in EditSheetActivity. open()
 * reaches the form as a visitor would: it sets the chosen sheet in preferences, opens the landing,
 * presses Sign In, and starts the form with the intent the landing produced. filled() then drives
 * every field type row by row. Rows and beans are read through list(), which idles the main looper
 * first so they reflect the latest clicks and server replies. The tests cover the online
 * submission, the offline store in shared preferences, failed image uploads, option text below API
 * 17, and the validation messages.
 */
package com.beltevik.signin.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.beltevik.signin.AppTestBase;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.OffLineData;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.SISFormBean;
import com.beltevik.signin.common.bean.SISFormBean2;
import com.beltevik.signin.visitor.VisitorLandingActivity;
import com.fenvetix.signinforms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A visitor signs in on the seeded visitor sheet (every kind of field; rows as in EditSheetActivityTest). */
@Config(qualifiers = "w400dp-h2000dp")
public class SignInFormTest extends AppTestBase {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The landing's Sign In on the seeded visitor sheet (chosen in the list, sign-out by name and email). */
	static EditSheetActivity open(String areasOptional) {
		useUser("demo@example.com", "1");
		// The landing reads the chosen sheet and its sign-out flag from these keys; commit writes
		// them before the landing starts.
		prefs().edit().putString("sheetid", "sys-visitor").putString("ischeckout", "1").commit();
		VisitorLandingActivity landing = start(VisitorLandingActivity.class, null);
		// Waits until the landing has stored userinfo from its user refresh, so Sign In is pressed
		// with the user loaded.
		waitUntil(() -> landing.getSharedPre().contains("userinfo"));
		landing.findViewById(R.id.signin_button_1).performClick();
		Intent intent = nextStarted(landing);
		((SISForm) intent.getSerializableExtra("sisForm")).getForm_bean().get(7).setOptional(areasOptional);
		return start(EditSheetActivity.class, intent);
	}

	private static ListView list(Activity a) {
		// Idling first applies pending layout and posted replies, so each read through this helper
		// sees the current rows.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.other_drag_list);
	}

	private static EditText text(Activity a, int row) {
		// The row is used as a child index, which holds because the tall screen qualifier keeps
		// every row laid out.
		return (EditText) list(a).getChildAt(row).findViewById(R.id.editText1);
	}

	private static void ok(DialogInterface dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String submit(Activity a) {
		return nextDialogMessage(() -> a.findViewById(R.id.bt_text).performClick());
	}

	/** Fills every kind of field as a visitor does. */
	private static EditSheetActivity filled(String email) throws Exception {
		EditSheetActivity sheet = open("true");
		text(sheet, 0).setText("Ada");
		text(sheet, 1).setText("Lovelace");
		text(sheet, 2).setText(email);
		text(sheet, 3).setText("555 0100");
		list(sheet).getChildAt(4).findViewById(R.id.sf_time_pop_bt).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March; the form stores it as
		// "03/5/2024", with the day unpadded.
		date.updateDate(2024, 2, 5);
		ok(date, DialogInterface.BUTTON_POSITIVE);
		list(sheet).getChildAt(5).findViewById(R.id.sf_time_pop_bt).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The form stores this as "9:5", with hours and minutes unpadded.
		time.updateTime(9, 5);
		ok(time, DialogInterface.BUTTON_POSITIVE);
		((RadioGroup) list(sheet).getChildAt(6).findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
		ViewGroup areas = (ViewGroup) list(sheet).getChildAt(7).findViewById(R.id.sisfb_multiple_checkLL);
		// Options 0 and 2 are ticked, stored as ["Lobby","Warehouse"].
		areas.getChildAt(0).performClick();
		areas.getChildAt(2).performClick();

		photo(sheet);
		sign(sheet, 9);
		// A last idle applies the replies and redraws posted by the photo and signature steps
		// before the caller reads the form.
		list(sheet);
		return sheet;
	}

	private static void photo(EditSheetActivity sheet) throws Exception {
		list(sheet).getChildAt(8).findViewById(R.id.select_image_bt).performClick();
		// The first item of the chooser opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(sheet).getNextStartedActivity();
		// The camera is asked to write into the activity's imageUri, so the test writes the
		// picture file there itself.
		assertEquals(sheet.imageUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (FileOutputStream out = new FileOutputStream(sheet.imageUri.getPath())) {
			// An 8 x 8 PNG is written to that path before the result arrives, so the activity
			// finds a readable picture.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering RESULT_OK makes the activity read the file and upload it.
		shadowOf(sheet).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static void sign(Activity a, int row) {
		list(a).getChildAt(row).findViewById(R.id.select_image_bt).performClick();
		// Pressing tablet_ok in the signature dialog saves the drawing for that row.
		ShadowDialog.getLatestDialog().findViewById(R.id.tablet_ok).performClick();
	}

	private static SISFormBean bean(Activity a, int row) {
		return (SISFormBean) list(a).getAdapter().getItem(row);
	}

	@Test
	public void onlineEveryKindOfFieldReachesTheServer() throws Exception {
		String email = "ada" + System.nanoTime() + "@example.com";
		EditSheetActivity sheet = filled(email);
		// The photo's bitmap is kept on the bean for display while its upload runs.
		assertTrue(bean(sheet, 8).getBitmap() != null);
		// The photo and signature rows get their values only after their uploads answer, so the
		// test polls.
		waitUntil(() -> !bean(sheet, 8).getForm_value().isEmpty() && !bean(sheet, 9).getForm_value().isEmpty());
		assertEquals(MessageUtil.MESG_0023, submit(sheet));

		// The server keeps sign-ins from every test, so the unique email picks this one.
		Map<String, String> signin = server.signins().stream().filter(m -> email.equals(m.get("sign_email")))
				.findFirst().get();
		assertEquals("signin", signin.get("endpoint"));
		assertEquals("demo@example.com", signin.get("email"));
		assertEquals("sys-visitor", signin.get("sheet_rowkey"));
		assertEquals("Ada", signin.get("sign_first_name"));
		assertEquals("Lovelace", signin.get("sign_last_name"));
		assertEquals("1", signin.get("is_check_out"));
		JSONObject data = new JSONObject(signin.get("sheet_data"));
		assertEquals("555 0100", data.getString("phone"));
		assertEquals("03/5/2024", data.getString("visit_date"));
		assertEquals("9:5", data.getString("arrival_time"));
		assertEquals("Delivery", data.getString("purpose"));
		assertEquals("[\"Lobby\",\"Warehouse\"]", data.getString("areas"));
		// Uploaded images are served under /img/upload beside the API's path, so both image fields
		// must hold URLs there.
		String images = server.baseUrl().replace("/Signin/mobile/", "/img/upload");
		assertTrue(data.getString("photo").startsWith(images));
		assertTrue(data.getString("signature").startsWith(images));

		// The negative button on the result dialog closes the form.
		ok(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void offlineTheSignInIsStoredForTheSync() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the submission is kept on the device instead of being sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		String email = "off" + System.nanoTime() + "@example.com";
		EditSheetActivity sheet = filled(email);
		assertEquals(MessageUtil.MESG_0023, submit(sheet));
		assertFalse(server.signins().stream().anyMatch(m -> email.equals(m.get("sign_email"))));

		// The store is a JSON array of records, with the newest last.
		List<Object> stored = JSON.decode(prefs().getString(Constant.PREFS_OFF_LINE_DATA, ""));
		// Re-encoding the generic map and decoding it as OffLineData gives typed access to the
		// stored record.
		OffLineData d = JSON.decode(JSON.encode(stored.get(stored.size() - 1)), OffLineData.class);
		assertEquals("sys-visitor", d.getSheet_rowkey());
		assertEquals("demo@example.com", d.getUser_email());
		assertEquals(sheet.getDeviceInfo().getDevice_identifier(), d.getDevice_identifier());
		assertEquals("1", d.getIs_check_out());
		assertTrue(Long.parseLong(d.getSign_time()) > 0);
		List<SISFormBean2> form = d.getFormList();
		// All 11 rows are kept, filled or not.
		assertEquals(11, form.size());
		assertEquals(email, form.get(2).getForm_value());
		assertEquals("03/5/2024", form.get(4).getForm_value());
		// Offline, the image rows hold "photo" and "signature" instead of URLs. imgList pairs each
		// image row's form id with the name of a PNG saved in external storage.
		assertEquals("photo", form.get(8).getForm_value());
		assertEquals("signature", form.get(9).getForm_value());
		assertEquals(2, d.getImgList().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(form.get(8 + i).getForm_id(), d.getImgList().get(i).getImg_id());
			assertTrue(new File(Environment.getExternalStorageDirectory(), d.getImgList().get(i).getImg_data() + ".png").exists());
		}
	}

	@Test
	public void failedUploadsAreReported_eachSignatureGoesToItsOwnRow() throws Exception {
		EditSheetActivity sheet = open("true");
		// The photo upload fails, which is reported with MESG_0010.
		server.failNext("uploadImage");
		photo(sheet);
		waitUntil(() -> MessageUtil.MESG_0010.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Turning row 10 into a second signature field checks that a signature lands only on the
		// row it was drawn for.
		bean(sheet, 10).setForm_type("signature_type"); // a second signature field, below the first
		((BaseAdapter) list(sheet).getAdapter()).notifyDataSetChanged();
		server.failNext("uploadImage");
		// The first signature upload is failed as well and reported the same way.
		assertEquals(MessageUtil.MESG_0010, nextDialogMessage(() -> sign(sheet, 9)));
		// The retry succeeds and fills row 9, while row 10 stays empty.
		sign(sheet, 9);
		waitUntil(() -> !bean(sheet, 9).getForm_value().isEmpty());
		assertEquals("", bean(sheet, 10).getForm_value());
	}

	@Test
	public void belowApi17TheChosenOptionsAreStoredWithoutTheLabelsPadding() {
		String sdk = Build.VERSION.SDK;
		// The old string field SDK is swapped for "16" and restored in finally, so later tests see
		// the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "16");
		try {
			EditSheetActivity sheet = open("true");
			((RadioGroup) list(sheet).getChildAt(6).findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
			((ViewGroup) list(sheet).getChildAt(7).findViewById(R.id.sisfb_multiple_checkLL)).getChildAt(0).performClick();
			// At SDK 16 the stored values are the bare labels, with no padding.
			assertEquals("Delivery", bean(sheet, 6).getForm_value());
			assertEquals("[\"Lobby\"]", bean(sheet, 7).getForm_value());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}
	}

	@Test
	public void submitRefusesBlankRequiredAndBadEmail_thenReportsTheServersAnswer() {
		EditSheetActivity sheet = open("false");
		assertEquals(MessageUtil.MESG_0022,
				nextDialogMessage(() -> text(sheet, 0).onEditorAction(EditorInfo.IME_ACTION_DONE)));
		text(sheet, 0).setText("Ada");
		text(sheet, 1).setText("Byron");
		text(sheet, 2).setText("ada@");
		ViewGroup areas = (ViewGroup) list(sheet).getChildAt(7).findViewById(R.id.sisfb_multiple_checkLL);
		areas.getChildAt(0).performClick();
		// A second click unticks the box, leaving "[]". With the areas field required here, that
		// still counts as blank.
		areas.getChildAt(0).performClick();
		assertEquals("[]", bean(sheet, 7).getForm_value());
		assertEquals(MessageUtil.MESG_0022, submit(sheet));
		areas.getChildAt(0).performClick();
		// With an area ticked, the bad email "ada@" is refused with MESG_003.
		assertEquals(MessageUtil.MESG_003, submit(sheet));

		text(sheet, 2).setText("byron" + System.nanoTime() + "@example.com");
		assertEquals(MessageUtil.MESG_0023, submit(sheet));
		// Submitting the same visitor again is answered with MESG_0024.
		assertEquals(MessageUtil.MESG_0024, submit(sheet));
		// Pointing sheetid at a sheet the server does not have makes the submission fail with
		// MESG_0010.
		prefs().edit().putString("sheetid", "no-such-sheet").commit();
		assertEquals(MessageUtil.MESG_0010, submit(sheet));
	}
}
