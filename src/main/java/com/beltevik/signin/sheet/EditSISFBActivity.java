/*
 * Edits one form field received under the "sisfb" and "position" extras. Its type decides which
 * inputs appear: the label only, the label with a placeholder, or the label with an editable
 * option list. Options are added through a dialog and removed through a long-press context menu on
 * the list. Save copies the inputs back into the same bean and returns it with the unchanged
 * position under result code R_CODE_1, then finishes.
 */
package com.beltevik.signin.sheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.ResultCode;
import com.beltevik.signin.common.SISFormType;
import com.beltevik.signin.common.bean.SISFormBean;
import com.beltevik.signin.sheet.adapter.OptionsListAdapter;
import com.beltevik.signin.sheet.view.OptionListView;
import com.fenvetix.signinforms.R;

import java.util.List;

public class EditSISFBActivity extends BaseActivity {

	private LinearLayout ll_holder;
	private LinearLayout ll_options;
	private EditText et_lable;
	private EditText et_holder;
	/**
	 * Kept as the string received so the caller can match the returned bean to the entry it came
	 * from.
	 */
	private String position;
	private SISFormBean sisfb;
	
	private OptionListView dragListView;
	private OptionsListAdapter adapter = null;
	private List<String> optionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sisfb);

		initView();
		init();
	}

	public void initView() {
		// Save writes only the inputs that init showed for this type, so hidden fields keep their
		// received values.
		rightButtonActionBar("Edit Sheet", "Save", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();// 创建Bundle对象
				bundle.putString("position", position);
				String type = sisfb.getForm_type();
				// These type groups must stay the same as the ones in init, because optionList is
				// only assigned in init's last branch. Save's last branch writes it back.
				if (type.equals(SISFormType.INPUT_TYPE) || type.equals(SISFormType.EMAIL_TYPE) || type.equals(SISFormType.PHONE_TYPE) || type.equals(SISFormType.ID_TYPE)) {
					sisfb.setForm_label(et_lable.getText().toString());
					sisfb.setForm_input_placeholder(et_holder.getText().toString());
				} else if (type.equals(SISFormType.TIME_TYPE) || type.equals(SISFormType.DATE_TYPE) || type.equals(SISFormType.INFO)) {
					sisfb.setForm_label(et_lable.getText().toString());
				} else if (type.equals(SISFormType.IMAGE_TYPE) || type.equals(SISFormType.SIGNATURE)) {
					sisfb.setForm_label(et_lable.getText().toString());
				} else {
					sisfb.setForm_label(et_lable.getText().toString());
					sisfb.setForm_select_options(optionList);
				}
				bundle.putSerializable("sisfb", sisfb);// 将SISFormBean对象添加到Bundle中
				intent.putExtras(bundle);// 将Bundle添加到Intent中
				EditSISFBActivity.this.setResult(ResultCode.R_CODE_1, intent);
				EditSISFBActivity.this.finish();
			}
		});

		et_lable = (EditText) findViewById(R.id.sis_edit_label);
		et_holder = (EditText) findViewById(R.id.sis_edit_placeholder);
		ll_holder = (LinearLayout) findViewById(R.id.linearLayout_holder);
		ll_options = (LinearLayout) findViewById(R.id.linearLayout_options);

	}

	/**
	 * Needs the views found in initView, so it runs after it in onCreate; a missing "sisfb" extra
	 * would fail at the first getter call.
	 */
	public void init() {

		Intent intent = getIntent();
		position = intent.getStringExtra("position");
		sisfb = (SISFormBean) intent.getSerializableExtra("sisfb");
		System.out.println(position);
		System.out.println(sisfb.getForm_label());

		String type = sisfb.getForm_type();
		if (type.equals(SISFormType.INPUT_TYPE) || type.equals(SISFormType.EMAIL_TYPE) || type.equals(SISFormType.PHONE_TYPE) || type.equals(SISFormType.ID_TYPE)) {
			ll_options.setVisibility(View.GONE);
			et_lable.setText(sisfb.getForm_label());
			et_holder.setText(sisfb.getForm_input_placeholder());

		} else if (type.equals(SISFormType.TIME_TYPE) || type.equals(SISFormType.DATE_TYPE) || type.equals(SISFormType.INFO)) {
			ll_holder.setVisibility(View.GONE);
			ll_options.setVisibility(View.GONE);
			et_lable.setText(sisfb.getForm_label());
		} else if (type.equals(SISFormType.IMAGE_TYPE) || type.equals(SISFormType.SIGNATURE)) {
			ll_holder.setVisibility(View.GONE);
			ll_options.setVisibility(View.GONE);
			et_lable.setText(sisfb.getForm_label());
		} else {
			ll_holder.setVisibility(View.GONE);
			et_lable.setText(sisfb.getForm_label());
			dragListView = (OptionListView) findViewById(R.id.listView_options);
			dragListView.setVerticalScrollBarEnabled(false);
			// Adds and deletes go to this list and the adapter then refreshes, so the screen and
			// the saved options stay in step.
			optionList = sisfb.getForm_select_options();
			
			adapter = new OptionsListAdapter(this, optionList);
			dragListView.setAdapter(adapter);
			// Item id 0 is Delete and 1 is Cancel; onContextItemSelected acts only on id 0.
			dragListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("Delete Option");
					menu.add(0, 0, 0, "Delete");
					menu.add(0, 1, 0, "Cancel");
				}
			});
			
			Button bt = (Button)findViewById(R.id.add_bt);
			bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The dialog's input is built fresh on each tap, so an earlier entry's text is
					// never carried over.
					final EditText input = new EditText(EditSISFBActivity.this);
					input.setFocusable(true);
					
					new AlertDialog.Builder(EditSISFBActivity.this).setTitle("Add Option")
							.setIcon(android.R.drawable.ic_dialog_info).setView(input)
							.setPositiveButton("Add", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String inputName = input.getText().toString();
									System.out.println("inputName " + inputName);
									// The typed text is added at the end of the list as is.
									optionList.add(inputName);
									adapter.notifyDataSetChanged();
									dragListView.invalidate();
									
								}
							})
							.setNegativeButton("Cancel", null).show();
					
				}
			});
			
			
		}

	}

	/**
	 * Menu info is cast to AdapterContextMenuInfo, which holds the list row that was long-pressed.
	 * Only dragListView registers this menu, so the cast relies on that list being the source.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int selectedPosition = menuInfo.position; // 得到listview中被选中的位置
		switch (item.getItemId()) {
		case 0:
			// 删除操作
			System.out.println("AdapterContextMenuInfo = " + selectedPosition);
			// Removes by row index, so row 2 on screen deletes optionList element 2; Cancel (id 1)
			// skips this and changes nothing.
			optionList.remove(selectedPosition);
			adapter.notifyDataSetChanged();
			dragListView.invalidate();
			
			break;
		}
		return super.onContextItemSelected(item);
	}
}
