/*
 * Signs a visitor in by ID, and adds a drawn signature when the form passed in the intent has a
 * signature field. initData scans the form beans to set hasSignature and the signature field id.
 * initView then either hides the signature area or wires up the drawing pad, whose bitmap is
 * uploaded in the background so its URL can go with the request. Next runs checkSignIn and then
 * posts the email, sheet key, ID, signature pair and check-out flag. handler_signin maps the reply
 * code to a dialog, and on 199 shows a success dialog with an advert image that finishes the
 * activity.
 */
package com.fenvetix.signinpad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.HttpXmlClient;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.SISFormBean;
import com.beltevik.signin.common.bean.Sheet;
import com.beltevik.signin.sheet.view.DialogListener;
import com.beltevik.signin.sheet.view.WritePadDialog;
import com.fenvetix.signinforms.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class lets a visitor sign in with an ID, plus a signature when the
 * form asks for one. (sign in)
 */
public class SigninIDActivity extends BaseActivity {

	private Sheet currentSheet;
	private SISForm sisform;
	private boolean hasSignature;
	/**
	 * Form id of the signature field; when several beans are signatures, the loop in initData
	 * leaves the last one here.
	 */
	private String signature_id = "";
	/**
	 * Stays empty until the upload of the latest drawing returns code 205; checkSignIn needs it
	 * non-empty whenever hasSignature is true.
	 */
	private String signature_url = "";
	/**
	 * The most recent drawing; upload callbacks compare their own bitmap against it by reference
	 * to tell whether they are stale.
	 */
	private Bitmap signature_bitmap;
	private EditText tv_id;
	private HttpUtil util = null;

