/*
 * Signs a visitor out by the ID typed into the sign-out field. An empty ID only shows a prompt.
 * Otherwise the button posts the user's email, the ID, the stored sheet key and the device
 * identifier while a progress dialog shows. handler then turns the reply code into a dialog, and
 * the activity finishes once the success dialog is confirmed.
 */
package com.fenvetix.signinpad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * This class is for user signout using sign in ID.
 * 
 * 1. check user inputted info is valid
 * 2. send sign out request 
 * 3. handle the response
 * 4. show people they are signed out successful.
 */
public class SignOutIDActivity extends BaseActivity {

	/**
	 * Created anew on each valid tap; handler reads the reply body from it, so it must be assigned
	 * before a what = 1 message arrives.
	 */
	private HttpUtil util = null;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					// Codes not listed below show no dialog, and an unparsable body is only
					// logged; in both cases the progress dialog still closes after the try block.
					int code = jsonObject.getInt("code");
					if (code == 500) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0010);
					} else if (code == 203) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0034);
					} else if (code == 302) {
						sampleDialog("Sorry", MessageUtil.MESG_0036);
					} else if (code == 301) {
						sampleDialog(
								"Sorry",
								MessageUtil.MESG_0035);

					} else if (code == 199) {

						eventDialog("Success",
								MessageUtil.MESG_0017,
								"OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The activity ends only when the visitor taps OK on the
										// success dialog, not as soon as the reply arrives.
										finish();
									}
								});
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_out_id);

		sampleActionBar("Sign Out");

		init();
	}

	private void init() {
		Button button = (Button) findViewById(R.id.btSignOut);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EditText signout_id = (EditText) findViewById(R.id.tvSignOutFirstName);
				String sign_id = signout_id.getText().toString();

				if (Common.checkStringIsEmpty(sign_id)) {
					sampleDialog(null, MessageUtil.MESG_0033);
				} else {

					util = new HttpUtil();
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser()
							.getEmail());
					paramMap.put("sign_id", sign_id);
					// An empty string is sent as the sheet key when no sheet id has been stored.
					paramMap.put("sheet_rowkey",
							getSharedPre().getString(Constant.PREFS_SHEET_ID, ""));
					paramMap.put("device_identifier", getDeviceInfo()
							.getDevice_identifier());
					showProgressDialog();
					// The last argument 1 is the what value handled by the case 1 branch above,
					// which reads util.getData().
					util.sendPostRequest(ApiUtil.getSignoutApi(), paramMap,
							handler, 1);

				}
			}
		});
	}

}
