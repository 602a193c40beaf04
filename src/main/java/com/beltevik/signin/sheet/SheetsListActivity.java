/*
 * Lists the signed-in user's sheets, lets one row be checked as the current sheet, opens sheets
 * for viewing or editing, and deletes the user's own sheets through a context menu. setData posts
 * the user's email and device identifier to the user-sheet API, and handler parses the reply into
 * list_usr and list_sys and builds mylist, the flat row list bound to SheetsListAdapter by
 * initList. Later decisions rest on row positions in mylist: the tap listener, the delete menu and
 * handler_del all find the user's own rows from list_usr.size(). disCheck saves the checked
 * sheet's rowkey and check-out flag to shared preferences, and the next button saves the adapter's
 * selection before moving on to visitor landing.
 */
package com.beltevik.signin.sheet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.beltevik.signin.common.ApiUtil;
import com.beltevik.signin.common.BaseActivity;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.HttpUtil;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.UserLoginfo;
import com.beltevik.signin.common.bean.SISForm;
import com.beltevik.signin.common.bean.Sheet;
import com.beltevik.signin.sheet.adapter.SheetsListAdapter;
import com.beltevik.signin.visitor.VisitorLandingActivity;
import com.fenvetix.signinforms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetsListActivity extends BaseActivity {
	/**
	 * Replaced by every request this screen sends; each handler reads its reply with
	 * util.getData(), so it reads whichever HttpUtil was created last.
	 */
	private HttpUtil util = null;
	private boolean isUpdata;
	/**
	 * Taken from the hidenNextbt intent extra in onCreate; it must be set before initView, which
	 * hides the next button when it is true.
	 */
	private boolean isHidenNextbt;

	private List<Sheet> list_sys;
	private List<Sheet> list_usr;
	/**
	 * Rows handed to the adapter, so an index here is a ListView position; rebuilt from empty on
	 * each successful load.
	 */
	private List<Sheet> mylist;
	private List<Sheet> list_select;
	/**
	 * Handles the user-sheet reply on the UI thread. Only code 200 rebuilds the lists and the
	 * adapter; any other code, or a JSON error, keeps the rows already shown and only closes the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");
					if (code == 200) {
						// New lists on each load, so a refresh replaces the rows instead of
						// appending to them.
						list_sys = new ArrayList<Sheet>();
						list_usr = new ArrayList<Sheet>();
						mylist = new ArrayList<Sheet>();
						// Expected shape: data.para1.data holds the system sheets and
						// data.para2.data the user's own; a missing key throws JSONException and
						// stops the rebuild.
						JSONObject data = (JSONObject) jsonObject.get("data");
						JSONObject data_sys = (JSONObject) data.get("para1");
						JSONObject data_usr = (JSONObject) data.get("para2");
						JSONArray ja_sys = data_sys.getJSONArray("data");
						JSONArray ja_usr = data_usr.getJSONArray("data");
						for (int i = 0; i < ja_sys.length(); i++) {
							JSONObject jb = ja_sys.getJSONObject(i);
							// Each element is turned back into text and decoded by JSONIC into a
							// Sheet.
							list_sys.add(JSON.decode(jb.toString(),
									Sheet.class));
						}
						for (int i = 0; i < ja_usr.length(); i++) {
							JSONObject jb = ja_usr.getJSONObject(i);
							list_usr.add(JSON.decode(jb.toString(),
									Sheet.class));
						}
						// list layout: create entry, user header, user sheets, system header, system sheets
						Sheet createEntry = new Sheet();
						createEntry.setSheet_name("Create New Sheet");
						createEntry.setMobile(null);
						mylist.add(createEntry);
						Sheet userHeader = new Sheet();
						userHeader.setSheet_name("SHEETS CREATED BY YOU");
						userHeader.setMobile(null);
						mylist.add(userHeader);
						for (Sheet sheet : list_usr) {
							mylist.add(sheet);
						}
						// Example: with 2 user sheets and 3 system sheets, mylist holds 8 rows: 0
						// create, 1 user header, 2 and 3 user sheets, 4 system header, 5 to 7
						// system sheets.
						Sheet systemHeader = new Sheet();
						systemHeader.setSheet_name("SYSTEM DEFAULT SHEETS");
						systemHeader.setMobile(null);
						mylist.add(systemHeader);

						for (Sheet sheet : list_sys) {
							mylist.add(sheet);
						}
						// A new adapter is built on each load, so checks kept in the previous
						// adapter's checkedMap are not carried over.
						initList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			default:
				dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Handles the delete reply. Code 199 means the sheet was deleted, 101 and 115 show error
	 * messages, and any other code only closes the progress dialog.
	 */
	private Handler handler_del = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");
					if (code == 101) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0010);
					} else if (code == 199) {
						// Removes the row recorded in onContextItemSelected, so selectedPosition
						// must still point at the row whose rowkey was sent. list_usr shrinks with
						// it, as the row tap and the context menu count own rows by its size.
						list_usr.remove(mylist.get(selectedPosition));
						// mylist.remove returns the removed Sheet, which is then dropped from the
						// adapter's selection as well.
						adapter.selectedData.remove(mylist.remove(selectedPosition));
						// The checks below the removed row move up with their sheets.
						for (int i = selectedPosition; i < mylist.size(); i++) {
							// Example: with 6 rows and row 3 deleted, mylist has 5 rows and the
							// loop sets the check of row 3 from row 4 and row 4 from row 5.
							adapter.checkedMap.put(i, adapter.checkedMap.get(i + 1));
						}
						adapter.notifyDataSetChanged();
						listView.invalidate();
					} else if (code == 115) {
						sampleDialog("Sorry",
								MessageUtil.MESG_0031);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			default:
				dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Handles the reply to the select-form request sent by disCheck; the local check and the
	 * preferences were already set when that request went out, so on success only the progress
	 * dialog is closed.
	 */
	private Handler handler_selectForm = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println(util.getData());
				try {
					JSONObject jsonObject = new JSONObject(util.getData());
					int code = jsonObject.getInt("code");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgressDialog();
				break;
			case Constant.HTTPCODE_NETWORK_NO_ROUTE:
				networkNoRouteError();
				break;
			case Constant.HTTPCODE_NETWORK_ERROR:
				networkError();
				break;
			default:
				dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private ListView listView = null;
	private SheetsListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHidenNextbt = getIntent().getBooleanExtra("hidenNextbt", false);
		initView();
		isUpdata = false;
		setData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			isUpdata = true;
			setData();
		}
	}

	public void initView() {
		setContentView(R.layout.activity_sheets_list);
		// The refresh button runs the same load as onCreate and builds the list and adapter again.
		rightImageButtonActionBar("Sheets List", R.drawable.refresh_bt,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						isUpdata = true;
						setData();
					}

				});

		Button bt_next = (Button) findViewById(R.id.bt_next);
		if (isHidenNextbt) {
			bt_next.setVisibility(View.GONE);
		}
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The adapter's selection is saved before the check, so it is stored even when no
				// sheet is checked. Before the list has loaded there is no adapter to save.
				if (adapter != null) {
					getSharedInfo()
							.putString(Constant.PREFS_SELECTED_DATA,
									new Gson().toJson(adapter.selectedData))
							.commit();
				}

				// The screen is left only when a row is checked; otherwise the user stays and sees
				// MESG_0026.
				if (checkSheetSelect()) {
					Intent intent = new Intent();
					intent.setClass(SheetsListActivity.this,
							VisitorLandingActivity.class);
					startActivity(intent);
					finish();
				} else {
					sampleDialog(null, MessageUtil.MESG_0026);
				}
			}
		});
	}

	/**
	 * Binds mylist to a new adapter and sets up taps and the delete menu. In this screen it runs
	 * only after a code 200 load, so mylist and list_usr are filled.
	 */
	public void initList() {
		listView = (ListView) findViewById(R.id.sheets_list);
		adapter = new SheetsListAdapter(this, mylist);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The create screen is started without a result, so returning from it does not
				// reload the list through onActivityResult.
				if (position == 0) {
					// create new sheet
					Intent intent = new Intent();
					intent.setClass(SheetsListActivity.this,
							CreateNewSheetActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(SheetsListActivity.this,
							EditSheetActivity.class);
					Bundle bundle = new Bundle();
					String sheet_mobile = mylist.get(position).getMobile();
					// The sheet's mobile field holds its form as JSON, decoded here into the
					// SISForm passed to the edit screen.
					SISForm sf = JSON.decode(sheet_mobile, SISForm.class);
					bundle.putSerializable("sisForm", sf);
					bundle.putString("sheet_id", mylist.get(position)
							.getRowkey());
					bundle.putBoolean("isSignIn", false);
					// The user's own sheets sit at positions 2 to list_usr.size() + 1, for example
					// rows 2 to 4 with 3 own sheets. isEdit is true only for such a row, for a
					// verified user, when is_excel is not "1".
					if (position >= 2 && position < list_usr.size() + 2) {
						if (UserLoginfo.isVerify()) {
							// 即使是自己的表格也不能设置isEdit = true,因为可能从Excel文件里面导入的
							// 那样他就一直signin不进去了。
							if (mylist.get(position).getIs_excel().equals("1")) {
								bundle.putBoolean("isEdit", false);
							} else {
								bundle.putBoolean("isEdit", true);
							}
						} else {
							bundle.putBoolean("isEdit", false);
						}
					} else {
						bundle.putBoolean("isEdit", false);
					}
					intent.putExtras(bundle);
					// Request code 10 lets a RESULT_OK from the edit screen reload the list.
					startActivityForResult(intent, 10);
				}
			}

		});

		// Item ids 0 and 1 are what onContextItemSelected tests; only id 0 can start a delete.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle("Do you want to delete this sheet?");
				menu.add(0, 0, 0, "Yes");
				menu.add(0, 1, 0, "Cancel");

			}
		});
	}

	/**
	 * Without a logged-in user, a non-cancelable alert is shown whose button finishes the screen.
	 * Otherwise the email and device identifier are posted with what 1, and the reply goes to
	 * handler.
	 */
	public void setData() {
		if (UserLoginfo.currentUser().getUser() == null) {
			new AlertDialog.Builder(this)
					.setTitle("Alert")
					.setMessage("Something went wrong, Please restart app!")
					.setCancelable(false)
					.setPositiveButton("ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		} else {
			util = new HttpUtil();
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
			paramMap.put("device_identifier", getDeviceInfo().getDevice_identifier());
			showProgressDialog();
			util.sendPostRequest(ApiUtil.getUserSheetApi(), paramMap, handler, 1);
		}
	}

	/**
	 * Position of the row whose context menu was last used; handler_del reads it again when the
	 * delete reply arrives, so it must still name that row.
	 */
	private int selectedPosition;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo());
		selectedPosition = contextMenuInfo.position;
		System.out.println("AdapterContextMenuInfo = " + selectedPosition);
		if (item.getItemId() == 0) {// yes
			// Row 0 is the create entry and row 1 the header of the user's sheets; neither can be
			// deleted.
			if (selectedPosition <= 1) {
				return false;
			} else if (selectedPosition > (list_usr.size() + 1)) {// 不能删除系统表格
				sampleDialog("Sorry",
						MessageUtil.MESG_0031);
			} else {
				// Only a verified user sends the delete request; other users see MESG_0032.
				if (UserLoginfo.isVerify()) {
					util = new HttpUtil();
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
					paramMap.put("rowkey", mylist.get(selectedPosition).getRowkey());
					showProgressDialog();
					util.sendPostRequest(ApiUtil.getDelSheetApi(), paramMap,
							handler_del, 1);
				} else {
					sampleDialog(
							"Sorry",
							MessageUtil.MESG_0032);
				}

			}
		}
		// Every path except rows 0 and 1 returns the superclass result.
		return super.onContextItemSelected(item);
	}

	/**
	 * Makes position the only checked row: every other row is unchecked and removed from
	 * selectedData, and for position the select-form request is sent and its rowkey and check-out
	 * flag are saved as the current sheet.
	 */
	public void disCheck(int position) {
		System.out.println(position);
		int count = adapter.getCount();

		for (int i = 0; i < count; i++) {
			if (i != position) {
				adapter.checkedMap.put(i, false);
				adapter.selectedData.remove(mylist.get(i));
				adapter.notifyDataSetChanged();
			} else {
				System.out.println("mylist.get(position).getRowkey()");

				util = new HttpUtil();
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("email", UserLoginfo.currentUser().getUser().getEmail());
				paramMap.put("sheet_rowkey", mylist.get(position).getRowkey());
				showProgressDialog();
				util.sendPostRequest(ApiUtil.getSelectFormApi(), paramMap,
						handler_selectForm, 1);
				// The sign-in screen reads these back: PREFS_SHEET_ID as sheet_rowkey and
				// PREFS_IS_CHECK_OUT as is_check_out.
				getSharedInfo()
						.putString(Constant.PREFS_IS_CHECK_OUT,
								mylist.get(position).getIs_check_out())
						.commit();
				getSharedInfo().putString(Constant.PREFS_SHEET_ID,
						mylist.get(position).getRowkey()).commit();
				adapter.checkedMap.put(i, true);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Returns true at the first row whose checkedMap entry is true; before the list has loaded the
	 * adapter is null and the result is false.
	 */
	public boolean checkSheetSelect() {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.checkedMap.get(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (checkSheetSelect()) {
			finish();
		} else {
			sampleDialog(null, MessageUtil.MESG_0026);
		}

		return false;
	}

}