	/**
	 * Receives every bean of the form in its original order, signature fields included.
	 */
	List<SISFormBean> data = new ArrayList<SISFormBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signin_id);
		sampleActionBar("Please Sign In");

		initData();
		initView();
	}

	public void initData() {
		hasSignature = false;
		Intent intent = getIntent();
		// The sisForm extra must be present, since its bean list is iterated below without a null
		// check.
		sisform = (SISForm) intent.getSerializableExtra("sisForm");
		currentSheet = (Sheet) intent.getSerializableExtra("currentSheet");

		data = new ArrayList<SISFormBean>();

		for (SISFormBean sb : sisform.getForm_bean()) {
			if (sb.getForm_type().equals(SISFormType.SIGNATURE)) {
				hasSignature = true;
				signature_id = sb.getForm_id();
			}
			data.add(sb);
		}

	}

	public void initView() {

		tv_id = (EditText) findViewById(R.id.editText1);

		if (!hasSignature) {
			findViewById(R.id.relativeLayout3).setVisibility(View.GONE);
		} else {

			Button bt_select_image = (Button) findViewById(R.id.select_image_bt);
			final ImageView ivg = (ImageView) findViewById(R.id.imageButton1);

			bt_select_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					WritePadDialog writeTabletDialog = new WritePadDialog(
							SigninIDActivity.this, new DialogListener() {
								public void refreshActivity(Object object) {

									ivg.setImageBitmap((Bitmap) object);

									final Bitmap tep_bitmap = (Bitmap) object;
									signature_bitmap = tep_bitmap;
									// Clearing the old URL here keeps a URL from an earlier
									// drawing from being sent with this new one.
									signature_url = "";

									// The signature is uploaded in the background, and
									// signature_url is set on the main thread only on code 205
									// and only for the latest drawing. Until then checkSignIn
									// rejects Next, so tapping it before the upload returns
									// shows the fill-in message. A failed upload shows a
									// server error.
									new Thread(new Runnable() {
										@Override
										public void run() {

											String str_json = HttpXmlClient
													.postImg(
															ApiUtil.getUploadImageApi(),
															tep_bitmap);
											// Remains null on any code other than 205 or on an
											// unparsable body, and the UI step below reports that
											// as a server error.
											String img_url = null;
											try {
												JSONObject jsonObject = new JSONObject(
														str_json);
												int code = jsonObject
														.getInt("code");
												if (code == 205) {
													img_url = jsonObject
															.getString("data");

													System.out
															.println("img_url = "
																	+ img_url);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											final String url = img_url;
											runOnUiThread(new Runnable() {
												public void run() {
													// If the visitor drew again while this upload ran,
													// signature_bitmap now points to the newer bitmap,
													// so this reply is dropped.
													if (tep_bitmap != signature_bitmap) {
														return;
													}
													if (url != null) {
														signature_url = url;
													} else {
														sampleDialog(null, MessageUtil.MESG_0010);
													}
												}
											});

										}
									}).start();
								}
							});
					writeTabletDialog.show();

				}
			});
		}

		Button bt = (Button) findViewById(R.id.bt_next);
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (checkSignIn()) {

					util = new HttpUtil();
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser()
							.getEmail());

					String sheet_id = getSharedPre().getString(Constant.PREFS_SHEET_ID, "");

					paramMap.put("sheet_rowkey", sheet_id);

					// The pair is sent only when both parts are non-empty; with a signature field,
					// checkSignIn has already made sure the URL is set.
					if (signature_id.length() > 0 && signature_url.length() > 0) {
						paramMap.put("signature_id", signature_id);
						paramMap.put("signature_url", signature_url);
					}

					paramMap.put("sign_id", tv_id.getText().toString());

					// Defaults to "0" when nothing is stored; is_check_out is added only when the
					// value equals Constant.CHECK_OUT_FIRST_NAME, and is omitted otherwise.
					String str_checkOut = getSharedPre().getString(Constant.PREFS_IS_CHECK_OUT,
							"0");

					if (str_checkOut.equals(Constant.CHECK_OUT_FIRST_NAME)) {
						paramMap.put("is_check_out", str_checkOut);
					}

					showProgressDialog();

					util.sendPostRequest(ApiUtil.getExcelIdSigninApi(),
							paramMap, handler_signin, 1);
				}

			}
		});
	}

	// handler for request signin
	private Handler handler_signin = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				System.out.println(util.getData());

				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");

					// Code 203 and any other unlisted code show no dialog; the progress dialog is
					// still closed after the try block.
					if (code == 301) {
						sampleDialog(null, MessageUtil.MESG_0024);
					} else if (code == 302) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0034);
					} else if (code == 500) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0010);
					} else if (code == 199) {

						showAdDialog();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					sampleDialog(null, MessageUtil.MESG_0010);
				}
				// Runs for every what = 1 reply, including success, where the advert dialog has
				// already been shown above it.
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

	public boolean checkSignIn() {

		boolean checkSuccess = false;
		// The ID is checked first, and a missing signature URL gives the same MESG_0022 prompt, so
		// the visitor is not told which of the two is missing.
		if (tv_id.getText().length() < 1) {
			sampleDialog(null,
					MessageUtil.MESG_0022);
		} else {
			if (hasSignature) {
				if (Common.checkStringIsEmpty(signature_url)) {
					sampleDialog(null,
							MessageUtil.MESG_0022);
				} else {
					checkSuccess = true;
				}
			} else {
				checkSuccess = true;
			}
		}

		return checkSuccess;
	}

	public void showAdDialog() {
		ImageView adIv = new ImageView(this);
		// The user's own ad3 URL is preferred and ad3_sys is the fallback; when the chosen value
		// is empty, nothing is loaded and the dialog shows a blank image view.
		String str_ad3 = UserLoginfo.currentUser().getUser().getAd3();
		if (Common.checkStringIsEmpty(str_ad3)) {
			str_ad3 = UserLoginfo.currentUser().getUser().getAd3_sys();
		}

		if (!str_ad3.equalsIgnoreCase("")) {
			Picasso.with(getApplicationContext()).load(str_ad3).into(adIv);
		}

		new AlertDialog.Builder(this)
				.setTitle("Success")
				.setMessage(MessageUtil.MESG_0023)
				.setIcon(android.R.drawable.ic_dialog_info).setView(adIv)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The activity ends only from the Ok button, after the visitor has seen
						// the success message.
						finish();
					}
				}).show();
	}
}
