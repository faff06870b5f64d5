/*
 * Shows three entries and opens one of three activities when an entry is tapped; one click handler
 * serves all three and tells them apart by view id.
 */
package com.selvilia.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvilia.main.R;
import com.selvilia.smarthome.activity.about.AboutHelperActivity;
import com.selvilia.smarthome.activity.about.AboutProtocolActivity;
import com.selvilia.smarthome.activity.about.AboutWhxdActivity;

/**
 * 关于：使用帮助、用户协议、关于我们
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		view.findViewById(R.id.about_helper).setOnClickListener(this);
		view.findViewById(R.id.about_protocol).setOnClickListener(this);
		view.findViewById(R.id.about_whxd).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through every branch and are ignored.
		if (v.getId() == R.id.about_helper) {
			startActivity(new Intent(getActivity(), AboutHelperActivity.class));
		} else if (v.getId() == R.id.about_protocol) {
			startActivity(new Intent(getActivity(), AboutProtocolActivity.class));
		} else if (v.getId() == R.id.about_whxd) {
			startActivity(new Intent(getActivity(), AboutWhxdActivity.class));
		}
	}
}
