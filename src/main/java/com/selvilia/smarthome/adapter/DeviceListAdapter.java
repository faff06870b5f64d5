/*
 * Supplies the rows of the device management list. Each row shows an icon chosen by online state,
 * plus the device's name and id. Tapping the name opens the edit screen through the fragment
 * callbacks. The delete button asks for confirmation before requesting deletion. The share button
 * opens a dialog whose choices depend on isBeSharedTo. Deletion and public sharing pass the
 * adapter itself along with the device id.
 */
package com.selvilia.smarthome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.bean.Device;
import com.selvilia.smarthome.fragment.DeviceFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	
	List<Device> devices=new ArrayList<Device>();
	private LayoutInflater inflater;
	private Activity activity;
	private DeviceFragment.DeviceFragmentCallbacks deviceManagementFragmentCallbacks;

	public DeviceListAdapter(Activity activity,DeviceFragment.DeviceFragmentCallbacks deviceManagementFragmentCallbacks) {
		this.activity = activity;
		this.deviceManagementFragmentCallbacks=deviceManagementFragmentCallbacks;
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
			vi = inflater.inflate(R.layout.device_list_item, null);
		}
		ImageView deviceIcon=(ImageView) vi.findViewById(R.id.device_icon);
		TextView txtDeviceName = (TextView) vi.findViewById(R.id.txt_device_channel);
		TextView txtDeviceId = (TextView) vi.findViewById(R.id.txt_create_time);
		ImageButton btnDeviceShare = (ImageButton) vi.findViewById(R.id.btn_device_share);
		ImageButton btnDeviceDelete = (ImageButton) vi.findViewById(R.id.btn_device_delete);
		// The listeners below capture this final reference, so each click acts on the device bound
		// when the row was last drawn.
		final Device device=devices.get(position);
		deviceIcon.setImageResource(device.isDeveiceOnline()?R.drawable.icon_device_small:R.drawable.icon_device_off);
		txtDeviceName.setText(device.getDeviceName());
		// The view found by the id txt_create_time shows the device id in this list.
		txtDeviceId.setText(device.getDeviceId());
		txtDeviceName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceManagementFragmentCallbacks.toEditDeviceActivity(device.getDeviceId(),device.getDeviceName());
			}
		});
		btnDeviceDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is requested only from the positive button; the negative button has a
				// null listener, so it just closes the dialog.
				new AlertDialog.Builder(activity)
				.setTitle("删除设备")
				.setMessage("确定要删除吗?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deviceManagementFragmentCallbacks.deleteDeivce(DeviceListAdapter.this,device.getDeviceId());
					}
				}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		// When isBeSharedTo is false the dialog offers three choices. The personal choice opens
		// the share settings screen, the public choice (labelled as visible to everyone) calls
		// shareDevice, and the negative button cancels.
		if(!device.isBeSharedTo()){
			btnDeviceShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity)
					.setTitle("分享设备到哪里？")
					.setMessage("视频广场：所有人都可以看。个人：指定给某人")
					.setNeutralButton("个人", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deviceManagementFragmentCallbacks.toShareSetActivity(device.getDeviceId());
						}
					})
					.setPositiveButton("视频广场", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deviceManagementFragmentCallbacks.shareDevice(DeviceListAdapter.this,device.getDeviceId());
						}
					}).setNegativeButton(android.R.string.no, null).show();
				}
			});
		}else{
			// When isBeSharedTo is true the public choice is left out and the message marks it as
			// already shared. Only personal sharing and cancel remain.
			btnDeviceShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity)
					.setTitle("分享设备到哪里？")
					.setMessage("视频广场：所有人都可以看（已分享）。个人：指定给某人")
					.setNegativeButton(android.R.string.no, null)
					.setNeutralButton("个人", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deviceManagementFragmentCallbacks.toShareSetActivity(device.getDeviceId());
						}
					}).show();
				}
			});
		}
		return vi;
	}
	
	public void setItems(List<Device> list){
		// Replaces the list reference without copying it and triggers a redraw; getCount and
		// getView then read from whatever list was passed.
		devices=list;
		this.notifyDataSetChanged();
	}
}
