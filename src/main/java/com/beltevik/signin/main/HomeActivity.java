/*
 * Decides at launch which screen to show from the stored user JSON. When that JSON is present, it
 * is decoded into UserInfo and made the current user, and the visitor landing opens while this
 * screen finishes. Only when it is absent is the home layout shown, with its three buttons wired
 * by open.
 */
package com.beltevik.signin.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.UserInfo;
import com.beltevik.signin.login.LoginActivity;
import com.beltevik.signin.login.OrgKeyLoginActivity;
import com.beltevik.signin.login.SignUpActivity;
import com.beltevik.signin.visitor.VisitorLandingActivity;
import com.fenvetix.signinforms.R;

import net.arnx.jsonic.JSON;

/**
 * The launcher. A user stored under "userinfo" is put back into UserLoginfo and the visitor
 * landing opens; otherwise it offers login, login by organization key and sign up.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userinfo = getSharedPre().getString(Constant.PREFS_USERINFO, "");
		if (!Common.checkStringIsEmpty(userinfo)) {
			UserLoginfo.currentUser().setUser(JSON.decode(userinfo, UserInfo.class));
			startActivity(new Intent(this, VisitorLandingActivity.class));
			// Finishing takes this screen off the back stack, so Back from the landing does not
			// return here.
			finish();
			return;
		}
		setContentView(R.layout.activity_home);
		sampleActionBar(getString(R.string.app_name));
		open(R.id.btHomeLogin, LoginActivity.class);
		open(R.id.btHomeLoginByKey, OrgKeyLoginActivity.class);
		open(R.id.btHomeSignup, SignUpActivity.class);
	}

	/**
	 * Each button opens the given activity with no extras.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, screen));
			}
		});
	}
}
