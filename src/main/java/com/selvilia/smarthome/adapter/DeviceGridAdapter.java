/*
 * Supplies the cells of the device grid on the main screen. setItems appends one shared "add"
 * sentinel to the list it receives, so the grid gains a cell for adding a device. A separate
 * "null" sentinel, recognised by identity, draws a blank placeholder cell that cannot be clicked.
 * Real device cells show an online or offline icon. When tapped, an offline device shows a toast
 * and an online one asks the fragment callbacks to open its channels. The grid view reaches the
 * sentinels through the OptimizeGridAdapter methods.
 */
package com.selvilia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.bean.Device;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.fragment.MainFragment;
import com.selvilia.smarthome.widgets.OptimizeGridView;

import java.util.ArrayList;
import java.util.List;

public class DeviceGridAdapter extends BaseAdapter implements OptimizeGridView.OptimizeGridAdapter {
	/**
	 * These two empty Device instances are markers compared with ==, so only these exact objects
	 * count, never a device whose fields merely match.
	 */
	private static final Device NULL_ITEM = new Device();
	private static final Device ADD_NEW_ITEM = new Device();
	
	List<Device> devices=new ArrayList<Device>();
	private LayoutInflater inflater;
	private Activity activity;
	private MainFragment.MainFragmentCallbacks mainFragmentCallbacks;

	public DeviceGridAdapter(Activity activity,MainFragment.MainFragmentCallbacks fragmentInteractionListener) {
		this.activity = activity;
		this.mainFragmentCallbacks=fragmentInteractionListener;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		if (vi == null) {
			vi = inflater.inflate(R.layout.device_grid_item, null);
		}
		ImageView deviceIcon=(ImageView) vi.findViewById(R.id.device_icon);
		TextView txtDeviceName = (TextView) vi.findViewById(R.id.txt_device_channel);
		final Device device=devices.get(position);
		// Placeholder cells hide the icon and label and clear the click listener, because a
		// recycled view may still carry one from a device cell.
		if(isNullItem(device)){
			vi.setBackgroundResource(R.drawable.grid_bg);
			deviceIcon.setVisibility(View.INVISIBLE);
			txtDeviceName.setVisibility(View.INVISIBLE);
			vi.setOnClickListener(null);
		}else{
			deviceIcon.setVisibility(View.VISIBLE);
			txtDeviceName.setVisibility(View.VISIBLE);
			vi.setBackgroundResource(R.drawable.grid_item_border);
			// The "add" cell is matched by reference and calls addDevice instead of showing device
			// data.
			if(ADD_NEW_ITEM==device){
				deviceIcon.setImageResource(R.drawable.icon_add);
				txtDeviceName.setText(R.string.btn_add_device);
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainFragmentCallbacks.addDevice();
					}
				});
			}else{
				deviceIcon.setImageResource(device.isDeveiceOnline()?R.drawable.icon_device:R.drawable.icon_device_off);
				txtDeviceName.setText(device.getDeviceName());
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The device checked here is the one bound at getView time, and it is
						// checked at tap time. Offline taps only show a toast; nothing is opened.
						if(!device.isDeveiceOnline()){
							UIHelper.ToastMessage(activity,"设备离线");
						}else{
							// Passes the literal "owner" together with the device id to the
							// fragment callback.
							mainFragmentCallbacks.toChannelActivity("owner",device.getDeviceId());
						}
					}
				});
			}
		}
		return vi;
	}

	@Override
	public Device getNullItem() {
		return NULL_ITEM;
	}

	@Override
	public List getItems() {
		return devices;
	}

	@Override
	public void setItems(List items) {
		// Keeps the passed list and changes it in place. ADD_NEW_ITEM is appended unless contains
		// already finds it, so a second call with the same list adds no second "add" cell.
		devices=items;
		if(!devices.contains(ADD_NEW_ITEM)){
			devices.add(ADD_NEW_ITEM);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isNullItem(Object item) {
		// Identity check only: a fresh Device never counts as the placeholder.
		return item==NULL_ITEM;
	}
}
