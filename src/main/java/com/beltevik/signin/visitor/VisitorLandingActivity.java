/*
 * Runs the visitor landing screen, showing the current UserLoginfo user's logo, company, slogan,
 * ad images and a clock that ticks each second. Every onResume posts the user's email for fresh
 * user info; handler_userinfo copies the returned branding and paid fields into the cached user,
 * saves it to prefs and re-applies the ad visibility rule. Both sign-in and sign-out buttons
 * request the sheet saved under PREFS_SHEET_ID, and handler_net picks the next screen from
 * isSignOut and the sheet's flags. A settings button opens AccountSettingsActivity only after the
 * admin password or organization key matches.
 */
package com.beltevik.signin.visitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.CircleTransform;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.Sheet;
import com.beltevik.signin.common.bean.UserInfo;
import com.beltevik.signin.sheet.EditSheetActivity;
import com.beltevik.signin.sheet.SigninExcelActivity;
import com.fenvetix.signinforms.R;
import com.fenvetix.signinpad.SignOutIDActivity;
import com.fenvetix.signinpad.SigninIDActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLandingActivity extends BaseActivity {
	/**
	 * Set by the button pressed just before the sheet request, so handler_net knows which route to
	 * take; it is cleared again after a sign-out route.
	 */
	private boolean isSignOut;
	private TextView tv_company;
	private TextView tv_slogan;
	private ImageView iv_logo;
	private ImageView iv_ad1;
	private ImageView iv_ad2;
	private Button bt_sign_in;
	private Button bt_sign_out;
	/**
	 * Replaced on each button press, and handler_net reads the reply from whichever instance is
	 * here when the message arrives.
	 */
	private HttpUtil util = null;
	/**
	 * Replaced on every onResume; handler_userinfo reads its reply from this instance.
	 */
	private HttpUtil util_userinfo = null;
	/**
	 * Created in initView, where the clock runnable keeps reposting to it; onDestroy removes
	 * everything queued on it.
	 */
	private Handler handler_clock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_landing);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first one included, so user info is fetched again each time
		// the screen comes back. The reply updates the cache and ad visibility only; logo, company
		// and slogan change on screen at the next initData call.
		this.util_userinfo = new HttpUtil();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
		this.util_userinfo.sendPostRequest(ApiUtil.getUserInfoApi(),paramMap, handler_userinfo,1);
	}

	public void initData() {
		// Shown by Picasso in place of the logo when loading the URL fails; an empty URL skips
		// loading and keeps the layout's image.
		Drawable draw1 = this.getResources().getDrawable(R.drawable.addlogo_image);
		String imageURL = UserLoginfo.currentUser().getUser().getLogo();
		if (imageURL.equalsIgnoreCase("") == false) {
			Picasso.with(getApplicationContext()).load(imageURL).error(draw1).transform(new CircleTransform())
					.into(iv_logo);
		}
		// show ad images
		String str_ad1 = UserLoginfo.currentUser().getUser().getAd1();
		String str_ad2 = UserLoginfo.currentUser().getUser().getAd2();
		// An empty user ad falls back to the system ad for the same slot, and the load below is
		// skipped if that one is empty too.
		if (Common.checkStringIsEmpty(str_ad1)) {
			str_ad1 = UserLoginfo.currentUser().getUser().getAd1_sys();
		}
		if (Common.checkStringIsEmpty(str_ad2)) {
			str_ad2 = UserLoginfo.currentUser().getUser().getAd2_sys();
		}
		if (str_ad1.equalsIgnoreCase("") == false) {
			Picasso.with(getApplicationContext()).load(str_ad1).into(iv_ad1);
		}
		if (str_ad2.equalsIgnoreCase("") == false) {
			Picasso.with(getApplicationContext()).load(str_ad2).into(iv_ad2);
		}
		tv_company.setText(UserLoginfo.currentUser().getUser().getCompany());
		tv_slogan.setText(UserLoginfo.currentUser().getUser().getSlogan());
		// Defaults to "0" when the pref is unset. The sign-out label and button show only for the
		// three check-out modes tested here.
		String str_check_out=this.getSharedPre().getString(Constant.PREFS_IS_CHECK_OUT, "0");
		if( str_check_out.equals(Constant.CHECK_OUT_FIRST_NAME)||str_check_out.equals(Constant.CHECK_OUT_NUMBER)||str_check_out.equals(Constant.CHECK_OUT_ID_NUMBER)){
			this.findViewById(R.id.textView4).setVisibility(View.VISIBLE);
			this.bt_sign_out.setVisibility(View.VISIBLE);
		}else{
			this.findViewById(R.id.textView4).setVisibility(View.GONE);
			this.bt_sign_out.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public void initView() {
		// Hides the action bar and makes the window fullscreen for the landing display.
		getActionBar().hide();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.tv_company = (TextView) this.findViewById(R.id.textView1);
		this.tv_slogan = (TextView) this.findViewById(R.id.textView2);
		this.iv_logo = (ImageView) this.findViewById(R.id.imageView1);

		// ad images are hidden for paid accounts
		this.iv_ad1 = (ImageView) this.findViewById(R.id.ad1_img);
		this.iv_ad2 = (ImageView) this.findViewById(R.id.ad2_img);
		// Ads are hidden when there is no user or the paid flag is "1"; handler_userinfo applies
		// the same rule after each refresh.
		if (UserLoginfo.currentUser().getUser() != null) {
			if (UserLoginfo.currentUser().getUser().getIs_paid().equals("1")) {
				this.iv_ad1.setVisibility(View.INVISIBLE);
				this.iv_ad2.setVisibility(View.INVISIBLE);
			} else {
				this.iv_ad1.setVisibility(View.VISIBLE);
				this.iv_ad2.setVisibility(View.VISIBLE);
			}
		} else {
			this.iv_ad1.setVisibility(View.INVISIBLE);
			this.iv_ad2.setVisibility(View.INVISIBLE);
		}

		bt_sign_in = (Button) this.findViewById(R.id.signin_button_1);
		bt_sign_out = (Button) this.findViewById(R.id.signout_button_2);

		// current date, weekday and time, refreshed every second
		final TextView tv_time = (TextView) this.findViewById(R.id.textView3);

		handler_clock = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				Date date = new Date();
				// Shows month/day/year, the short weekday, and 12-hour time with seconds and an
				// AM/PM marker.
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy EEE hh:mm:ss a");
				tv_time.setText(df.format(date));
				// Reschedules itself, so the clock ticks once a second. The first tick comes after
				// one second, so the layout text shows until then. onDestroy stops it.
				handler_clock.postDelayed(this, 1000);
			}
		};
		handler_clock.postDelayed(runnable, 1000);

		ImageButton bt_setting = (ImageButton) this.findViewById(R.id.bt_settings);
		bt_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Password masking is set only in verified mode, so the organization key is typed
				// in plain text.
				final EditText input = new EditText(VisitorLandingActivity.this);
				input.setFocusable(true);
				String message = "Enter your admin password below";
				if (UserLoginfo.isVerify()) {
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					message = "Enter Organization Key below";
				}

				new AlertDialog.Builder(VisitorLandingActivity.this).setTitle("Admin Access").setMessage(message)
						.setIcon(android.R.drawable.ic_dialog_info).setView(input)
						.setNegativeButton("Cancel", null)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String pass_key = input.getText().toString();
								// The verified path opens settings with request code 1, so
								// onActivityResult reloads the screen data on return. The
								// organization-key path uses startActivity and gets no such
								// reload.
								if (UserLoginfo.isVerify()) {
									if (pass_key.equals(UserLoginfo.currentUser().getUser().getPassword())) {
										Intent intent = new Intent();
										intent.setClass(VisitorLandingActivity.this, AccountSettingsActivity.class);
										startActivityForResult(intent, 1);
									} else {
										sampleDialog("Sorry", MessageUtil.MESG_005);
									}
								} else {
									if (pass_key.equals(UserLoginfo.currentUser().getUser().getOrg_key())) {
										Intent intent = new Intent();
										intent.setClass(VisitorLandingActivity.this, AccountSettingsActivity.class);
										startActivity(intent);
									} else {
										sampleDialog("Sorry", MessageUtil.MESG_006);
									}
								}
							}
						}).show();
			}
		});
		bt_sign_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cleared before the request, so a sign-in never takes the sign-out route.
				isSignOut = false;
				util = new HttpUtil();
				Map<String, String> paramMap = new HashMap<String, String>();
				// The sheet row key comes from prefs, and an empty string is sent when none is
				// saved.
				paramMap.put("rowkey", getSharedPre().getString(Constant.PREFS_SHEET_ID, ""));
				// handler_net dismisses this itself in its reply and default cases; the two
				// network-error cases leave it to networkError and networkNoRouteError.
				showProgressDialog();
				util.sendPostRequest(ApiUtil.getSheetByRowKeyApi(), paramMap, handler_net, 1);
			}
		});

		bt_sign_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same request as sign-in; only this flag differs, and it steers handler_net to a
				// sign-out screen.
				isSignOut = true;
				util = new HttpUtil();
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("rowkey", getSharedPre().getString(Constant.PREFS_SHEET_ID, ""));
				showProgressDialog();
				util.sendPostRequest(ApiUtil.getSheetByRowKeyApi(), paramMap, handler_net, 1);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super.onKeyDown, so Activity's default key
		// handling is not run from here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting clock runnable, which would otherwise keep being queued after
		// the activity is gone.
		handler_clock.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the verified admin path starts settings with request code 1, so only that return
		// reloads the branding.
		if (requestCode == 1) {
			initData();
		}
	}
	/**
	 * Both request buttons reply here. The reply is read from whatever HttpUtil `util` holds when
	 * the message arrives, so the request that posts to this handler must be the last one assigned
	 * to `util`. The user-info request in onResume has its own `util_userinfo`.
	 */
	private Handler handler_net = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A malformed body or a missing code or data field throws JSONException, which
					// the catch below shows as the same load failure.
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");
					// Any code other than 200 is shown as a failure to load the sheet.
					if (code != 200) {
						sampleDialog("Sorry", MessageUtil.MESG_0019);
					} else {
						Sheet sheet = JSON.decode(jsonObject.getString("data"), Sheet.class);
						// The sign-out route depends only on has_id, and no extras go to either
						// sign-out screen.
						if (isSignOut) {
							isSignOut = false;
							Intent intent = new Intent();
							if (sheet.getHas_id().equals("1")) {
								intent.setClass(VisitorLandingActivity.this, SignOutIDActivity.class);
							} else {
								intent.setClass(VisitorLandingActivity.this, SignOutActivity.class);
							}

							VisitorLandingActivity.this.startActivity(intent);
						} else {
							// Excel sheets go to SigninIDActivity when has_id is "1" and to
							// SigninExcelActivity otherwise. Both get the form decoded from the
							// sheet's mobile field and the sheet itself. Other sheets open
							// EditSheetActivity with the form but without the sheet.
							if (sheet.getIs_excel().equals("1")) {
								if (sheet.getHas_id().equals("1")) {
									Intent intent = new Intent();
									intent.setClass(VisitorLandingActivity.this, SigninIDActivity.class);

									Bundle bundle = new Bundle();
									SISForm sf = JSON.decode(sheet.getMobile(), SISForm.class);
									bundle.putSerializable("sisForm", sf);
									bundle.putSerializable("currentSheet", sheet);
									intent.putExtras(bundle);

									VisitorLandingActivity.this.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(VisitorLandingActivity.this, SigninExcelActivity.class);

									Bundle bundle = new Bundle();
									SISForm sf = JSON.decode(sheet.getMobile(), SISForm.class);
									bundle.putSerializable("sisForm", sf);
									bundle.putSerializable("currentSheet", sheet);
									intent.putExtras(bundle);

									VisitorLandingActivity.this.startActivity(intent);
								}
							} else {
								Intent intent = new Intent();
								intent.setClass(VisitorLandingActivity.this, EditSheetActivity.class);

								Bundle bundle = new Bundle();
								bundle.putBoolean("isSignIn", true);
								SISForm sf = JSON.decode(sheet.getMobile(), SISForm.class);
								bundle.putSerializable("sisForm", sf);
								bundle.putBoolean("isEdit", false);
								intent.putExtras(bundle);
								VisitorLandingActivity.this.startActivity(intent);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					sampleDialog("Sorry", MessageUtil.MESG_0019);
				}
				// Reached after both the success path and a caught JSONException, so the progress
				// dialog closes either way.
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
	@SuppressLint("NewApi")
	private Handler handler_userinfo = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(util_userinfo.getData());
					// Any reply code other than 200 is ignored, and the cached user stays as it
					// was.
					if (jsonObject.getInt("code") == 200) {
						UserInfo user = JSON.decode(jsonObject.getString("data"), UserInfo.class);

						// Only the fields copied below change. Fields not copied, such as password
						// and org key, keep their cached values in the same object.
						UserInfo current_user = UserLoginfo.currentUser().getUser();
						current_user.setLogo(user.getLogo());
						current_user.setCompany(user.getCompany());
						current_user.setSlogan(user.getSlogan());
						current_user.setSend_email(user.getSend_email());

						current_user.setAd1(user.getAd1());
						current_user.setAd2(user.getAd2());
						current_user.setAd3(user.getAd3());

						current_user.setAd1_sys(user.getAd1_sys());
						current_user.setAd2_sys(user.getAd2_sys());
						current_user.setAd3_sys(user.getAd3_sys());

						current_user.setIs_paid(user.getIs_paid());
						UserLoginfo loginfo = UserLoginfo.currentUser();
						loginfo.setUser(current_user);
						// Saves the merged user under PREFS_USERINFO, so the refreshed branding
						// and paid flag are what prefs hold next.
						getSharedInfo().putString(Constant.PREFS_USERINFO, JSON.encode(current_user)).commit();

						// Re-applies the paid rule from initView, since the refresh may have
						// changed the paid flag.
						if (UserLoginfo.currentUser().getUser().getIs_paid().equals("1")) {
							iv_ad1.setVisibility(View.INVISIBLE);
							iv_ad2.setVisibility(View.INVISIBLE);
						} else {
							iv_ad1.setVisibility(View.VISIBLE);
							iv_ad2.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
