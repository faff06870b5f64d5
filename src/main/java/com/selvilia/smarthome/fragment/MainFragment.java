/*
 * Shows the user's own devices in a grid and leaves loading to the host activity through
 * MainFragmentCallbacks. onAttach checks the host type before the view exists; onCreateView sets
 * up the grid and asks the host for the first load, and each pull-to-refresh asks again with the
 * same adapter and layout.
 */
package com.selvilia.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvilia.main.R;
import com.selvilia.smarthome.adapter.DeviceGridAdapter;
import com.selvilia.smarthome.widgets.OptimizeGridView;

/**
 * 我的设备：设备网格，下拉刷新
 */
public class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private MainFragmentCallbacks mainFragmentCallbacks;
	private SwipeRefreshLayout swipeLayout;
	private DeviceGridAdapter gvDevicesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		// The gv_devices view is cast to OptimizeGridView here, while DSquareFragment reads the
		// same id from the same layout as a plain GridView.
		OptimizeGridView gvDevices = (OptimizeGridView) view.findViewById(R.id.gv_devices);
		gvDevicesAdapter = new DeviceGridAdapter(getActivity(), mainFragmentCallbacks);
		gvDevices.setAdapter(gvDevicesAdapter);
		mainFragmentCallbacks.updateDevicesGrid(gvDevicesAdapter, swipeLayout);
		return view;
	}

	@Override
	public void onRefresh() {
		mainFragmentCallbacks.updateDevicesGrid(gvDevicesAdapter, swipeLayout);
	}

	/**
	 * Beyond loading the grid, the host also provides the user lookup, playback, channel screen,
	 * drawer state and device adding.
	 */
	public interface MainFragmentCallbacks {
		public void updateDevicesGrid(DeviceGridAdapter adapter, SwipeRefreshLayout swipeLayout);
		public void getMe();
		public void playerStart(String realPlayUrl, String deviceId);
		public void toChannelActivity(String type, String deviceId);
		public boolean isDrawerOpen();
		public void addDevice();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mainFragmentCallbacks = (MainFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity named, so the missing interface shows in the error
			// message.
			throw new ClassCastException(activity.toString() + " 必须实现MainFragmentCallbacks");
		}
	}
}
