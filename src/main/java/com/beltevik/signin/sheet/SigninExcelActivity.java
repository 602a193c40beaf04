/*
 * Collects a visitor's email and first name, plus a drawn signature when the sheet's form has a
 * signature field, and posts them to the Excel sign-in API. initData runs before initView because
 * it sets hasSignature and signature_id from the SISForm in the intent, and these decide whether
 * the signature area is shown. A drawn signature is uploaded on a background thread and its URL
 * kept in signature_url, which checkSignIn requires when a signature field exists. The sheet's
 * rowkey and check-out flag come from shared preferences saved by the sheet list, and a 199 reply
 * ends in a success dialog that closes the screen.
 */
package com.beltevik.signin.sheet;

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

public class SigninExcelActivity extends BaseActivity {

	private EditText tv_email;
	private EditText tv_firstName;
	private boolean hasSignature;
	private SISForm sisform;
	private Sheet currentSheet;
	/**
	 * Form id of the signature field; if the form has several, the last one found is kept.
	 */
	private String signature_id = "";
	/**
	 * Empty until an upload succeeds, and emptied again by each new drawing.
	 */
	private String signature_url = "";
	/**
	 * The drawing whose upload result may still be taken; the result of an older upload is
	 * compared with it and ignored.
	 */
	private Bitmap latest_bitmap = null;
	private HttpUtil util = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_excel);
		sampleActionBar("Please Sign In");
		initData();
		initView();
	}

	public void initData() {
		hasSignature = false;
		Intent intent = getIntent();
		sisform = (SISForm) intent.getSerializableExtra("sisForm");
		currentSheet = (Sheet) intent.getSerializableExtra("currentSheet");
		data = new ArrayList<SISFormBean>();
		// sisform must be in the intent; each bean is copied into data, replacing the list set at
		// its declaration.
		for (SISFormBean sb : sisform.getForm_bean()) {
			if (sb.getForm_type().equals(SISFormType.SIGNATURE)) {
				hasSignature = true;
				signature_id = sb.getForm_id();
			}
			data.add(sb);
		}
	}

	public void initView() {
		tv_email = (EditText) findViewById(R.id.editText1);
		tv_firstName = (EditText) findViewById(R.id.editText2);
		// Without a signature field the whole signature section is hidden and no drawing listener
		// is set.
		if (!hasSignature) {
			View last = findViewById(R.id.relativeLayout3);
			last.setVisibility(View.GONE);
		} else {
			Button bt_select_image = (Button) findViewById(R.id.select_image_bt);
			ImageView ivg = (ImageView) findViewById(R.id.imageButton1);
			bt_select_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					WritePadDialog writeTabletDialog = new WritePadDialog(SigninExcelActivity.this,
							new DialogListener() {

								@Override
								public void refreshActivity(Object object) {
									// object is the drawn signature bitmap
									ivg.setImageBitmap((Bitmap) object);
									// The upload runs on a background thread. A new drawing drops the
									// previous URL, and signature_url stays empty until the server
									// answers this drawing's upload with code 205, so checkSignIn
									// refuses to continue before that.
									final Bitmap tep_bitmap = (Bitmap) object;
									latest_bitmap = tep_bitmap;
									signature_url = "";
									new Thread(new Runnable() {

										@Override
										public void run() {
											// Posts the bitmap to the upload API from this worker
											// thread; the reply is then parsed as JSON.
											String str_json = HttpXmlClient.postImg(
													ApiUtil.getUploadImageApi(),
													tep_bitmap);
											String img_url = null;
											try {
												JSONObject jsonObject = new JSONObject(
														str_json);
												int code = jsonObject
														.getInt("code");
												// Only code 205 gives the URL. Any other code is a
												// failed upload.
												if (code == 205) {
													img_url = jsonObject
															.getString("data");
													System.out.println("img_url = " + img_url);

												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											final String url = img_url;
											// The result is used on the UI thread, and only for the
											// latest drawing.
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (tep_bitmap == latest_bitmap) {
														if (url != null) {
															signature_url = url;
														} else {
															sampleDialog(null, MessageUtil.MESG_0010);
														}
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

			@Override
			public void onClick(View arg0) {
				if (checkSignIn()) {
					util = new HttpUtil();
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
					// The rowkey saved by disCheck on the sheet list; an empty string when none
					// was saved.
					String sheet_id = getSharedPre().getString(Constant.PREFS_SHEET_ID, "");
					paramMap.put("sheet_rowkey", sheet_id);

					// The signature pair is sent only when both are set, that is when a signature
					// field exists and its upload returned a URL.
					if (signature_id.length() > 0 && signature_url.length() > 0) {
						paramMap.put("signature_id", signature_id);
						paramMap.put("signature_url", signature_url);
					}

					paramMap.put("sign_email", tv_email.getText().toString());
					paramMap.put("sign_first_name", tv_firstName.getText().toString());
					// is_check_out is sent only when the saved flag equals CHECK_OUT_FIRST_NAME;
					// when no flag was saved, the default "0" is compared instead.
					String str_checkOut = getSharedPre().getString(Constant.PREFS_IS_CHECK_OUT, "0");
					if (str_checkOut.equals(Constant.CHECK_OUT_FIRST_NAME)) {
						paramMap.put("is_check_out", str_checkOut);
					}
					showProgressDialog();
					util.sendPostRequest(ApiUtil.getExcelSigninApi(), paramMap, handler_signin, 1);
				}
			}
		});

	}

	List<SISFormBean> data = new ArrayList<SISFormBean>();

	/**
	 * Code 199 shows the success dialog, 301, 302 and 500 show messages, and a JSON error also
	 * shows MESG_0010; other codes only close the progress dialog.
	 */
	private Handler handler_signin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");
					if (code == 301) {
						sampleDialog(null, MessageUtil.MESG_0024);
					} else if (code == 302) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0016);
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
				dismissProgressDialog();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			default:
				dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Checks in order: both fields filled, then the email format, then, only when the form has a
	 * signature field, an uploaded URL. The first failure shows its message and returns false; for
	 * example, a blank first name gives MESG_0022 even when the email is malformed.
	 */
	public boolean checkSignIn() {
		boolean rt = false;
		if (tv_email.getText().length() < 1 || tv_firstName.getText().length() < 1) {
			sampleDialog(null, MessageUtil.MESG_0022);
		} else {
			if (!Common.isEmail(tv_email.getText().toString())) {
				sampleDialog(null, MessageUtil.MESG_003);
			} else {
				if (hasSignature) {
					if (Common.checkStringIsEmpty(signature_url)) {
						sampleDialog(null, MessageUtil.MESG_0022);
					} else {
						rt = true;
					}
				} else {
					rt = true;
				}
			}
		}
		return rt;
	}

	@SuppressWarnings("deprecation")
	public void showAdDialog() {
		ImageView adIv = new ImageView(this);
		String str_ad3 = UserLoginfo.currentUser().getUser().getAd3();
		if (Common.checkStringIsEmpty(str_ad3)) {
			str_ad3 = UserLoginfo.currentUser().getUser().getAd3_sys();
		}

		if (!str_ad3.equalsIgnoreCase("")) {
			Picasso.with(getApplicationContext()).load(str_ad3).into(adIv);
		}

		new AlertDialog.Builder(SigninExcelActivity.this).setTitle("Success")
				.setMessage(MessageUtil.MESG_0023)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(adIv)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();

	}

}
