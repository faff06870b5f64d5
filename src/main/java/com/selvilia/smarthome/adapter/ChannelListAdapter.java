/*
 * Backs the channel list of the channel screen. setItems swaps in a list and asks the list to
 * redraw. getView fills each recycled row with the device name, the channel name and a picture
 * fetched through the adapter's ImageLoader. Each row's play button starts the player activity for
 * that row's device and channel, launched from the owning activity.
 */
package com.selvilia.smarthome.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.activity.ChannelActivity;
import com.selvilia.smarthome.activity.PlayerActivity;
import com.selvilia.smarthome.bean.Channel;
import com.selvilia.smarthome.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 until setItems supplies data.
	 */
	List<Channel> channels=new ArrayList<Channel>();
	private LayoutInflater inflater;    
	public ImageLoader imageLoader;
	private ChannelActivity activity;

	public ChannelListAdapter(ChannelActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		// The loader gets the application context rather than the activity itself.
		imageLoader=new ImageLoader(this.activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<Channel> getItems(){
		return channels;
	}
	
	public void setItems(List<Channel> channels){
		// Keeps the caller's list reference as is; later changes to that list show up only after
		// another notifyDataSetChanged.
		this.channels=channels;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a null convertView is inflated. Recycled rows are reused, so every field below is
		// set on each call, or a row would keep the previous channel's text and image.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.channel_list_item, null);
		}
		TextView txtName=(TextView)vi.findViewById(R.id.txtName);
		TextView txtDeviceChannel = (TextView) vi.findViewById(R.id.txtDeviceChannel);
		ImageView image = (ImageView) vi.findViewById(R.id.ivChannel);
		Button btnPlay = (Button) vi.findViewById(R.id.btnPlay);
		final Channel channel=channels.get(position);
		txtName.setText(channel.getDeviceName());
		txtDeviceChannel.setText(channel.getChannelName());
		imageLoader.DisplayImage(channel.getChannelPicUrl(), image);
		// A new listener is attached each time a row is bound, so a recycled row's button targets
		// the channel now shown, captured through the final local above.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startPlayerActivity = new Intent(activity,PlayerActivity.class);
				// Extras carry the row's device id and channel id.
				startPlayerActivity.putExtra("deviceId",channel.getDeviceId());
				startPlayerActivity.putExtra("channelId",channel.getChannelId());
				activity.startActivity(startPlayerActivity);
			}
		});
		return vi;
	}

}
