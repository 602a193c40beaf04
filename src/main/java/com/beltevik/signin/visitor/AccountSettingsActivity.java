/*
 * Shows the settings screen: a logout button and a menu whose entries depend on whether the
 * current user is verified. Verified users see four entries opening the sign-up, sheets list,
 * change password and offline data screens; other users see only the sheets list. Any key press
 * closes the screen with RESULT_OK.
 */
package com.beltevik.signin.visitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.login.SignUpActivity;
import com.beltevik.signin.main.HomeActivity;
import com.beltevik.signin.sheet.SheetsListActivity;
import com.fenvetix.signinforms.R;
import com.fenvetix.signinpad.OffLineDataActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_settings);
		sampleActionBar("Settings");
		this.init();
		Button button = (Button) this.findViewById(R.id.btLogout);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent intent = new Intent();
				// Login info is cleared before HomeActivity starts; if HomeActivity is already in
				// the task, CLEAR_TOP closes the activities above it, these settings included.
				intent.setClass(AccountSettingsActivity.this, HomeActivity.class);
				AccountSettingsActivity.this.clearLoginInfo();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AccountSettingsActivity.this.startActivity(intent);
			}
		});
	}

	public void init() {

		ListView list = (ListView) this.findViewById(R.id.listView1);
		List<String> list_data = new ArrayList<String>();
		// These labels and the position checks in the click handler must stay in the same order,
		// since clicks are routed by index.
		if (UserLoginfo.isVerify()) {
			list_data.add("Company Information");
			list_data.add("Sheets List");
			list_data.add("Change Password");
			list_data.add("Offline Signins");
		} else {
			list_data.add("Sheets List");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list_data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// isVerify is read again at click time, so if it changed since init the positions
				// are mapped onto the other menu.
				if (UserLoginfo.isVerify()) {
					if (position == 0) {
						Intent intent = new Intent();
						intent.setClass(AccountSettingsActivity.this, SignUpActivity.class);
						AccountSettingsActivity.this.startActivity(intent);
					}
					if (position == 1) {
						Intent intent = new Intent();
						intent.setClass(AccountSettingsActivity.this, SheetsListActivity.class);
						Bundle bundle = new Bundle();
						// Only the verified path passes hidenNextbt=true to the sheets list; the
						// unverified entry opens it without extras.
						bundle.putBoolean("hidenNextbt", true);
						intent.putExtras(bundle);
						AccountSettingsActivity.this.startActivity(intent);
					}
					if (position == 2) {
						Intent intent = new Intent();
						intent.setClass(AccountSettingsActivity.this, ChangePassActivity.class);
						AccountSettingsActivity.this.startActivity(intent);
					}
					if (position == 3) {
						Intent intent = new Intent();
						intent.setClass(AccountSettingsActivity.this, OffLineDataActivity.class);
						AccountSettingsActivity.this.startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountSettingsActivity.this, SheetsListActivity.class);
					AccountSettingsActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		this.setResult(Activity.RESULT_OK);
		this.finish();
		// Every key, not just back, ends the activity; returning false reports the event as
		// unhandled.
		return false;
	}
}
