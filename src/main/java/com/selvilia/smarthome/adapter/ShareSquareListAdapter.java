/*
 * Binds a list of share records (GetDevicesResponseDto) to list rows that show each share's name
 * and creation time, each row with a delete button. Deleting goes through a confirmation dialog.
 * Only on the positive button is the record's device id passed to
 * ShareFragmentCallbacks.deleteShareSquare, together with this adapter. The adapter never removes
 * a row itself. setItems swaps in a new backing list and triggers a redraw.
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

public class ShareSquareListAdapter extends BaseAdapter{
    /**
     * Starts empty, so getCount returns 0 until setItems supplies a list.
     */
    List<GetDevicesResponseDto> shares = new ArrayList<GetDevicesResponseDto>();
    private LayoutInflater inflater;
	private Activity activity;
    private ShareFragment.ShareFragmentCallbacks shareFragmentCallbacks;
   
    public ShareSquareListAdapter(Activity activity,ShareFragment.ShareFragmentCallbacks shareFragmentCallbacks) {
        this.activity = activity;
        this.shareFragmentCallbacks = shareFragmentCallbacks;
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
        // Returns 0 for every position, whatever the item.
        return 0;
    }


    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        // A recycled row keeps its old text and listener, so every field and the delete listener
        // below are set again for the current position.
        if (vi == null){
            vi = inflater.inflate(R.layout.share_square_list_item, null);
        }

        TextView txtShareInfo = (TextView) vi.findViewById(R.id.txt_pic_info);
        TextView txtShareTime = (TextView) vi.findViewById(R.id.txt_pic_time);
        ImageButton btnShareDelete = (ImageButton) vi.findViewById(R.id.btn_pic_delete);

        // Declared final so the dialog listener captures this row's record; rebinding a recycled
        // view attaches a new listener tied to its new record.
        final GetDevicesResponseDto share = shares.get(position);
        txtShareInfo.setText(share.getName());
        txtShareTime.setText("创建时间：" + share.getShareCreateDt());
        btnShareDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
	            new  AlertDialog.Builder(activity)
	            .setTitle("删除此条分享")
	            .setMessage("确定要删除吗?")
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	System.out.println("-----------------share.getDeviceId():"+share.getDeviceId());
	                    // The adapter itself goes along with the device id and a null third
	                    // argument; any change to the list is left to the callback, usually
	                    // through setItems.
	                    shareFragmentCallbacks.deleteShareSquare(ShareSquareListAdapter.this,share.getDeviceId(),null);
	                }
	            })
	            .setNegativeButton(android.R.string.no, null).show();
            }
        });

        return vi;
    }

    /**
     * Stores the given list reference as is and calls notifyDataSetChanged so the list view
     * rebinds every visible row.
     */
    public void setItems(List<GetDevicesResponseDto> s){
    	shares = s;
    	notifyDataSetChanged();
    }

}
