/*
 * Shows sheets in a list where position 0 and every sheet with a mobile value get a checkable row,
 * while sheets with no mobile value get a plain, disabled row. Ticking a checkbox records it in
 * checkedMap by position and adds the sheet to selectedData, both public so the hosting activity
 * can read them; unticking reverses both. The adapter calls back into SheetsListActivity for
 * dialogs and disCheck, so it must be built with one as its context.
 */
package com.beltevik.signin.sheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.beltevik.signin.common.Common;
import com.beltevik.signin.common.Constant;
import com.beltevik.signin.common.MessageUtil;
import com.beltevik.signin.common.bean.Sheet;
import com.beltevik.signin.sheet.SheetsListActivity;
import com.fenvetix.signinforms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetsListAdapter extends BaseAdapter {
	private List<Sheet> listData;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Checked state keyed by list position; the constructor puts false for every index from 0 to
	 * size-1, and getView reads it with get, so each row index needs an entry.
	 */
	public Map<Integer, Boolean> checkedMap;
	public List<Sheet> selectedData;

	private float x;
	private float ux;
	private Button curDel_btn;

	public SheetsListAdapter(Context context, List<Sheet> listData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		selectedData = new ArrayList<Sheet>();
		// The cast fails unless the context is a SheetsListActivity.
		SheetsListActivity sheetAct = (SheetsListActivity) mContext;

		checkedMap = new HashMap<Integer, Boolean>();
		String sys_sheet_id = sheetAct.getSharedPre().getString(Constant.PREFS_SHEET_ID, "");
		for (int i = 0; i < listData.size(); i++) {
			if (Common.checkStringIsEmpty(sys_sheet_id)) {
				checkedMap.put(i, false);
			} else {
				checkedMap.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Row 0 is always clickable; other rows are clickable only when the sheet has a mobile
		// value, which matches the rows that get a working checkbox in getView.
		if (position == 0) {
			return true;
		} else {
			return listData.get(position).getMobile() != null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {
			view = mInflater.inflate(R.layout.sheets_split, null);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.sheets_list_checkBox);
			// Row 0 uses the checkable layout but hides its box, so it looks like the selectable
			// rows without being tickable.
			checkbox.setVisibility(View.INVISIBLE);
		} else {
			Sheet sf = listData.get(position);
			if (sf.getMobile() == null) {
				view = mInflater.inflate(R.layout.sheets_items, null);
			} else {
				view = mInflater.inflate(R.layout.sheets_split, null);
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.sheets_list_checkBox);
				checkbox.setChecked(checkedMap.get(position));
				checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v, boolean flag) {
						SheetsListActivity sheetAct = (SheetsListActivity) mContext;
						if (flag) {
							// The size check runs before the add, so with six sheets already
							// selected a seventh is refused, its map entry reset to false and the
							// list redrawn to clear the tick; up to six can be chosen.
							if (SheetsListAdapter.this.selectedData.size() > 5) {
								SheetsListAdapter.this.checkedMap.put(position, false);
								sheetAct.sampleDialog(null, MessageUtil.MESG_0040);
								SheetsListAdapter.this.notifyDataSetChanged();
								return;
							}
							SheetsListAdapter.this.checkedMap.put(position, true);
							selectedData.add(listData.get(position));
							// Tells the activity which position was just ticked.
							sheetAct.disCheck(position);
						} else {
							SheetsListAdapter.this.checkedMap.put(position, false);
							selectedData.remove(listData.get(position));
						}
						SheetsListAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}

		TextView textView = (TextView) view.findViewById(R.id.itemTitle);
		textView.setText(listData.get(position).getSheet_name());
		Sheet sheet = listData.get(position);
		// Sheets whose is_excel is "1" get green titles; the others keep the layout's colour.
		if (sheet.getIs_excel().equals("1")) {
			textView.setTextColor(mContext.getResources().getColor(R.color.sis_excel_green));
		}
		return view;
	}
}
