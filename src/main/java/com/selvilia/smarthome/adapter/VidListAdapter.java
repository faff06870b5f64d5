/*
 * Lists recorded video files from Vid records, showing a thumbnail, the duration, the device and
 * channel, and the creation time. On every bind, duration and thumbnail are read from each file's
 * path through MediaUtil. If either can't be read, the duration is left empty or a placeholder
 * image is shown. The delete button asks for confirmation, then passes this adapter, the record id
 * and the file path to HistoryFragmentCallbacks.deleteVid. The play image hands the file to an
 * external viewer. setItems replaces the list and redraws.
 */
package com.selvilia.smarthome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.db.Vid;
import com.selvilia.smarthome.fragment.HistoryFragment;
import com.selvilia.smarthome.util.MediaUtil;
import com.selvilia.smarthome.util.TimeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VidListAdapter  extends BaseAdapter{
    List<Vid> vids = new ArrayList<Vid>();
    private LayoutInflater inflater;
	private Activity activity;
    private HistoryFragment.HistoryFragmentCallbacks historyFragmentCallbacks;

    public VidListAdapter(Activity activity,HistoryFragment.HistoryFragmentCallbacks historyFragmentCallbacks) {
        this.activity = activity;
        this.historyFragmentCallbacks = historyFragmentCallbacks;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return vids.size();
    }

    @Override
    public Object getItem(int position) {
        return vids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's stored id, so an item keeps its id when the list is reordered.
        return vids.get(position).getId();
    }


    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        if (vi == null){
            vi = inflater.inflate(R.layout.history_vid_list_item, null);
        }

        ImageView imgVid = (ImageView) vi.findViewById(R.id.img_vid);
        ImageView imgPlay = (ImageView) vi.findViewById(R.id.img_play);
        TextView txtVidInfo = (TextView) vi.findViewById(R.id.txt_vid_info);
        TextView txtVidTime = (TextView) vi.findViewById(R.id.txt_vid_time);
        TextView txtVidDuration = (TextView) vi.findViewById(R.id.txt_vid_duration);
        ImageButton btnVidDelete = (ImageButton) vi.findViewById(R.id.btn_vid_delete);

        final Vid vid = vids.get(position);

        // Duration and thumbnail are read from the file on every bind; a null duration leaves
        // the text empty.
        txtVidDuration.setText("");
        String duration = MediaUtil.getDuration(vid.getPath());
        if(duration != null){
            try {
                // The duration string is parsed as a long and formatted by TimeUtil. A non-numeric
                // value throws NumberFormatException, which is logged and leaves the text empty.
                String fmtStr = TimeUtil.format(Long.parseLong(duration));
                txtVidDuration.setText(fmtStr);
            }catch(Exception e){
                Log.e("VidListAdapter",e.getMessage());
            }
        }
        // A null thumbnail falls back to the no_picture drawable, which also replaces any bitmap
        // left over from a recycled row.
        Bitmap thumbnail = MediaUtil.getThumbnail(0,vid.getPath());
        if(thumbnail != null){
            imgVid.setImageBitmap(thumbnail);
        }else
        {
            imgVid.setImageResource(R.drawable.no_picture);
        }
        // Shows the device id followed by the channel in parentheses, for example device abc on
        // channel 2 gives "abc(2)".
        txtVidInfo.setText(vid.getDeviceId() + "(" + vid.getChannelId() + ")");
        // A new formatter is built on each bind. createTime goes to Date as epoch milliseconds and
        // is printed in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        txtVidTime.setText(sdf.format(new Date(vid.getCreateTime())));
        btnVidDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
	            new  AlertDialog.Builder(activity)
	            .setTitle("删除视频")
	            .setMessage("确定要删除吗?")
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// The record id and file path are both passed along with the adapter; this
	                	// class never removes the row or the file itself.
	                	historyFragmentCallbacks.deleteVid(VidListAdapter.this,vid.getId(),vid.getPath());
	                }
	            })
	            .setNegativeButton(android.R.string.no, null).show();
            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent viewVid = new Intent();
                viewVid.setAction(android.content.Intent.ACTION_VIEW);
                // Opened as an mp4 file URI; if no installed app handles this intent, a toast says so.
                viewVid.setDataAndType(Uri.fromFile(new File(vid.getPath())), "video/mp4");
                try {
                    activity.startActivity(viewVid);
                } catch (ActivityNotFoundException e) {
                    UIHelper.ToastMessage(activity, "没有可以播放视频的应用");
                }
            }
        });

        return vi;
    }

    /**
     * Keeps the given list reference and calls notifyDataSetChanged, so visible rows are rebound
     * and their files are read again.
     */
    public void setItems(List<Vid> v){
    	vids = v;
    	notifyDataSetChanged();
    }

}
