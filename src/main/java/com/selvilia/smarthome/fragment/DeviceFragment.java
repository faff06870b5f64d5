/*
 * Shows the user's devices in a list and leaves every action to the host activity through
 * DeviceFragmentCallbacks, checked in onAttach before any view exists. The list loads when the
 * view is created and again on each pull-to-refresh. The two public methods let the host trigger a
 * reload or pass a finished share request, and both just forward to the host.
 */
package com.selvilia.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvilia.main.R;
import com.selvilia.smarthome.adapter.DeviceListAdapter;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;

/**
 * 设备管理：设备列表（改名、删除、分享），下拉刷新
 */
public class DeviceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private DeviceFragmentCallbacks deviceFragmentCallbacks;
	private SwipeRefreshLayout swipeLayout;
	private DeviceListAdapter lvDevicesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		ListView lvDevices = (ListView) view.findViewById(R.id.lv_devices);
		lvDevicesAdapter = new DeviceListAdapter(getActivity(), deviceFragmentCallbacks);
		lvDevices.setAdapter(lvDevicesAdapter);
		// Runs only after lvDevicesAdapter and swipeLayout are set, since the callback receives
		// both.
		updateDevicesList();
		return view;
	}

	@Override
	public void onRefresh() {
		updateDevicesList();
	}

	/** 重新加载设备列表（MenuActivity在设备改动后调用） */
	public void updateDevicesList() {
		deviceFragmentCallbacks.updateDevicesList(lvDevicesAdapter, swipeLayout);
	}

	/** 分享给个人（ShareSetActivity的结果经MenuActivity交来） */
	public void shareDevicePersonal(ShareDeviceRequestDto shareRequestDto) {
		deviceFragmentCallbacks.shareDevicePersonal(shareRequestDto);
	}

	/**
	 * Everything the list needs from the host: loading, deleting, sharing to the square or a
	 * person, cancelling a share, and opening the edit and share-set screens.
	 */
	public interface DeviceFragmentCallbacks {
		public void updateDevicesList(DeviceListAdapter adapter, SwipeRefreshLayout swipeLayout);
		public void deleteDeivce(DeviceListAdapter adapter, String deviceId);
		public void shareDevice(DeviceListAdapter adapter, String deviceId);
		public void shareDevicePersonal(ShareDeviceRequestDto shareRequestDto);
		public void cancelShareDevice(DeviceListAdapter adapter, String deviceId);
		public void toEditDeviceActivity(String deviceId, String deviceName);
		public void toShareSetActivity(String deviceId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface fails here, at attach time,
			// instead of on the first callback.
			deviceFragmentCallbacks = (DeviceFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " 必须实现DeviceFragmentCallbacks");
		}
	}
}
