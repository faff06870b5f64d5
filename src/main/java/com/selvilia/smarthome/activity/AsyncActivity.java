/*
 * Progress-dialog contract for activities that run background loads.
 */
package com.selvilia.smarthome.activity;

public interface AsyncActivity {
	public void showLoadingProgressDialog();
	public void showProgressDialog(final CharSequence message);
	public void dismissProgressDialog();
}
