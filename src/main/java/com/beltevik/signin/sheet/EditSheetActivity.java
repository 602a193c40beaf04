/*
 * Shows a sheet's form as a list whose adapter is given the form's field list, which save and
 * signIn later read. The mode flags from the intent pick the action bar, turn dragging on and tell
 * the adapter what to hide. Photos come back through onActivityResult into the row ImageIndex
 * names, and are either uploaded at once or kept as files for the sync. Network replies arrive on
 * the handler under message id 1 for save and 2 for sign-in, each closing the progress dialog.
 */
package com.beltevik.signin.sheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.HttpXmlClient;
import com.beltevik.signin.common.ImageIndex;
import com.beltevik.signin.common.ImageTools;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.ResultCode;
import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.OffLineData;
import com.beltevik.signin.common.bean.OffLineImg;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.SISForm2;
import com.beltevik.signin.common.bean.SISFormBean;
import com.beltevik.signin.common.bean.SISFormBean2;
import com.beltevik.signin.sheet.adapter.DragListAdapter;
import com.fenvetix.signinforms.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sheet's form: shown for a look (neither flag: its fields take typing and ticks, but nothing is
 * saved or sent), edited by its owner (isEdit: edit, delete, drag a field by its handle, Save) or
 * filled in by a visitor (isSignIn: Submit signs in, or stores the sign-in for the sync when
 * offline).
 */
public class EditSheetActivity extends BaseActivity {

	/**
	 * Where the camera or the crop writes the photo of the row ImageIndex holds.
	 */
	public Uri imageUri;

	/**
	 * sisForm and sheet_id come from the intent. data is sisForm's own field list, so changing it
	 * changes the form.
	 */
	private SISForm sisForm;
	private String sheet_id;
	private boolean isSignIn;
	private boolean isEdit;
	private List<SISFormBean> data;
	/**
	 * Pictures saved offline during this visit; signIn stores this list with the sign-in.
	 */
	private List<OffLineImg> offlineImages = new ArrayList<OffLineImg>();
	private ListView listView;
	private DragListAdapter adapter;
	/**
	 * Position of the row being dragged, or -1 when no drag is under way.
	 */
	private int dragStart = -1;
	private HttpUtil util = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 answers save and message 2 answers signIn; util holds whichever request
			// was sent last.
			switch (msg.what) {
			case 1: // editForm
			case 2: // signin
				try {
					int code = new JSONObject(util.getData()).getInt("code");
					// A save succeeds only on 199, and the OK button then returns RESULT_OK to the
					// opener and closes the screen. Other save codes show nothing, and sign-in
					// codes other than 199, 301 and 500 likewise only close the dialog.
					if (msg.what == 1 && code == 199) {
						eventDialog(null, MessageUtil.MESG_0025, "OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK);
								finish();
							}
						});
					} else if (msg.what == 2 && code == 199) {
						showAdDialog();
					} else if (msg.what == 2 && code == 301) {
						sampleDialog(null, MessageUtil.MESG_0024);
					} else if (msg.what == 2 && code == 500) {
						sampleDialog("Sorry", MessageUtil.MESG_0010);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;
			default:
				dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sheet);

		Intent intent = getIntent();
		sisForm = (SISForm) intent.getSerializableExtra("sisForm");
		sheet_id = intent.getStringExtra("sheet_id");
		isSignIn = intent.getBooleanExtra("isSignIn", false);
		isEdit = intent.getBooleanExtra("isEdit", false);
		// The sisForm extra must be present, since its field list is read at once.
		data = sisForm.getForm_bean();
		// One fixed file in the app's external cache, reused for every photo.
		imageUri = Uri.fromFile(new File(getExternalCacheDir(), "photo.jpg"));

