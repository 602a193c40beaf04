package com.beltevik.signin.sheet;

import android.net.Uri;

import com.beltevik.signin.common.BaseActivity;

public class EditSheetActivity extends BaseActivity {

	public Uri imageUri;

	public void toEditSISFB(int position) {
	}

	public void deleteItem(int position) {
	}
}
