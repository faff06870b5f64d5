/*
 * Static screen: onCreate only inflates the protocol layout, with no logic or state of its own.
 */
package com.selvilia.smarthome.activity.about;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.selvilia.main.R;

public class AboutProtocolActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_protocol);
	}

}
