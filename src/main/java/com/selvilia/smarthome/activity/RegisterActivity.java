/*
 * Reads username, password and mobile, checks them locally, then registers on a background thread
 * and reports back on the main thread through a Handler. Validation marks every bad field with an
 * error but focuses only the first one in the order username, password, mobile. A progress dialog
 * covers the request and is dismissed however it ends; on success the screen closes.
 */
package com.selvilia.smarthome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.common.UIHelper;

/**
 * 注册：用户名、密码、手机号，经AppContext.register（ApiClient.register）注册，成功后回到登录页
 */
public class RegisterActivity extends AbstractAsyncActivity implements View.OnClickListener {

	private EditText mUsername;
	private EditText mPassword;
	private EditText mMobile;
	private Button btnRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mUsername = (EditText) findViewById(R.id.register_username);
		mPassword = (EditText) findViewById(R.id.register_password);
		mMobile = (EditText) findViewById(R.id.register_mobile);
		btnRegister = (Button) findViewById(R.id.register_btn_register);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		String mobile = mMobile.getText().toString();
		// Stays null while all checks pass; username and password need at least three characters,
		// so "ab" fails, and the first failing field found is kept here.
		View focusView = null;
		// 验证用户名、密码、手机号，焦点给第一个出错的输入框
		if (username.length() < 3) {
			mUsername.setError(getString(R.string.error_invalid_username));
			focusView = mUsername;
		}
		if (password.length() < 3) {
			mPassword.setError(getString(R.string.error_invalid_password));
			if (focusView == null) {
				focusView = mPassword;
			}
		}
		// The mobile only has to be non-empty; its digits and length are not checked.
		if (TextUtils.isEmpty(mobile)) {
			mMobile.setError(getString(R.string.error_invalid_mobile));
			if (focusView == null) {
				focusView = mMobile;
			}
		}
		if (focusView != null) {
			focusView.requestFocus();
		} else {
			UserDto user = new UserDto();
			user.setUsername(username);
			user.setPassword(password);
			user.setPhone(mobile);
			register(user);
		}
	}

	private void register(final UserDto user) {
		// Created on the main thread with no arguments, so it is bound to the main Looper and
		// handleMessage runs where the dialog and toasts may be touched.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				// what is 1 on success, 0 for an AppException whose message is appended to the
				// failure text, and -1 for any other exception with a generic error string.
				if (msg.what == 1) {
					UIHelper.ToastMessage(RegisterActivity.this, R.string.msg_register_success);
					RegisterActivity.this.finish();
				} else {
					UIHelper.ToastMessage(RegisterActivity.this, getString(R.string.msg_register_fail) + msg.obj);
				}
			}
		};

		showProgressDialog("正在注册");
		new Thread() {
			public void run() {
				// Gives the worker thread its own Looper; quit is called before loop, so loop
				// returns at once and the thread ends.
				Looper.prepare();
				Message msg = new Message();
				try {
					// The cast requires the app's Application class to be AppContext.
					AppContext ac = (AppContext) getApplication();
					ac.register(user);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = e.getMessage();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = getString(R.string.app_run_code_error);
				}
				// Sent after both catches, so each attempt posts exactly one message and the
				// dialog is always dismissed.
				handler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
}
