/*
 * Lets a user ask for a password reset by email. The button checks the typed address, posts it to
 * the forgot-password API and shows a progress dialog. The handler later parses the JSON reply:
 * code 113 shows an error dialog, 200 shows a success dialog whose OK button closes the screen,
 * and the two network failure codes go to BaseActivity helpers. The click listener and the handler
 * share the util field, and the handler reads the response through it.
 */
package com.beltevik.signin.login;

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
import com.fenvetix.signinforms.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassActivity extends BaseActivity {
	private HttpUtil util = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);
		this.sampleActionBar("Forgot Password");
		Button button = (Button) findViewById(R.id.btResetPassword);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String email = ((EditText)findViewById(R.id.tvForgotPasswordEmail)).getText().toString();
				
				// An address that fails Common.isEmail stops here, before any request is made or
				// progress dialog is shown.
				if(!Common.isEmail(email))
				{
					sampleDialog("Sorry", MessageUtil.MESG_003);
					return;
				}
				
				// A new instance is stored on every click, so the handler reads getData() from the
				// most recent request.
				util = new HttpUtil();
		    	Map<String,String> paramMap = new HashMap<String,String>();
		    	paramMap.put("email",email);
		    	showProgressDialog();
		    	// The trailing 1 is the message code that the handler's first case matches.
		    	util.sendPostRequest(ApiUtil.getForgotPassApi(), paramMap, handler,1);
			}
		});
	}

	/**
	 * Built with the no-argument constructor while the activity is being created on the main
	 * thread, so handleMessage runs on that thread and can show or dismiss dialogs.
	 */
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
					// Any code other than 113 or 200 shows nothing, but the progress dialog is
					// still dismissed below.
					if(code == 113)
					{
						sampleDialog(null, MessageUtil.MESG_001);
					}
					else if(code == 200)
					{
						eventDialog("Success",MessageUtil.MESG_002,"OK",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ForgotPassActivity.this.finish();								
							}
						});
					}
					
				} catch (JSONException e) {
					// A reply that is not JSON, or has no integer code, ends up here without
					// showing any dialog.
					e.printStackTrace();
				}
				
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

			super.handleMessage(msg);
		};
	};
	
}
