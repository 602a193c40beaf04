package com.beltevik.signin.sheet.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per option of a select field. The list is the caller's, so its adds and deletes show
 * after notifyDataSetChanged.
 */
public class OptionsListAdapter extends ArrayAdapter<String> {

	public OptionsListAdapter(Context context, List<String> options) {
		super(context, android.R.layout.simple_list_item_1, options);
	}
}
