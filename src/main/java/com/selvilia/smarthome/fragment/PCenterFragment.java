/*
 * Shows the signed-in user's username, full name and phone number. onCreateView finds the three
 * text views and then calls loadMe. loadMe asks AppContext for the current user on a worker thread
 * and passes the outcome to a Handler made on the calling thread, which fills the views or shows a
 * toast. When the server answers that a login is needed, the worker also opens LoginActivity.
 */
package com.selvilia.smarthome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.activity.LoginActivity;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.common.UIHelper;

/**
 * 个人中心：当前登录用户的用户名、姓名和手机号
 */
public class PCenterFragment extends Fragment {

	private TextView txtUsername;
	private TextView txtFullname;
	private TextView txtMobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pcenter, container, false);
		txtUsername = (TextView) view.findViewById(R.id.txt_username);
		txtFullname = (TextView) view.findViewById(R.id.txt_fullname);
		txtMobile = (TextView) view.findViewById(R.id.txt_mobile);
		// The views must be found before loadMe, because the handler writes to these fields when
		// the reply arrives.
		loadMe();
		return view;
	}

	private void loadMe() {
		final Activity activity = getActivity();
		final AppContext ac = (AppContext) activity.getApplication();
		// Created during onCreateView, so the handler is bound to the main looper and
		// handleMessage may touch the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 页面已被替换时不再更新
				if (!isAdded()) {
					return;
				}
				// what is 1 with a UserDto on success, 0 with the AppException's message, or -1
				// with a generic error string; both failure codes share the toast below.
				if (msg.what == 1) {
					UserDto user = (UserDto) msg.obj;
					txtUsername.setText(getString(R.string.pcenter_username, user.getUsername()));
					// A null full name shows as the label with an empty value rather than the text
					// "null".
					txtFullname.setText(getString(R.string.pcenter_fullname, user.getFullname() == null ? "" : user.getFullname()));
					txtMobile.setText(getString(R.string.pcenter_mobile, user.getPhone()));
				} else {
					UIHelper.ToastMessage(activity, getString(R.string.msg_login_error) + msg.obj);
				}
			}
		};

		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				try {
					UserDto user = ac.me();
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					// The login screen opens straight from the worker thread, while the failure
					// toast still comes through the handler.
					if (e.isNeedLoginExceptionn()) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
					e.printStackTrace();
					msg.what = 0;
					msg.obj = e.getMessage();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = activity.getString(R.string.app_run_code_error);
				}
				handler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
}
