/*
 * Lets the signed-in user set a new password: the button checks that both fields are filled and
 * match, then posts the account email and the new password to the update-user API. HttpUtil
 * replies through the handler with what=1; a JSON code of 199 updates the password on the
 * in-memory user and saves that user to shared preferences before a success dialog closes the
 * screen. Other codes and unparseable replies show an error dialog, and network failures go to the
 * inherited error handlers.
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

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.UserInfo;
import com.fenvetix.signinforms.R;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity {
	/**
	 * Replaced on each request and read back in the handler through getData, so the handler always
	 * works on the most recent request.
	 */
	private HttpUtil util = null;
	/**
	 * Holds the submitted password until the reply arrives, so the value saved on success is the
	 * one that was sent even if the fields are edited in the meantime.
	 */
	private String password = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println(ChangePassActivity.this.util.getData());
				try {
					final JSONObject jo = new JSONObject(ChangePassActivity.this.util.getData());
					final int code = jo.getInt("code");
					if (code == 199) {
						// The landing's admin access checks the user in memory, which is restored
						// from "userinfo" at the next start.
						final UserInfo user = UserLoginfo.currentUser().getUser();
						user.setPassword(ChangePassActivity.this.password);
						// commit writes synchronously, so the user is stored before the dialog
						// appears.
						ChangePassActivity.this.getSharedInfo().putString(Constant.PREFS_USERINFO, JSON.encode(user)).commit();
						ChangePassActivity.this.eventDialog("Success", MessageUtil.MESG_0014, "OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										ChangePassActivity.this.finish();
									}
								});
					} else {
						ChangePassActivity.this.sampleDialog("Sorry", MessageUtil.MESG_0015);
					}
				} catch (JSONException e) {
					// An unparseable reply is shown as a server error.
					e.printStackTrace();
					ChangePassActivity.this.sampleDialog("Sorry", MessageUtil.MESG_0010);
				}
				// Runs after both the success and the failure dialogs; the network error cases
				// below never reach this line.
				ChangePassActivity.this.dismissProgressDialog();
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				ChangePassActivity.this.networkError();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				ChangePassActivity.this.networkNoRouteError();
				break;
			default:
				ChangePassActivity.this.dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_pass);
		this.sampleActionBar("Change Password");

		Button button = (Button) this.findViewById(R.id.btChangePasswordSave);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final EditText pwd = (EditText) ChangePassActivity.this.findViewById(R.id.tvChangePassword);
				final EditText repwd = (EditText) ChangePassActivity.this.findViewById(R.id.tvChangePasswordVerify);
				final String s_pwd = pwd.getText().toString();
				final String s_repwd = repwd.getText().toString();

				// The empty checks come first, so two blank fields report MESG_004 rather than a
				// mismatch.
				if (Common.checkStringIsEmpty(s_pwd) || Common.checkStringIsEmpty(s_repwd)) {
					ChangePassActivity.this.sampleDialog("Sorry", MessageUtil.MESG_004);
				} else if (s_pwd.equals(s_repwd)) {
					ChangePassActivity.this.util = new HttpUtil();
					ChangePassActivity.this.password = s_pwd;
					final Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
					paramMap.put("password", s_pwd);
					// The progress dialog is shown before sending so it covers the request; the
					// handler dismisses it when the reply arrives.
					ChangePassActivity.this.showProgressDialog();
					ChangePassActivity.this.util.sendPostRequest(ApiUtil.getUpdataUserApi(), paramMap,
							ChangePassActivity.this.handler, 1);
				} else {
					ChangePassActivity.this.sampleDialog("Sorry", MessageUtil.MESG_0013);
				}
			}
		});
	}
}