		if (isSignIn) {
			rightButtonActionBar("Please Sign In", "Submit", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					signIn();
				}
			});
		} else if (isEdit) {
			rightButtonActionBar(sisForm.getForm_name(), "Save", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					save();
				}
			});
		} else {
			sampleActionBar(sisForm.getForm_name());
		}

		adapter = new DragListAdapter(this, data, offlineImages);
		// The adapter gets the mode through these two public fields before the list is attached.
		adapter.isEdit = isEdit;
		adapter.isHidden = isSignIn;
		// the keyboard's Done submits the visitor's form
		adapter.setmActionPerformed(new DragListAdapter.ActionPerformed() {
			@Override
			public void onActionPerformed() {
				if (isSignIn) {
					signIn();
				}
			}
		});
		listView = (ListView) findViewById(R.id.other_drag_list);
		listView.setAdapter(adapter);
		if (isEdit) {
			listView.setOnTouchListener(dragListener);
		}
	}

	/**
	 * A press on a row's handle lifts that row (its place shows empty); lifting the finger over
	 * another row moves it there.
	 */
	private View.OnTouchListener dragListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// pointToPosition gives the adapter position under the finger, or INVALID_POSITION
			// between or below rows.
			int position = listView.pointToPosition(x, y);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (position == AdapterView.INVALID_POSITION) {
					return false;
				}
				// Child views exist only for visible rows, so the adapter position is shifted by
				// the first visible one; with rows 5 to 12 on screen, position 7 is child 2.
				View handle = listView.getChildAt(position - listView.getFirstVisiblePosition())
						.findViewById(R.id.drag_list_item_image);
				Rect rect = new Rect();
				handle.getDrawingRect(rect);
				// The handle's bounds are moved into list coordinates so they can be compared with
				// the touch point.
				listView.offsetDescendantRectToMyCoords(handle, rect);
				// A press off the handle returns false, leaving scrolling and row taps to the
				// list.
				if (!rect.contains(x, y)) {
					return false;
				}
				dragStart = position;
				adapter.setInvisiblePosition(position);
				adapter.notifyDataSetChanged();
				return true;
			}
			// Moves and releases with no drag under way are left to the list.
			if (dragStart == -1) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Only a release over a different valid row swaps. A cancel, or a release on the
				// start row, just ends the drag.
				if (event.getAction() == MotionEvent.ACTION_UP && position != AdapterView.INVALID_POSITION
						&& position != dragStart) {
					adapter.exchange(dragStart, position);
				}
				dragStart = -1;
				adapter.setInvisiblePosition(-1);
				adapter.notifyDataSetChanged();
			}
			// Consuming every event of a drag keeps the list from scrolling under it.
			return true;
		}
	};

	public void toEditSISFB(int position) {
		Intent intent = new Intent(this, EditSISFBActivity.class);
		// The position travels as text and comes back in the result, where onActivityResult parses
		// it to put the edited field back.
		intent.putExtra("position", position + "");
		intent.putExtra("sisfb", data.get(position));
		startActivityForResult(intent, 1);
	}

	public void deleteItem(int position) {
		// Removes the field from data, the list that save and signIn read.
		data.remove(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Matched on the result code alone, whatever the request code was.
		if (resultCode == ResultCode.R_CODE_1) {
			// EditSISFBActivity's Save: the field goes back in its place
			data.set(Integer.parseInt(intent.getStringExtra("position")), (SISFormBean) intent.getSerializableExtra("sisfb"));
			adapter.notifyDataSetChanged();
		} else if ((requestCode == 2 || requestCode == 6) && resultCode == RESULT_OK) {
			// Request codes 2 and 6 both leave the photo at imageUri. A missing or unreadable file
			// gives null, and the result is dropped.
			final Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
			if (bitmap == null) {
				return;
			}
			final SISFormBean sisfb = data.get(ImageIndex.currentIndex().getIndex());
			// The bitmap shows in the row right away, before any upload.
			sisfb.setBitmap(bitmap);
			adapter.notifyDataSetChanged();
			if (Common.isNetworkConnected(this)) {
				// uploaded now: the field's value is the image's url, empty until this picture's
				// upload succeeds; a failed upload is reported
				sisfb.setForm_value("");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = null;
						try {
							JSONObject jsonObject = new JSONObject(HttpXmlClient.postImg(ApiUtil.getUploadImageApi(), bitmap));
							if (jsonObject.getInt("code") == 205) {
								url = jsonObject.getString("data");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final String img_url = url;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A newer photo for the same row replaces the bitmap, so a late
								// reply for an older photo is dropped instead of overwriting the
								// newer photo's URL.
								if (sisfb.getBitmap() == bitmap) {
									if (img_url != null) {
										sisfb.setForm_value(img_url);
									} else {
										sampleDialog(null, MessageUtil.MESG_0010);
									}
								}
							}
						});
					}
				}).start();
			} else {
				// offline: saved for the sync, which uploads it and puts its url in place of the form id
				String img_name = sisfb.getForm_id() + "_" + (new Random().nextInt(1000) + 1);
				// The suffix runs from 1 to 1000. With form id f3 and a draw of 416, the name is
				// f3_417, saved as f3_417.png at the root of external storage.
				ImageTools.savePhotoToSDCard(bitmap, Environment.getExternalStorageDirectory().getPath(), img_name);
				OffLineImg ofi = new OffLineImg();
				ofi.setImg_id(sisfb.getForm_id());
				ofi.setImg_data(img_name);
				offlineImages.add(ofi);
				// Until the sync runs, the field's value is its own form id, which is not empty
				// and so passes the required-field check in signIn.
				sisfb.setForm_value(sisfb.getForm_id());
			}
		}
	}

	public void save() {
		// Each field is copied into a SISFormBean2 so the sent JSON carries no bitmaps. The order
		// follows data, so drags and deletions are saved too.
		List<SISFormBean2> list_sisfb2 = new ArrayList<SISFormBean2>();
		for (SISFormBean sisfb : data) {
			list_sisfb2.add(new SISFormBean2(sisfb));
		}
		SISForm2 sisf2 = new SISForm2();
		sisf2.setForm_name(sisForm.getForm_name());
		sisf2.setForm_bean(list_sisfb2);

		util = new HttpUtil();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
		// The sheet key here is the sheet_id extra, whereas signIn reads it from preferences.
		paramMap.put("sheet_rowkey", sheet_id);
		paramMap.put("sheet_data", JSON.encode(sisf2));
		showProgressDialog();
		util.sendPostRequest(ApiUtil.getEditFormApi(), paramMap, handler, 1);
	}

	public void signIn() {
		// a required field (optional "false") must be filled, except a text to read (info_type)
		for (SISFormBean sisfb : data) {
			// A value of "[]", an empty JSON list, also counts as unfilled, and the first failing
			// field stops the submit.
			if ("false".equalsIgnoreCase(sisfb.getOptional()) && !SISFormType.INFO.equals(sisfb.getForm_type())
					&& (Common.checkStringIsEmpty(sisfb.getForm_value()) || "[]".equals(sisfb.getForm_value()))) {
				sampleDialog(null, MessageUtil.MESG_0022);
				return;
			}
		}
		for (SISFormBean sisfb : data) {
			// Emails are checked only when filled, so an empty optional email passes; a required
			// one was already caught above.
			if (SISFormType.EMAIL_TYPE.equals(sisfb.getForm_type()) && !Common.checkStringIsEmpty(sisfb.getForm_value())
					&& !Common.isEmail(sisfb.getForm_value())) {
				sampleDialog(null, MessageUtil.MESG_003);
				return;
			}
		}

		// sheet_data and the visitor's email and names, as OffLineDataActivity.formatBean builds them
		OffLineData old = new OffLineData();
		List<SISFormBean2> formList = new ArrayList<SISFormBean2>();
		Map<String, String> map = new HashMap<String, String>();
		// sheet_data maps form id to value, so two fields with one id keep only the later value.
		// Several email fields likewise leave the last one as sign_email.
		for (SISFormBean sisfb : data) {
			formList.add(new SISFormBean2(sisfb));
			map.put(sisfb.getForm_id(), sisfb.getForm_value());
			if (sisfb.getForm_type().equals(SISFormType.EMAIL_TYPE)) {
				old.setSign_email(sisfb.getForm_value());
			}
			if (sisfb.getForm_type().equals(SISFormType.INPUT_TYPE)) {
				// Lowercased first, so labels First Name and FIRSTNAME both match.
				String label = sisfb.getForm_label().toLowerCase();
				if (label.equals("first name") || label.equals("firstname")) {
					old.setSign_first_name(sisfb.getForm_value());
				}
				if (label.equals("last name") || label.equals("lastname")) {
					old.setSign_last_name(sisfb.getForm_value());
				}
			}
		}
		old.setSheet_data(JSON.encode(map));
		old.setFormList(formList);
		old.setImgList(offlineImages);
		old.setUser_email(UserLoginfo.currentUser().getUser().getEmail());
		old.setDevice_identifier(getDeviceInfo().getDevice_identifier());
		// The sheet key and check-out flag come from preferences, defaulting to empty and "0" when
		// unset.
		old.setSheet_rowkey(getSharedPre().getString(Constant.PREFS_SHEET_ID, ""));
		old.setIs_check_out(getSharedPre().getString(Constant.PREFS_IS_CHECK_OUT, "0"));
		// Milliseconds since the epoch, as text.
		old.setSign_time(System.currentTimeMillis() + "");

		// Online, the same fields are posted now. Offline, the whole record, form list and
		// pictures included, is kept for the sync.
		if (Common.isNetworkConnected(this)) {
			util = new HttpUtil();
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("email", old.getUser_email());
			paramMap.put("device_identifier", old.getDevice_identifier());
			paramMap.put("sheet_rowkey", old.getSheet_rowkey());
			paramMap.put("sheet_data", old.getSheet_data());
			paramMap.put("sign_email", old.getSign_email());
			paramMap.put("sign_first_name", old.getSign_first_name());
			paramMap.put("sign_last_name", old.getSign_last_name());
			paramMap.put("is_check_out", old.getIs_check_out());
			paramMap.put("sign_time", old.getSign_time());
			showProgressDialog();
			util.sendPostRequest(ApiUtil.getSigninApi(), paramMap, handler, 2);
		} else {
			// appended to the list OffLineDataActivity syncs
			List<Object> list = new ArrayList<Object>();
			String oldjson = getSharedPre().getString(Constant.PREFS_OFF_LINE_DATA, "");
			if (!Common.checkStringIsEmpty(oldjson)) {
				// Earlier records are decoded as generic JSON values and re-encoded with the new
				// one, so the stored list grows by one per offline sign-in.
				list = JSON.decode(oldjson);
			}
			list.add(old);
			getSharedInfo().putString(Constant.PREFS_OFF_LINE_DATA, JSON.encode(list)).commit();
			// Offline, success is shown at once, with no server reply.
			showAdDialog();
		}
	}

	public void showAdDialog() {
		ImageView adIv = new ImageView(this);
		// The user's own ad3 image is preferred and ad3_sys is the fallback; with neither, the
		// dialog shows an empty image view.
		String str_ad3 = UserLoginfo.currentUser().getUser().getAd3();
		if (Common.checkStringIsEmpty(str_ad3)) {
			str_ad3 = UserLoginfo.currentUser().getUser().getAd3_sys();
		}
		if (!Common.checkStringIsEmpty(str_ad3)) {
			Picasso.with(getApplicationContext()).load(str_ad3).into(adIv);
		}

		new AlertDialog.Builder(this).setTitle("Success").setMessage(MessageUtil.MESG_0023)
				.setIcon(android.R.drawable.ic_dialog_info).setView(adIv)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ok closes the form, whether the sign-in was sent or stored.
						finish();
					}
				}).show();
	}
}
