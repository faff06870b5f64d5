/*
 * Shows the channels of one device in a list, loading them from AppContext on a worker thread. The
 * device id and a type ("owner" or "square") come from the launching Intent, or from saved state
 * after recreation. onSaveInstanceState writes them back under the same keys. updateChannelList
 * shows a progress dialog, fetches the channels in the background and hands a coded Message to a
 * UI-thread Handler. That Handler fills the adapter or shows a toast, then dismisses the dialog.
 */
package com.selvilia.smarthome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.ListView;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.adapter.ChannelListAdapter;
import com.selvilia.smarthome.bean.Channel;
import com.selvilia.smarthome.common.UIHelper;

import java.util.List;

public class ChannelActivity extends ActionBarActivity  {
	private String type;
	private String deviceId;
	private ListView lvChannels;
	private ProgressDialog progressDialog;
	private ChannelListAdapter lvChannelsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the values are read from the bundle that onSaveInstanceState filled, not
		// from the Intent.
		if (savedInstanceState == null) {
			type = getIntent().getStringExtra("type");
			deviceId = getIntent().getStringExtra("deviceId");
		} else {
			type = savedInstanceState.getString("type");
			deviceId = savedInstanceState.getString("deviceId");
		}

		setContentView(R.layout.activity_channel);
		lvChannels = (ListView) findViewById(R.id.lvChannels);
		lvChannelsAdapter = new ChannelListAdapter(this);
		lvChannels.setAdapter(lvChannelsAdapter);

		getSupportActionBar().setTitle(getString(R.string.title_activity_channel));
		updateChannelList(lvChannelsAdapter);

	}

	/**
	 * 保存当前状态
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// 保存当前类型以及标识值
		savedInstanceState.putString("type", type);
		savedInstanceState.putString("deviceId", deviceId);
		System.out.println("----onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
	}

	public void updateChannelList(final ChannelListAdapter adapter) {

		// Built on the UI thread from onCreate, so handleMessage may update the adapter; the
		// dialog is dismissed on every outcome.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					List<Channel> channels = (List<Channel>) msg.obj;
					adapter.setItems(channels);
				} else {
					UIHelper.ToastMessage(ChannelActivity.this, getString(R.string.msg_error) + ":" + msg.obj);
				}
				dismissProgressDialog();

			}
		};
		showLoadingProgressDialog();
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				try {
					AppContext appContext = (AppContext) getApplication();
					// A type other than the two handled leaves channels null, and that null is
					// still sent with code 1 to adapter.setItems.
					List<Channel> channels = null;
					if ("owner".equals(type)) {
						channels = appContext.getChannelsByDeviceSquare(deviceId);
					} else if ("square".equals(type)) {
						channels = appContext.getChannelsByDeviceSquare(deviceId);
					}
					msg.what = 1;
					msg.obj = channels;
				} catch (AppException e) {
					// A login-required error also opens LoginActivity before the error code is
					// posted.
					if (e.isNeedLoginExceptionn()) {
						Intent toLogin = new Intent(ChannelActivity.this, LoginActivity.class);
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
				// The queue is quit first, so loop() returns and the worker ends once the result is posted.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.channel, menu);
		return true;
	}

	public void showLoadingProgressDialog() {
		showProgressDialog("Loading. Please wait...");
	}

	/**
	 * The dialog is created once and reused; later calls only replace its message and show it
	 * again.
	 */
	public void showProgressDialog(final CharSequence message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Does nothing if no dialog has been created yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
