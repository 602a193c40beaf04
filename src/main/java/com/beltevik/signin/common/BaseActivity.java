/*
 * Gives every screen that extends it one set of helpers, all using the activity itself as context.
 * The three action bar builders share customActionBar, which inflates a layout, writes the title
 * and installs it as the custom view. One progress dialog is created on first show and reused
 * after that. The network error helpers close that dialog before reporting. The preference helpers
 * all address the one private file named by Constant.PREFS_NAME.
 */
package com.beltevik.signin.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltevik.signin.common.bean.DeviceInfo;
import com.fenvetix.signinforms.R;

import java.util.Locale;

/**
 * Shared screen helpers: action bar layouts, dialogs, the progress dialog, the app's preferences
 * and the device details sent with logins.
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog = null;

	/**
	 * Each layout passed here must hold a TextView with id bar_title. The returned view lets
	 * callers find their own button in it, and the built-in title is hidden so only this title
	 * shows.
	 */
	private View customActionBar(int layoutId, String title) {
		View view = LayoutInflater.from(this).inflate(layoutId, null);
		((TextView) view.findViewById(R.id.bar_title)).setText(title);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		return view;
	}

	public void sampleActionBar(String title) {
		customActionBar(R.layout.action_bar_title, title);
	}

	public void rightImageButtonActionBar(String title, int drawableId, View.OnClickListener listener) {
		View view = customActionBar(R.layout.action_bar_right_bt_refreash, title);
		ImageButton button = (ImageButton) view.findViewById(R.id.bt_refreash);
		button.setImageResource(drawableId);
		button.setOnClickListener(listener);
	}

	public void rightButtonActionBar(String title, String buttonText, View.OnClickListener listener) {
		View view = customActionBar(R.layout.action_bar_right_bt_text, title);
		Button button = (Button) view.findViewById(R.id.bt_text);
		button.setText(buttonText);
		button.setOnClickListener(listener);
	}

	public void sampleDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public void eventDialog(String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(buttonText, listener).show();
	}

	public void showProgressDialog() {
		// Made once and reused, so repeated calls show the same dialog. It is not cancelable, so
		// only dismissProgressDialog closes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Does nothing when the dialog was never made or is already closed, so handlers may call
		// it on every reply.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void networkError() {
		dismissProgressDialog();
		sampleDialog("Network Error", "Network is unreachable, please check your network connection.");
	}

	public void networkNoRouteError() {
		dismissProgressDialog();
		sampleDialog("Network Error", "No route to host, please try again later.");
	}

	public SharedPreferences getSharedPre() {
		return getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call returns a new editor, and its changes are written only when the caller commits it.
	 */
	public SharedPreferences.Editor getSharedInfo() {
		return getSharedPre().edit();
	}

	public DeviceInfo getDeviceInfo() {
		DeviceInfo info = new DeviceInfo();
		info.setDevice_model(Build.MODEL);
		info.setDevice_version(Build.VERSION.RELEASE);
		info.setDevice_system("Android");
		info.setDevice_name(Build.DEVICE);
		try {
			// The app's own versionName, left as an empty string if the package lookup fails.
			info.setDevice_current_app_version(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			info.setDevice_current_app_version("");
		}
		// The locale as language_COUNTRY text, for example en_US.
		info.setDevice_locale(Locale.getDefault().toString());
		// ANDROID_ID from secure settings, the value later sent as the device identifier with
		// sign-ins.
		info.setDevice_identifier(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		return info;
	}

	/**
	 * Logout: forgets the user in memory and the one stored under "userinfo".
	 */
	public void clearLoginInfo() {
		UserLoginfo.clearLoginInfo();
		getSharedInfo().remove(Constant.PREFS_USERINFO).commit();
	}
}
