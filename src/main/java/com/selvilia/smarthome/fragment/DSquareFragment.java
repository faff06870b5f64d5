/*
 * Shows a grid of square devices and leaves loading to the host activity: onCreateView builds the
 * adapter and asks the host to fill it, and each pull-to-refresh asks again. The host must
 * implement DSquareFragmentCallbacks, checked in onAttach; the framework calls onAttach before
 * onCreateView, so the callback field is set when the view is built.
 */
package com.selvilia.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selvilia.main.R;
import com.selvilia.smarthome.adapter.SquareDeviceGridAdapter;

/**
 * 视频广场：分享到广场的设备网格，下拉刷新
 */
public class DSquareFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private DSquareFragmentCallbacks dSquareFragmentCallbacks;
	private SwipeRefreshLayout swipeLayout;
	private SquareDeviceGridAdapter gvSquareAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		GridView gvSquare = (GridView) view.findViewById(R.id.gv_devices);
		// The adapter receives the host callbacks as well.
		gvSquareAdapter = new SquareDeviceGridAdapter(getActivity(), dSquareFragmentCallbacks);
		gvSquare.setAdapter(gvSquareAdapter);
		// The first load starts as soon as the view exists; the host gets the swipe layout
		// together with the adapter it fills.
		dSquareFragmentCallbacks.updateDevicesSquareGrid(gvSquareAdapter, swipeLayout);
		return view;
	}

	@Override
	public void onRefresh() {
		dSquareFragmentCallbacks.updateDevicesSquareGrid(gvSquareAdapter, swipeLayout);
	}

	public interface DSquareFragmentCallbacks {
		public void updateDevicesSquareGrid(SquareDeviceGridAdapter adapter, SwipeRefreshLayout swipeLayout);
		public void toChannelActivity(String type, String deviceId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			dSquareFragmentCallbacks = (DSquareFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity named, so the missing interface shows in the error
			// message.
			throw new ClassCastException(activity.toString() + " 必须实现DSquareFragmentCallbacks");
		}
	}
}
