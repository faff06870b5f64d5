// Stand-in for the camera barcode scanner (a device): a text field (android.R.id.edit) stands for what the
// camera reads; OK (android.R.id.button1) returns it as extra "result" with RESULT_OK, back returns RESULT_CANCELED.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText edtResult = new EditText(this);
		edtResult.setId(android.R.id.edit);
		edtResult.setHint("扫描到的内容");
		layout.addView(edtResult);
		Button btnOk = new Button(this);
		btnOk.setId(android.R.id.button1);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", edtResult.getText().toString()));
				finish();
			}
		});
		layout.addView(btnOk);
		setContentView(layout);
	}
}
