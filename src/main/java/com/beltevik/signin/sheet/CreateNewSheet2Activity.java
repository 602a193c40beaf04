/*
 * Runs the second step of building a sign-in sheet. It takes the field choices passed from the
 * first step under the "cnsBean" extra and turns each ticked one into a field definition with a
 * fixed id, label and input type. It then waits for Done, which needs a non-empty sheet name. Done
 * encodes the name and fields as JSON and posts them with the user's email to the create-sheet
 * API. The handler reads the reply through the shared util field and, on success, returns to the
 * sheet list.
 */
package com.beltevik.signin.sheet;

import android.content.DialogInterface;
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
import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.CNSBean;
import com.beltevik.signin.common.bean.SISForm2;
import com.beltevik.signin.common.bean.SISFormBean2;
import com.fenvetix.signinforms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewSheet2Activity extends BaseActivity {

	private EditText et_formName;
	private List<CNSBean> listCNSBean;
	List<SISFormBean2> list_sisfb2;
	private boolean isCheckOut = false;

	private HttpUtil util = null;
	private String sb_json = null;
	/**
	 * Gets the POST result on the main thread: what 1 is the request code passed to
	 * sendPostRequest, and the two network codes go to the base class's error dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println(util.getData());
				try {
					JSONObject jobj = new JSONObject(util.getData());
					// The reply's "data" member is an int status. 101 shows the MESG_0010 dialog
					// and 199 the success dialog. Any other value shows nothing but still
					// dismisses the progress dialog. A missing or non-numeric "data" falls into
					// the JSONException branch.
					int code = jobj.getInt("data");

					if (code == 101) {
						sampleDialog("Sorry", MessageUtil.MESG_0010);

					} else if (code == 199) {
						eventDialog("Success", MessageUtil.MESG_0027, "Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(CreateNewSheet2Activity.this, SheetsListActivity.class);
										// CLEAR_TOP reuses a SheetsListActivity already in the
										// task and finishes the activities above it, so both
										// create-sheet steps are closed rather than left on the
										// back stack.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});

					}
				} catch (JSONException e) {
					e.printStackTrace();
					sampleDialog(null, MessageUtil.MESG_0010);
				}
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_sheet2);

		// initView must run first, because init's click listener reads et_formName and
		// list_sisfb2, which initView sets up.
		initView();
		init();

	}

	public void initView() {
		sampleActionBar("Create New Sheet");
		et_formName = (EditText) findViewById(R.id.et_form_name);
		listCNSBean = (List<CNSBean>) getIntent().getSerializableExtra("cnsBean");
		list_sisfb2 = new ArrayList<SISFormBean2>();
		// Only beans with status set become fields, kept in the first step's list order. For
		// example, ticking First Name, Email and Sign Out gives two fields plus isCheckOut true.
		for (CNSBean cnsb : listCNSBean) {
			if (cnsb.isStatus()) {
				SISFormBean2 fb = new SISFormBean2();
				if (cnsb.getName().equals("First Name")) {
					fb.setForm_id("19258113");
					fb.setForm_label("First Name");
					fb.setForm_type(SISFormType.INPUT_TYPE);
				}
				if (cnsb.getName().equals("Last Name")) {
					fb.setForm_id("30740417");
					fb.setForm_label("Last Name");
					fb.setForm_type(SISFormType.INPUT_TYPE);

				}
				if (cnsb.getName().equals("Email")) {
					fb.setForm_id("80286553");
					fb.setForm_label("Email");
					fb.setForm_type(SISFormType.EMAIL_TYPE);

				}
				if (cnsb.getName().equals("Phone Number")) {
					fb.setForm_id("47711661");
					fb.setForm_label("Phone Number");
					fb.setForm_type(SISFormType.PHONE_TYPE);
				}
				if (cnsb.getName().equals("Address")) {
					fb.setForm_id("67125999");
					fb.setForm_label("Address");
					fb.setForm_type(SISFormType.INPUT_TYPE);
				}
				if (cnsb.getName().equals("Zip Code")) {
					fb.setForm_id("84174553");
					fb.setForm_label("Zip Code");
					fb.setForm_type(SISFormType.INPUT_TYPE);
				}
				if (cnsb.getName().equals("Photo")) {
					fb.setForm_id("23501817");
					fb.setForm_label("Photo");
					fb.setForm_type(SISFormType.IMAGE_TYPE);
				}
				if (cnsb.getName().equals("Signature")) {
					fb.setForm_id("34283575");
					fb.setForm_label("Signature");
					fb.setForm_type(SISFormType.SIGNATURE);
				}

				// Optional is stored as the text "true" or "false" by string concatenation, not as
				// a boolean.
				fb.setOptional(cnsb.isOptional()+"");

				// Sign Out is not a form field: it only switches isCheckOut, which later becomes
				// is_signout "1" instead of "0".
				if(cnsb.getName().equals("Sign Out")){
					isCheckOut=true;
				}else{
					list_sisfb2.add(fb);
				}

			}
		}

	}

	public void init() {
		Button bt_done = (Button) findViewById(R.id.bt_done);
		bt_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The name is checked again on each tap, and the same text is sent both inside
				// sheet_data and as sheet_name.
				if (Common.checkStringIsEmpty(et_formName.getText().toString())) {
					sampleDialog("Sorry", MessageUtil.MESG_0028);
				} else {
					SISForm2 sisf2 = new SISForm2();
					sisf2.setForm_name(et_formName.getText().toString());
					sisf2.setForm_bean(list_sisfb2);

					sb_json = JSON.encode(sisf2);

					// A new HttpUtil is made on every tap and stored in the field, so the handler
					// reads the data of the most recent request.
					util = new HttpUtil();

					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
					paramMap.put("sheet_name", et_formName.getText().toString());
					paramMap.put("sheet_data", sb_json);
					// The sheet time is the device clock in epoch milliseconds, sent as a decimal
					// string.
					paramMap.put("sheet_time", System.currentTimeMillis() + "");
					if(isCheckOut){
						paramMap.put("is_signout", "1");
					}else{
						paramMap.put("is_signout", "0");	
					}
					showProgressDialog();
					// The progress dialog shown just before is dismissed by the handler for what 1
					// and for unknown codes.
					util.sendPostRequest(ApiUtil.getCreatSheetApi(), paramMap, handler, 1);
				}
			}
		});
	}
}
