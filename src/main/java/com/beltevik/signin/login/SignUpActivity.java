/*
 * Runs in two modes, chosen by whether UserLoginfo holds a user. Both modes reject a blank
 * company, name or country. Both take a logo picked from the gallery, which is shown at once and
 * uploaded on a worker thread whose reply sets logo_url. A new user's values go on as intent
 * extras. A logged-in user's values are posted to the update API and, on code 199, copied into the
 * in-memory user and saved as JSON under the userinfo preference.
 */
package com.beltevik.signin.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.HttpXmlClient;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.UserInfo;
import com.fenvetix.signinforms.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of sign-up: company name, slogan, name, country and a logo, handed to SignUp2Activity
 * as extras. For a logged-in user it shows the stored details and saves them with updataUser.
 */
public class SignUpActivity extends BaseActivity {

	/**
	 * util and paramMap are kept as fields because the handler reads both the reply and the values
	 * sent once the update request answers.
	 */
	private HttpUtil util = null;
	private Map<String, String> paramMap = null;
	private UserInfo user = null;
	private ImageView iv_logo;
	// Set by the upload thread when uploadImage answers 205.
	private String logo_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		user = UserLoginfo.currentUser().getUser();
		iv_logo = (ImageView) findViewById(R.id.imageViewLogo);
		Button button = (Button) findViewById(R.id.btSignUpNext);

		// With no user the screen is a sign-up. Otherwise the fields start from the stored user,
		// and the button saves instead of going on.
		if (user == null) {
			sampleActionBar("Sign Up");
		} else {
			sampleActionBar("Company Information");
			button.setText("Save");
			((EditText) findViewById(R.id.etCompanyName)).setText(user.getCompany());
			((EditText) findViewById(R.id.etSlogan)).setText(user.getSlogan());
			((EditText) findViewById(R.id.etName)).setText(user.getNickName());
			((EditText) findViewById(R.id.etCountry)).setText(user.getCountry());
			logo_url = user.getLogo();
			// An existing logo is loaded from its URL. logo_url keeps it, so saving without a new
			// picture resends the same URL.
			if (!Common.checkStringIsEmpty(logo_url)) {
				Picasso.with(getApplicationContext()).load(logo_url).into(iv_logo);
			}
		}

		iv_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 1 is the only one onActivityResult acts on.
				startActivityForResult(intent, 1);
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String company = ((EditText) findViewById(R.id.etCompanyName)).getText().toString();
				String slogan = ((EditText) findViewById(R.id.etSlogan)).getText().toString();
				String name = ((EditText) findViewById(R.id.etName)).getText().toString();
				String country = ((EditText) findViewById(R.id.etCountry)).getText().toString();

				// Checked in this order, stopping at the first blank one; the slogan may be empty.
				if (Common.checkStringIsEmpty(company)) {
					sampleDialog("Sorry", MessageUtil.MESG_0011);
					return;
				}
				if (Common.checkStringIsEmpty(name)) {
					sampleDialog("Sorry", MessageUtil.MESG_0037);
					return;
				}
				if (Common.checkStringIsEmpty(country)) {
					sampleDialog("Sorry", MessageUtil.MESG_0038);
					return;
				}

				if (user == null) {
					Intent intent = new Intent();
					intent.setClass(SignUpActivity.this, SignUp2Activity.class);
					intent.putExtra("CompanyName", company);
					intent.putExtra("slogan", slogan);
					// Still empty unless an upload answered 205.
					intent.putExtra("logo_url", logo_url);
					intent.putExtra("nickname", name);
					intent.putExtra("country", country);
					startActivity(intent);
				} else {
					util = new HttpUtil();
					paramMap = new HashMap<String, String>();
					paramMap.put("email", user.getEmail());
					paramMap.put("company", company);
					paramMap.put("slogan", slogan);
					paramMap.put("logo_url", logo_url);
					paramMap.put("nickname", name);
					paramMap.put("country", country);
					showProgressDialog();
					// Message id 1 routes the reply to the handler's save branch.
					util.sendPostRequest(ApiUtil.getUpdataUserApi(), paramMap, handler, 1);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores a cancelled pick or any other request.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// The picked image is loaded whole and shown before the upload. A read failure leaves
			// both the logo and the dialog as they were.
			final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			iv_logo.setImageBitmap(bitmap);
			showProgressDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String str_json = HttpXmlClient.postImg(ApiUtil.getUploadImageApi(), bitmap);
					try {
						JSONObject jsonObject = new JSONObject(str_json);
						// Only code 205 replaces logo_url. An empty or unparsable reply throws
						// JSONException and keeps the old value.
						if (jsonObject.getInt("code") == 205) {
							logo_url = jsonObject.getString("data");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any id but 1, 440 and 441 only closes the progress dialog.
					handler.sendEmptyMessage(2);
				}
			}).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages, including the one from the
	 * upload thread, are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					// The map holds the values that were sent, so the user is updated with exactly
					// those even if the fields changed since.
					if (jsonObject.getInt("code") == 199) {
						user.setCompany(paramMap.get("company"));
						user.setSlogan(paramMap.get("slogan"));
						user.setLogo(paramMap.get("logo_url"));
						user.setNickName(paramMap.get("nickname"));
						user.setCountry(paramMap.get("country"));
						// Re-encoded so the next launch, which rebuilds the user from this
						// preference, sees the new details.
						getSharedInfo().putString(Constant.PREFS_USERINFO, JSON.encode(user)).commit();
						sampleDialog("Success", MessageUtil.MESG_009);
					} else {
						sampleDialog("Sorry", MessageUtil.MESG_0010);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a parse error, so the dialog closes either way.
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
}
