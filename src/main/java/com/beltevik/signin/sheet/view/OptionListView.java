/*
 * A plain ListView subclass with no behavior of its own; both constructors pass straight to
 * ListView, the two-argument one serving layout inflation.
 */
package com.beltevik.signin.sheet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a select field's options.
 */
public class OptionListView extends ListView {

	public OptionListView(Context context) {
		super(context);
	}

	public OptionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
