/*
 * Lists personal shares of devices. Each row shows the device name with the recipient's mobile
 * number, plus the share's creation and end times exactly as the DTO gives them. The delete button
 * asks for confirmation, then hands this adapter, the device id and the recipient mobile to the
 * fragment callbacks.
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
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.api.dto.GetDevicesResponseDto;
import com.selvilia.smarthome.fragment.ShareFragment;

import java.util.ArrayList;
import java.util.List;

public class SharePersonalListAdapter extends BaseAdapter {
	
	List<GetDevicesResponseDto> shares=new ArrayList<GetDevicesResponseDto>();
	private LayoutInflater inflater;
	private Activity activity;
	private ShareFragment.ShareFragmentCallbacks shareFragmentCallbacks;

	public SharePersonalListAdapter(Activity activity, ShareFragment.ShareFragmentCallbacks shareFragmentCallbacks) {
		this.activity = activity;
		this.shareFragmentCallbacks=shareFragmentCallbacks;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return shares.size();
	}

	@Override
	public Object getItem(int position) {
		return shares.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0; rows are told apart only by position through getItem.
		return 0;
	}
	
	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		if (vi == null) {
			vi = inflater.inflate(R.layout.share_personal_list_item, null);
		}
		TextView txtShareInfo = (TextView) vi.findViewById(R.id.txt_pic_info);
		TextView txtShareTime = (TextView) vi.findViewById(R.id.txt_pic_time);
		TextView txtEndTime = (TextView) vi.findViewById(R.id.txt_end_time);
		ImageButton btnShareDelete = (ImageButton) vi.findViewById(R.id.btn_pic_delete);
		final GetDevicesResponseDto share=shares.get(position);
		// Example: name "Cam" shared to mobile "555" shows "Cam(分享给：555)".
		txtShareInfo.setText(share.getName()+"(分享给："+share.getToUserMobile()+")");
		// The creation and end times are concatenated as given, with no date formatting applied
		// here.
		txtShareTime.setText("创建时间："+share.getShareCreateDt());
		txtEndTime.setText("有效期至："+share.getShareEndDt());
		btnShareDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
				.setTitle("删除此条分享")
				.setMessage("确定要删除吗?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The callback identifies the share by device id plus recipient mobile,
						// not by any share id.
						shareFragmentCallbacks.deleteSharePersonal(SharePersonalListAdapter.this,share.getDeviceId(),share.getToUserMobile());
					}
				}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		return vi;
	}
	
	public void setItems(List<GetDevicesResponseDto> list){
		// Keeps the caller's list reference and redraws; the adapter starts with an empty list
		// until this is called.
		shares=list;
		this.notifyDataSetChanged();
	}
}
