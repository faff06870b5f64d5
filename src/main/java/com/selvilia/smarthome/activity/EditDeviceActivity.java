/*
 * Renames a device. The id and current name come from the Intent extras, and the name is prefilled
 * for editing. The save button sends the new name to AppContext on a worker thread. The result
 * comes back as a coded Message to a UI-thread Handler, which shows a success or failure toast
 * and, on success, sets RESULT_OK.
 */
package com.selvilia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.common.UIHelper;

public class EditDeviceActivity extends ActionBarActivity {
	private Button deviceSaveBtn;
	private EditText deviceNameEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_device);
		// getExtras() is used directly, so the activity must be started with extras holding
		// deviceId and deviceName.
		final String deviceId = getIntent().getExtras().getString("deviceId");
		final String defaultDeviceName = getIntent().getExtras().getString("deviceName");
		deviceNameEdt = (EditText) findViewById(R.id.edt_device_name);
		deviceNameEdt.setText(defaultDeviceName);
		deviceSaveBtn = (Button) findViewById(R.id.btn_device_save);
		deviceSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String deviceName = deviceNameEdt.getText().toString();
				updateDeviceName(deviceId, deviceName);
			}
		});
	}

	public void updateDeviceName(final String deviceId, final String deviceName) {
		// An empty id or name does nothing: no request is sent, no toast appears and no field
		// error is set.
		if (!TextUtils.isEmpty(deviceId)&&!TextUtils.isEmpty(deviceName)) {
			// 更新資料
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						UIHelper.ToastMessage(EditDeviceActivity.this,
								getString(R.string.msg_edit_device_name_success));
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						resultIntent.putExtras(bundle);
						EditDeviceActivity.this.setResult(RESULT_OK, resultIntent);
					} else {
						UIHelper.ToastMessage(EditDeviceActivity.this,
								getString(R.string.msg_edit_device_name_error));
					}

				}
			};

			new Thread() {
				public void run() {
					Looper.prepare();
					Message msg = new Message();
					try {
						AppContext ac = (AppContext) getApplication();
						ac.updateDeviceName(deviceId, deviceName);
						msg.what = 1;
					} catch (AppException e) {
						// A login-required error also opens LoginActivity, in addition to the
						// failure toast.
						if (e.isNeedLoginExceptionn()) {
							Intent toLogin = new Intent(EditDeviceActivity.this, LoginActivity.class);
							startActivity(toLogin);
						}
						e.printStackTrace();
						msg.what = 0;
						msg.obj = e.getMessage();
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = getString(R.string.app_run_code_error);
					}
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}
}
