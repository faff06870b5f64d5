/*
 * Lists saved screenshots on the history screen. Each row decodes the image file at the picture's
 * path and labels it with the device and channel ids and the formatted creation time. A delete
 * button, after confirmation, passes the adapter, the record id and the file path to the fragment
 * callbacks. Tapping the row opens the file in an external image viewer. Row ids come from the
 * picture records rather than positions.
 */
package com.selvilia.smarthome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.db.Pic;
import com.selvilia.smarthome.fragment.HistoryFragment;
import com.selvilia.smarthome.util.SDImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PicListAdapter extends BaseAdapter {
	
	List<Pic> pics=new ArrayList<Pic>();
	private LayoutInflater inflater;
	private Activity activity;
	private HistoryFragment.HistoryFragmentCallbacks historyFragmentCallbacks;

	public PicListAdapter(Activity activity,HistoryFragment.HistoryFragmentCallbacks historyFragmentCallbacks) {
		this.activity = activity;
		this.historyFragmentCallbacks=historyFragmentCallbacks;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the record's id instead of the position, so the id stays with its picture when
		// positions shift.
		return pics.get(position).getId();
	}
	
	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		if (vi == null) {
			vi = inflater.inflate(R.layout.history_pic_list_item, null);
		}
		ImageView imgPic = (ImageView) vi.findViewById(R.id.img_pic);
		TextView txtPicInfo = (TextView) vi.findViewById(R.id.txt_pic_info);
		TextView txtPicTime = (TextView) vi.findViewById(R.id.txt_pic_time);
		ImageButton btnPicDelete = (ImageButton) vi.findViewById(R.id.btn_pic_delete);
		final Pic pic=pics.get(position);
		// The bitmap is decoded straight from the stored file path each time the row is bound.
		Bitmap bitmap=SDImageLoader.decodeFile(new File(pic.getPath()));
		imgPic.setImageBitmap(bitmap);
		// Example: device "A1" on channel 2 shows as "A1(2)".
		txtPicInfo.setText(pic.getDeviceId()+"("+pic.getChannelId()+")");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		// Date reads getCreateTime as milliseconds since the epoch, formatted in the device's
		// default time zone.
		txtPicTime.setText(sdf.format(new Date(pic.getCreateTime())));
		btnPicDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
				.setTitle("删除截图")
				.setMessage("确定要删除吗?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both the id and the path go to the callback, so the record and its file
						// can be handled together.
						historyFragmentCallbacks.deletePic(PicListAdapter.this,pic.getId(),pic.getPath());
					}
				}).setNegativeButton(android.R.string.no, null).show();
			}
		});
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewPic=new Intent();
				viewPic.setAction(Intent.ACTION_VIEW);
				// A file URI with a generic image MIME type lets any installed image viewer accept
				// the intent.
				viewPic.setDataAndType(Uri.fromFile(new File(pic.getPath())), "image/*");
				try {
					activity.startActivity(viewPic);
				} catch (ActivityNotFoundException e) {
					UIHelper.ToastMessage(activity, "没有可以查看图片的应用");
				}
			}
		});
		return vi;
	}
	
	public void setItems(List<Pic> list){
		pics=list;
		this.notifyDataSetChanged();
	}
}
