/*
 * Gives fragment-based screens the same lazily created progress dialog: it is built once, and each
 * later show replaces only the message.
 */
package com.selvilia.smarthome.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity带后台请求时的进度框（同ChannelActivity）
 */
public abstract class AbstractAsyncFragmentActivity extends FragmentActivity implements AsyncActivity {

	private ProgressDialog progressDialog;

	public void showLoadingProgressDialog() {
		showProgressDialog("Loading. Please wait...");
	}

	public void showProgressDialog(final CharSequence message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Before the first show there is no dialog, so this call is then a no-op.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
