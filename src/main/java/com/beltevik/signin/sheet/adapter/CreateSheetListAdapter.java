/*
 * Binds a list of CNSBean items to rows that each show a name and two switches, writing switch
 * changes straight back into the shared beans so the caller's list holds the choices. The first
 * switch sets a bean's status and refreshes the list; the second sets its optional flag and is
 * enabled only while status is on.
 */
package com.beltevik.signin.sheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.beltevik.signin.common.bean.CNSBean;
import com.beltevik.signin.sheet.view.SwitchButton;
import com.fenvetix.signinforms.R;

import java.util.List;

public class CreateSheetListAdapter extends BaseAdapter {

	private List<CNSBean> listData;
	private LayoutInflater mInflater;
	private Context mContext;

	public CreateSheetListAdapter(Context context, List<CNSBean> listData) {
		this.listData = listData;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// A fresh row is inflated on every call and convertView is not used, so each row's
		// listeners bind only to the bean at this position.
		view = mInflater.inflate(R.layout.create_sheet_list_item, null);

		TextView tv = (TextView) view.findViewById(R.id.textView_name);
		tv.setText(listData.get(position).getName());

		SwitchButton tb = (SwitchButton) view.findViewById(R.id.toggleButton1);
		final CNSBean cnsb = listData.get(position);

		// The state is restored before the listener is attached, so restoring it neither writes
		// back to the bean nor triggers a refresh.
		tb.setChecked(cnsb.isStatus());
		tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				cnsb.setStatus(flag);
				// Rebuilding the rows runs the block below again, so the second switch is enabled
				// or disabled to match the new status.
				CreateSheetListAdapter.this.notifyDataSetChanged();
			}
		});

		SwitchButton tb2 = (SwitchButton) view.findViewById(R.id.toggleButton2);
		if (cnsb.isStatus()) {
			tb2.setEnabled(true);
			tb2.setChecked(cnsb.isOptional());
		} else {
			tb2.setEnabled(false);
		}

		tb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				cnsb.setOptional(flag);
			}
		});
		return view;
	}
}
