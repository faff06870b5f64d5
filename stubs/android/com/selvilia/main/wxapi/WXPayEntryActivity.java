// Stand-in for the payment SDK's activity (billing): there is no payment service here, so it answers every
// charge unpaid at once. Only a test may set payResult to make it answer otherwise.
package com.selvilia.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
	/** 回给调用者的 pay_result；只有测试可以改 */
	public static String payResult = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		if (!"success".equals(payResult)) {
			data.putExtra("error_msg", "没有可用的支付服务");
			data.putExtra("extra_msg", "");
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
