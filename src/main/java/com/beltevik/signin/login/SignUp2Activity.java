/*
 * Registers a new account and signs it in. It takes company, slogan, logo_url, nickname and
 * country from the launching intent's extras. It adds the email, password and an "other" value
 * typed on this screen, plus os and device details, and posts them all to the register API. The
 * button first requires a valid email, two non-empty password fields and equal passwords. On reply
 * code 199, the decoded user gets type "1", is set as the current user, is saved to preferences,
 * and the sheet list opens. Codes 500 and 113 show error dialogs, and a reply that cannot be
 * parsed shows the same dialog as 500.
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

public class SignUp2Activity extends BaseActivity {

	private HttpUtil util = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up2);
		this.sampleActionBar("Admin Settings");
		Button button = (Button)findViewById(R.id.btSignUp);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = ((EditText)findViewById(R.id.tvSignUpEmail)).getText().toString();
				String pwd = ((EditText)findViewById(R.id.tvSignUpPassword)).getText().toString();
				String repwd = ((EditText)findViewById(R.id.tvSignUpVerifyPassword)).getText().toString();
				String str_other = ((EditText)findViewById(R.id.tvSignUpOther)).getText().toString();
				
				
				if(!Common.isEmail(email))
				{
					sampleDialog("Sorry", MessageUtil.MESG_003);
					return;
				}
				
				if(Common.checkStringIsEmpty(pwd))
				{
					sampleDialog("Sorry", MessageUtil.MESG_004);
					return;
				}
				
				// An empty confirmation field gets the same message as an empty password.
				if(Common.checkStringIsEmpty(repwd))
				{
					sampleDialog("Sorry", MessageUtil.MESG_004);
					return;
				}
				
				// On a mismatch, both password fields and the other field are cleared and focus
				// goes back to the first password field, so the user types them again.
				if(!pwd.equals(repwd))
				{
					sampleDialog("Could Not Sign Up", MessageUtil.MESG_0013);
					((EditText)findViewById(R.id.tvSignUpPassword)).setText("");
					((EditText)findViewById(R.id.tvSignUpVerifyPassword)).setText("");
					((EditText)findViewById(R.id.tvSignUpOther)).setText("");
					((EditText)findViewById(R.id.tvSignUpPassword)).requestFocus();
					return;
				}
				
				// Expects the launching intent to carry extras; getExtras returns null when there
				// are none, and Bundle.getString returns null for any missing key, which then goes
				// into the map as null.
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				util = new HttpUtil();
		    	Map<String,String> paramMap = new HashMap<String,String>();
		    	paramMap.put("email",email);
		    	paramMap.put("password",pwd);
		    	paramMap.put("company", bundle.getString("CompanyName"));		    	
		    	paramMap.put("slogan", bundle.getString("slogan"));
		    	paramMap.put("logo_url", bundle.getString("logo_url"));
		    	paramMap.put("nickname", bundle.getString("nickname"));
		    	paramMap.put("country", bundle.getString("country"));
		    	// other is typed on this screen, unlike the five values above, which come from the
		    	// extras.
		    	paramMap.put("other", str_other);
		    	paramMap.put("os", "2");
		    	
		    	DeviceInfo info = getDeviceInfo();
		    	paramMap.put("device_name", info.getDevice_name());
		    	paramMap.put("device_version", info.getDevice_version());
		    	paramMap.put("device_system", info.getDevice_system());
		    	paramMap.put("device_model", info.getDevice_model());
		    	paramMap.put("device_current_app_version", info.getDevice_current_app_version());
		    	paramMap.put("device_locale", info.getDevice_locale());
		    	paramMap.put("device_identifier", info.getDevice_identifier());
		    	
		    	showProgressDialog();
		    	// Message code 1 links this request to the first case of handler.
		    	util.sendPostRequest(ApiUtil.getRegistUserApi(), paramMap, handler,1);
			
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
					int code = jsonObject.getInt("code");
					// Success on this screen is code 199, not the 200 the login screens check for;
					// any code other than 500, 113 or 199 shows nothing.
					if(code == 500)
					{
						sampleDialog("Sorry", MessageUtil.MESG_0010);
					}else if(code==113)
					{
						sampleDialog("Could Not Sign Up", MessageUtil.MESG_0012);
					}
					else if(code == 199)
					{
						 // The data field is decoded by JSONIC into UserInfo and given type "1"
						 // before it is stored in memory and in preferences under PREFS_USERINFO.
						 UserInfo user = JSON.decode(jsonObject.getString("data"), UserInfo.class);
						 UserLoginfo info = UserLoginfo.currentUser();
						 user.setUserType("1");
						 info.setUser(user);
						 getSharedInfo().putString(Constant.PREFS_USERINFO, JSON.encode(user)).commit();
						 
						 Intent i = new Intent();
						 i.setClass(SignUp2Activity.this, SheetsListActivity.class);
						 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(i);
						 SignUp2Activity.this.finish();
						 
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the login screens, a parse failure here shows a dialog, the same one
					// as code 500, before the progress dialog is dismissed.
					sampleDialog("Sorry", MessageUtil.MESG_0010);
				}
				
				// Runs after every parse outcome, so the progress dialog closes whether or not a
				// known code arrived.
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

			// super.handleMessage runs after every case, including the network failure codes and
			// the default.
			super.handleMessage(msg);
		};
	};
	
}
