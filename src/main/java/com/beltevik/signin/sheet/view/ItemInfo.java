/*
 * Plain holder pairing an ImageView with an arbitrary object in public fields.
 */
package com.beltevik.signin.sheet.view;

import android.widget.ImageView;

public class ItemInfo {
	public ImageView dragImgView;
	public Object obj;
}
