/*
 * Signs in with an organization name and key instead of an email and password. The button requires
 * both fields to be non-empty, then posts them as owner and org_key along with the same device
 * details the email login sends. The handler reads the JSON reply through the shared util field.
 * Code 101 shows an error dialog. Code 200 gives the decoded user the type "0", sets and saves it
 * as the current user, and opens the sheet list while closing this screen.
 */
package com.beltevik.signin.login;

import android.content.Intent;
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
import com.beltevik.signin.common.bean.DeviceInfo;
import com.beltevik.signin.common.bean.UserInfo;
import com.beltevik.signin.sheet.SheetsListActivity;
import com.fenvetix.signinforms.R;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgKeyLoginActivity extends BaseActivity {
	private HttpUtil util = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_key_login);
		this.sampleActionBar("Organization Key Login");
		Button button = (Button) findViewById(R.id.btOrgKeyLogin);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String owner = ((EditText) findViewById(R.id.tvOrgName))
						.getText().toString();
				String orgKey = ((EditText) findViewById(R.id.tvOrgKey))
						.getText().toString();
				// The owner is checked before the key, so if both are blank only the owner message
				// appears.
				if (Common.checkStringIsEmpty(owner)) {

					sampleDialog("Sorry", MessageUtil.MESG_007);
					return;
				}

				if (Common.checkStringIsEmpty(orgKey)) {
					sampleDialog("Sorry", MessageUtil.MESG_008);
					return;
				}

				util = new HttpUtil();
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("org_key", orgKey);
				paramMap.put("owner", owner);
				// The same fixed os value "2" and device fields are sent as in the email login.
				paramMap.put("os", "2");

				DeviceInfo info = getDeviceInfo();
				paramMap.put("device_name", info.getDevice_name());
				paramMap.put("device_version", info.getDevice_version());
				paramMap.put("device_system", info.getDevice_system());
				paramMap.put("device_model", info.getDevice_model());
				paramMap.put("device_current_app_version",
						info.getDevice_current_app_version());
				paramMap.put("device_locale", info.getDevice_locale());
				paramMap.put("device_identifier", info.getDevice_identifier());

				showProgressDialog();
				// Message code 1 is the case in handler that parses this request's reply.
				util.sendPostRequest(ApiUtil.getOrgkeyLoginApi(), paramMap,
						handler, 1);

			}
		});

	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:				
				System.out.println(util.getData());
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(util.getData());
					// A missing or non-numeric code throws JSONException and skips both branches;
					// the dialog is still dismissed below.
					int code = jsonObject.getInt("code");
					
					if(code == 101) 	// Invalid Organization Key.
					{
						sampleDialog("Could Not Sign In", MessageUtil.MESG_006);
					}
					else if(code == 200)
					{
						UserInfo user = JSON.decode(jsonObject.getString("data"), UserInfo.class);						
						UserLoginfo info = UserLoginfo.currentUser();
						// User type "0" marks an org-key sign-in, unlike the "1" set by email
						// login and sign-up.
						user.setUserType("0");
						info.setUser(user);						
						getSharedInfo().putString(Constant.PREFS_USERINFO, JSON.encode(user)).commit();
						
						Intent intent = new Intent();
						intent.setClass(OrgKeyLoginActivity.this, SheetsListActivity.class);
						// CLEAR_TOP together with finish() leaves SheetsListActivity on top
						// without this screen beneath it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs whatever the parse outcome, including codes other than 101 and 200.
				dismissProgressDialog();
				
				break;

			case Constant.HTTPCODE_NETWORK_ERROR: {
				networkError();
			}
				break;

			case Constant.HTTPCODE_NETWORK_NO_ROUTE: {
				networkNoRouteError();
			}
				break;

			default:
				dismissProgressDialog();
				break;
			}

			// super.handleMessage is called after every case, including the network failure ones.
			super.handleMessage(msg);
		};
	};
	

}
