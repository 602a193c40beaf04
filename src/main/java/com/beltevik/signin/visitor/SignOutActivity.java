/*
 * Signs a visitor out of the current sheet using one of three identification modes read from
 * shared preferences: first name plus email, mobile number, or ID number. init shows only the
 * input section for that mode, and the button checks that mode's fields before posting the account
 * email, those fields, the sheet id, the device identifier and the sign-out time to the sign-out
 * API. The handler turns the JSON code in the reply into a dialog, and only code 199 closes the
 * screen.
 */
package com.beltevik.signin.visitor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.UserLoginfo;
import com.fenvetix.signinforms.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutActivity extends BaseActivity {
	private HttpUtil util = null;
	private LinearLayout mLinearLayoutFirstName;
	private LinearLayout mLinearLayoutNumber;
	private LinearLayout mLinearLayoutIDNumber;
	/**
	 * This starting value is replaced in init by the stored mode, and the handler reads the field
	 * again to pick the not-found message.
	 */
	private String check_out = Constant.CHECK_OUT_FIRST_NAME;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// HttpUtil posts the reply back with what=1, the value passed to
					// sendPostRequest below.
					int code = new JSONObject(util.getData()).getInt("code");
					if (code == 500) {
						sampleDialog("Sorry", MessageUtil.MESG_0010);
					} else if (code == 203) {
						// A 203 reply gets the not-found message for the active mode; for example,
						// in number mode it shows MESG_0042, and any mode other than first name or
						// number falls through to the ID message.
						if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_FIRST_NAME)) {
							sampleDialog("Sorry", MessageUtil.MESG_0016);
						} else if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_NUMBER)) {
							sampleDialog("Sorry", MessageUtil.MESG_0042);
						} else {
							sampleDialog("Sorry", "There is no sign in with this ID");
						}

					} else if (code == 207) {
						sampleDialog("Sorry", MessageUtil.MESG_0039);

					} else if (code == 302) {
						sampleDialog("Sorry", MessageUtil.MESG_0043);
					} else if (code == 301) {
						sampleDialog("Sorry", MessageUtil.MESG_0044);
					} else if (code == 199) {
						eventDialog("Success", MessageUtil.MESG_0017, "OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SignOutActivity.this.finish();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sampleDialog("Sorry", MessageUtil.MESG_0010);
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
		setContentView(R.layout.activity_sign_out);
		sampleActionBar("Sign Out");
		init();
	}

	private void init() {

		// Defaults to an empty string when unset; that value matches none of the three modes, so
		// no section's visibility is changed here.
		check_out = this.getSharedPre().getString(Constant.PREFS_IS_CHECK_OUT, "");

		mLinearLayoutFirstName = (LinearLayout) this.findViewById(R.id.linearLayoutFirstName);
		mLinearLayoutNumber = (LinearLayout) this.findViewById(R.id.linearLayoutNumber);
		mLinearLayoutIDNumber = (LinearLayout) this.findViewById(R.id.linearLayoutIDNumber);
		if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_FIRST_NAME)) {
			mLinearLayoutFirstName.setVisibility(View.VISIBLE);
			mLinearLayoutNumber.setVisibility(View.GONE);
			mLinearLayoutIDNumber.setVisibility(View.GONE);
		} else if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_NUMBER)) {
			mLinearLayoutFirstName.setVisibility(View.GONE);
			mLinearLayoutIDNumber.setVisibility(View.GONE);
			mLinearLayoutNumber.setVisibility(View.VISIBLE);
		} else if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_ID_NUMBER)) {
			mLinearLayoutFirstName.setVisibility(View.GONE);
			mLinearLayoutNumber.setVisibility(View.GONE);
			mLinearLayoutIDNumber.setVisibility(View.VISIBLE);
		}

		Button button = (Button) findViewById(R.id.btSignOut);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText firstNameSignout = (EditText) SignOutActivity.this.findViewById(R.id.tvSignOutFirstName);
				EditText emailSignout = (EditText) SignOutActivity.this.findViewById(R.id.tvSignOutEmail);
				EditText numberSignout = (EditText) SignOutActivity.this.findViewById(R.id.tvSignOutNumber);
				EditText idNumberSignout = (EditText) SignOutActivity.this.findViewById(R.id.tvSignOutIDNumber);
				String firstName = firstNameSignout.getText().toString();
				String email = emailSignout.getText().toString();
				String number = numberSignout.getText().toString();
				String id = idNumberSignout.getText().toString();
				// Each check applies only in its own mode, so the fields of hidden sections are
				// ignored; in first-name mode an empty name is reported before an invalid email.
				if (Common.checkStringIsEmpty(firstName) && check_out.equalsIgnoreCase(Constant.CHECK_OUT_FIRST_NAME)) {
					sampleDialog(null, MessageUtil.MESG_0018);
				} else if (!Common.isEmail(email) && check_out.equalsIgnoreCase(Constant.CHECK_OUT_FIRST_NAME)) {
					sampleDialog(null, MessageUtil.MESG_003);
				} else if (Common.checkStringIsEmpty(number) && check_out.equalsIgnoreCase(Constant.CHECK_OUT_NUMBER)) {
					sampleDialog(null, MessageUtil.MESG_0041);
				} else if (Common.checkStringIsEmpty(id) && check_out.equalsIgnoreCase(Constant.CHECK_OUT_ID_NUMBER)) {
					sampleDialog(null, MessageUtil.MESG_0033);
				} else {
					util = new HttpUtil();
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
					// If the mode matches none of the three, no sign_ field is added and the
					// request carries only the common fields.
					if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_FIRST_NAME)) {
						paramMap.put("sign_email", email);
						paramMap.put("sign_first_name", firstName);
					} else if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_NUMBER)) {
						paramMap.put("sign_mobile_number", number);
					} else if (check_out.equalsIgnoreCase(Constant.CHECK_OUT_ID_NUMBER)) {
						paramMap.put("sign_id_number", id);
					}
					// The sheet id comes from the same preference the sheets list reads; an unset
					// value is sent as an empty string.
					paramMap.put("sheet_rowkey", getSharedPre().getString(Constant.PREFS_SHEET_ID, ""));
					paramMap.put("device_identifier", getDeviceInfo().getDevice_identifier());
					// The sign-out time is System.currentTimeMillis sent as a decimal string of
					// epoch milliseconds.
					paramMap.put("sign_out_time", System.currentTimeMillis() + "");
					showProgressDialog();
					util.sendPostRequest(ApiUtil.getSignoutApi(), paramMap, handler, 1);
				}
			}
		});
	}
}
