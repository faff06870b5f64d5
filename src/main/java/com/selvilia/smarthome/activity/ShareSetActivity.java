/*
 * Collects share details for one device and returns them to the caller with setResult, then
 * closes. The device id arrives in the launching intent's "deviceId" extra and goes back
 * unchanged. Only the mobile field is required; the other five fields go back as typed, empty
 * strings included, with no format checks.
 */
package com.selvilia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvilia.main.R;

/**
 * 分享设置：把设备分享给个人时填写被分享人手机号、标题、结束日期、星期几和每天的起止时间，
 * 结果以extras交回MenuActivity（请求码31）
 */
public class ShareSetActivity extends ActionBarActivity {
	private EditText edtToUserMobile;
	private EditText edtShareTitle;
	private EditText edtShareEndDt;
	private EditText edtWeekdays;
	private EditText edtWeekStartDt;
	private EditText edtWeekEndDt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_set);
		// Read once at creation and captured by the click listener; it is null if the caller
		// passed no such extra.
		final String deviceId = getIntent().getStringExtra("deviceId");
		edtToUserMobile = (EditText) findViewById(R.id.edt_to_user_mobile);
		edtShareTitle = (EditText) findViewById(R.id.edt_share_title);
		edtShareEndDt = (EditText) findViewById(R.id.edt_share_end_dt);
		edtWeekdays = (EditText) findViewById(R.id.edt_weekdays);
		edtWeekStartDt = (EditText) findViewById(R.id.edt_week_start_dt);
		edtWeekEndDt = (EditText) findViewById(R.id.edt_week_end_dt);
		Button btnOk = (Button) findViewById(R.id.btn_share_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				String toUserMobile = edtToUserMobile.getText().toString();
				// 没有手机号就不分享，由MenuActivity提示msg
				if (TextUtils.isEmpty(toUserMobile)) {
					// The cancelled result still carries an intent so the caller can show this
					// msg; leaving with the back key instead gives RESULT_CANCELED with no intent.
					resultIntent.putExtra("msg", getString(R.string.msg_share_mobile_empty));
					setResult(RESULT_CANCELED, resultIntent);
				} else {
					resultIntent.putExtra("deviceId", deviceId);
					resultIntent.putExtra("toUserMobile", toUserMobile);
					resultIntent.putExtra("shareTitle", edtShareTitle.getText().toString());
					resultIntent.putExtra("shareEndDt", edtShareEndDt.getText().toString());
					// The weekdays text goes under the key "editWeekdays", not a key matching the
					// field name, so the receiver must read that key.
					resultIntent.putExtra("editWeekdays", edtWeekdays.getText().toString());
					resultIntent.putExtra("weekStartDt", edtWeekStartDt.getText().toString());
					resultIntent.putExtra("weekEndDt", edtWeekEndDt.getText().toString());
					setResult(RESULT_OK, resultIntent);
				}
				// Runs in both branches, so one tap always closes the screen with a result.
				finish();
			}
		});
	}
}
