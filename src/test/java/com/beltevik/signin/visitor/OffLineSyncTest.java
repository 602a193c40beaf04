/*
 * Tests of sending sign-ins stored offline. record() builds an OffLineData shaped as the form
 * keeps it, optionally saving a signature PNG to external storage. open() writes the records as a
 * JSON array into shared preferences, then opens the sync screen from the fourth settings entry. A
 * sync uploads a record's saved image before sending the record to offlineSignin. The tests check
 * that full success empties the store and removes the image files, and that a refusal stops the
 * sync and keeps what was not sent.
 */
package com.beltevik.signin.visitor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.beltevik.signin.UiTestBase;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.ImageTools;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.OffLineData;
import com.beltevik.signin.common.bean.OffLineImg;
import com.beltevik.signin.common.bean.SISFormBean2;
import com.fenvetix.signinforms.R;
import com.fenvetix.signinpad.OffLineDataActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.Test;
public class OffLineSyncTest extends UiTestBase {

	/**
	 * Offline images are saved here and named by img_data plus ".png".
	 */
	private static final String DIR = Environment.getExternalStorageDirectory().getPath();

	private static SISFormBean2 field(String id, String type, String label, String value) {
		SISFormBean2 f = new SISFormBean2();
		f.setForm_id(id);
		f.setForm_type(type);
		f.setForm_label(label);
		f.setForm_value(value);
		return f;
	}

	/** A stored sign-in on the visitor sheet as EditSheetActivity keeps it; picture: the saved signature's name or null. */
	private static OffLineData record(String sheet, String first, String picture) {
		OffLineData d = new OffLineData();
		d.setFormList(Arrays.asList(field("first_name", "input_type", "First Name", first),
				field("email", "email_type", "Email", first + "@visit.example.com"),
				field("signature", "signature_type", "Signature", "")));
		List<OffLineImg> imgs = new ArrayList<OffLineImg>();
		if (picture != null) {
			// The 5 x 5 bitmap is saved under the given name, so the sync finds a file for this
			// img_data.
			ImageTools.savePhotoToSDCard(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888), DIR, picture);
			OffLineImg img = new OffLineImg();
			img.setImg_id("signature");
			img.setImg_data(picture);
			imgs.add(img);
		}
		d.setImgList(imgs);
		d.setSheet_rowkey(sheet);
		d.setUser_email("demo@example.com");
		d.setDevice_identifier("pad-1");
		d.setIs_check_out("0");
		d.setSign_time("1700000000000");
		return d;
	}

	/** Stores the records, then opens the screen from the settings list. */
	private static OffLineDataActivity open(OffLineData... records) {
		useUser("demo@example.com", "1");
		AccountSettingsActivity s = start(AccountSettingsActivity.class, new Intent());
		// The records are stored before the sync screen opens, and its label shows their count
		// straight away.
		s.getSharedInfo().putString(Constant.PREFS_OFF_LINE_DATA, JSON.encode(Arrays.asList(records))).commit();
		return start(OffLineDataActivity.class, settingsEntry(s, 3));
	}

	private static Map<String, String> signin(String email) {
		for (Map<String, String> m : server.signins()) {
			// Only offlineSignin entries count, because the server also logs sign-ins from other
			// endpoints.
			if (email.equals(m.get("sign_email")) && m.get("endpoint").equals("offlineSignin")) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void syncSendsEverySigninAndClearsStore() {
		OffLineDataActivity o = open(record("sys-visitor", "ann", "sig-ann"), record("sys-visitor", "bob", null));
		// The label shows the number of stored records in brackets.
		assertTrue(text(o, R.id.textView1).contains("[ 2 ]"));
		o.findViewById(R.id.btSynchrodata).performClick();
		// The button turns disabled once the store is empty, which marks the end of the sync.
		waitUntil(() -> !o.findViewById(R.id.btSynchrodata).isEnabled());
		assertTrue(text(o, R.id.textView1).contains("[ 0 ]"));
		assertEquals("", o.getSharedPre().getString(Constant.PREFS_OFF_LINE_DATA, ""));
		// The saved signature file is deleted once its upload and sign-in have gone through.
		assertFalse(new File(DIR, "sig-ann.png").exists());
		Map<String, Object> ann = JSON.decode(signin("ann@visit.example.com").get("sheet_data"));
		assertTrue(((String) ann.get("signature")).contains("/img/upload"));
		assertEquals("ann", signin("ann@visit.example.com").get("sign_first_name"));
		// bob has no saved image, so his signature stays an empty string.
		assertEquals("", JSON.decode(signin("bob@visit.example.com").get("sheet_data"), Map.class).get("signature"));
	}

	@Test
	public void refusedSigninStopsSyncAndKeepsStore() {
		// With no records, the sync button starts disabled.
		assertFalse(open().findViewById(R.id.btSynchrodata).isEnabled());

		OffLineDataActivity o = open(record("sys-visitor", "cid", "sig-cid"), record("no-such-sheet", "dan", null));
		server.failNext("uploadImage");
		// First try: cid's image upload fails, so nothing is sent.
		assertEquals(MessageUtil.MESG_0010, dialog(o, R.id.btSynchrodata));
		server.failNext("offlineSignin");
		// Second try: the upload works but the sign-in is refused, and the image file is kept for
		// the next try.
		assertEquals(MessageUtil.MESG_0010, dialog(o, R.id.btSynchrodata));
		assertTrue(new File(DIR, "sig-cid.png").exists());
		// cid is accepted with the kept signature and leaves the store; dan is refused
		assertEquals(MessageUtil.MESG_0010, dialog(o, R.id.btSynchrodata));
		assertTrue(JSON.decode(signin("cid@visit.example.com").get("sheet_data"), Map.class).get("signature").toString().contains("/img/upload"));
		// Only dan's record remains, and the button stays enabled for another try.
		assertTrue(text(o, R.id.textView1).contains("[ 1 ]"));
		assertTrue(o.findViewById(R.id.btSynchrodata).isEnabled());
		assertEquals(1, JSON.decode(o.getSharedPre().getString(Constant.PREFS_OFF_LINE_DATA, ""), List.class).size());
	}
}
