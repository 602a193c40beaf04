/*
 * Signs a user in with email and password. The login button checks both fields, then posts them
 * with device details to the login API. The handler turns the code in the JSON reply into an error
 * dialog or a finished sign-in. On code 200, the user decoded from the reply's data field gets
 * user type "1", is set as the current user in UserLoginfo and saved to shared preferences as
 * JSON, and the sheet list opens while this screen closes. A second button opens
 * ForgotPassActivity. The util field links each request to the handler that reads its response.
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

public class LoginActivity extends BaseActivity {

	private HttpUtil util = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.sampleActionBar("Login");
		Button bt = (Button) findViewById(R.id.loginAc_login_bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				EditText et_email = (EditText)findViewById(R.id.loginAt_tv_email);
				EditText et_pass = (EditText)findViewById(R.id.loginAt_et_pass);
				
				String str_email = et_email.getText().toString();
				String str_pass = et_pass.getText().toString();
				
				// The email is checked before the password, and the first failure shows its dialog
				// and sends nothing.
				if(!Common.isEmail(str_email))
				{
					sampleDialog("Could Not Sign In", MessageUtil.MESG_003);
					return;
				}
				
				// The password is checked only for emptiness; no length or content rules are
				// applied here.
				if(Common.checkStringIsEmpty(str_pass))
				{
					sampleDialog("Sorry", MessageUtil.MESG_004);
					return;
				}
				
				util = new HttpUtil();
		    	Map<String,String> paramMap = new HashMap<String,String>();
		    	paramMap.put("email",str_email);
		    	paramMap.put("password",str_pass);
		    	// os is sent as the fixed string "2"; the org-key login and sign-up screens send
		    	// the same value.
		    	paramMap.put("os", "2");
		    	
		    	// Device fields come from BaseActivity.getDeviceInfo and are added one at a time
		    	// under the parameter names the request uses.
		    	DeviceInfo info = getDeviceInfo();
		    	paramMap.put("device_name", info.getDevice_name());
		    	paramMap.put("device_version", info.getDevice_version());
		    	paramMap.put("device_system", info.getDevice_system());
		    	paramMap.put("device_model", info.getDevice_model());
		    	paramMap.put("device_current_app_version", info.getDevice_current_app_version());
		    	paramMap.put("device_locale", info.getDevice_locale());
		    	paramMap.put("device_identifier", info.getDevice_identifier());
		    	showProgressDialog();
		    	// Message code 1 ties this request to the first case of handler.
		    	util.sendPostRequest(ApiUtil.getLoginApi(), paramMap, handler,1);
				
				
			}
		});
		
		Button bt_fp = (Button) findViewById(R.id.button2);
		bt_fp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgotPassActivity.class);
				startActivity(intent);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:				
				// The raw response from the request started in the click listener is printed to
				// standard output before it is parsed.
				System.out.println(util.getData());
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(util.getData());
					// getInt throws JSONException when code is missing or not numeric; every
					// branch is then skipped, but dismissProgressDialog below still runs.
					int code = jsonObject.getInt("code");
					
					if(code == 101) 	// The email you entered does not exist.
					{
						sampleDialog("Could Not Sign In", MessageUtil.MESG_001);
					}
					else if(code == 102) // Incorrect password.
					{
						sampleDialog("Could Not Sign In", MessageUtil.MESG_005);
					}
					else if(code == 114)
					{
						sampleDialog("Could Not Sign In", "This account has been locked, please contact info@company.example for more details.");
					}
					else if(code == 200)
					{
						// The data field holds a JSON string that JSONIC decodes into UserInfo.
						// User type "1" is set before the object is stored both in memory and in
						// preferences, so both copies carry it.
						UserInfo user = JSON.decode(jsonObject.getString("data"), UserInfo.class);						
						UserLoginfo info = UserLoginfo.currentUser();
						user.setUserType("1");
						info.setUser(user);
						getSharedInfo().putString(Constant.PREFS_USERINFO, JSON.encode(user)).commit();
						
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, SheetsListActivity.class);
						// CLEAR_TOP removes any activities above an existing SheetsListActivity in
						// the task, and the finish() that follows takes this login screen off the
						// stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs after every parse outcome, including an unmatched code or a JSON error.
				dismissProgressDialog();
				
				break;

			// The network failure codes are passed to BaseActivity helpers; this switch does not
			// call dismissProgressDialog for them itself.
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

			super.handleMessage(msg);
		};
	};
}
