/*
 * Lets the user type or scan a device serial number and binds it to the account through AppContext
 * on a worker thread. A click on the save button, or a successful return from CaptureActivity,
 * calls addDevice. addDevice checks the field, runs bindDevice off the UI thread and posts a coded
 * Message back to a Handler. That Handler shows a toast and sets the activity result.
 */
package com.selvilia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.common.UIHelper;
import com.zxing.activity.CaptureActivity;

public class AddDeviceActivity extends AbstractAsyncActivity {
	private Button btnAddDevice;
	private EditText edtDeviceId;
	private ImageView btnBarcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		btnAddDevice = (Button) findViewById(R.id.btn_device_save);
		edtDeviceId = (EditText) findViewById(R.id.edt_device_id);
		btnBarcode = (ImageView) findViewById(R.id.btn_barcode);
		// Typed text is turned to capitals, cut to 16 characters and limited to ASCII letters and
		// digits.
		edtDeviceId.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(16),
				DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM") });
		btnAddDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDevice();
			}

		});
		btnBarcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent openCameraIntent = new Intent(AddDeviceActivity.this, CaptureActivity.class);
				// Request code 0 is sent, but onActivityResult checks only the result code, so any
				// sub-activity that returns RESULT_OK is parsed as a scan.
				startActivityForResult(openCameraIntent, 0);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled scan changes nothing. A successful one always calls addDevice, even when
		// parsing gave an empty string, and that case ends in the field error.
		if (resultCode == RESULT_OK) {
			String str = data.getExtras().getString("result");
			if (str.contains("SN:")) {
				// The serial number is the text between "SN:" and the next "}" (or the end), so
				// "{SN:AB12}" gives "AB12}" and then "AB12". Text without "SN:" leaves the field empty.
				str = str.substring(str.indexOf("SN:") + 3);
				if (!str.isEmpty()) {
					str = str.substring(0, str.contains("}") ? str.indexOf("}") : str.length());
				} else {
					str = "";
				}

			} else {
				str = "";
			}
			edtDeviceId.setText(str);
			addDevice();
		}
	}

	public void addDevice() {
		// Clears any earlier error first, so a valid retry does not keep the old message.
		edtDeviceId.setError(null);
		final String deviceID = edtDeviceId.getText().toString();
		// Check for a device ID.
		if (TextUtils.isEmpty(deviceID)) {
			edtDeviceId.setError(getString(R.string.error_invalid_deviceId));
		} else {
			// Created on the calling UI thread (a click or onActivityResult), so handleMessage
			// runs there and can show toasts and set the result.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					// The codes are 1 for success, 0 for an AppException with its message in obj,
					// and -1 for any other failure with a generic string.
					if (msg.what == 1) {
						UIHelper.ToastMessage(AddDeviceActivity.this, getString(R.string.msg_add_device_success));
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						resultIntent.putExtras(bundle);
						// The extras bundle is empty, so the caller learns only RESULT_OK; the
						// activity stays open after success.
						AddDeviceActivity.this.setResult(RESULT_OK, resultIntent);
					} else {
						UIHelper.ToastMessage(AddDeviceActivity.this,
								getString(R.string.msg_add_device_error) + ":" + msg.obj);
					}
				}
			};
			new Thread() {
				public void run() {
					// This gives the worker thread its own message queue, which is quit after the
					// result is sent, so loop() returns and the thread ends.
					Looper.prepare();
					Message msg = new Message();
					try {
						AppContext ac = (AppContext) getApplication();
						ac.bindDevice(edtDeviceId.getText().toString());
						msg.what = 1;
					} catch (AppException e) {
						// A login-required error also opens LoginActivity, in addition to the
						// failure toast.
						if (e.isNeedLoginExceptionn()) {
							Intent toLogin = new Intent(AddDeviceActivity.this, LoginActivity.class);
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
