/*
 * Callback with a single refreshActivity method that takes any object.
 */
package com.beltevik.signin.sheet.view;

public interface DialogListener {
	public void refreshActivity(Object object);
}
