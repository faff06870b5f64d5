/*
 * Fills a grid with devices, each cell showing an online or offline icon and the device name.
 * Tapping an online device asks DSquareFragmentCallbacks to open the channel screen, passing the
 * source tag "square" and the device id. Tapping an offline device only shows a toast. setDevices
 * swaps in a new list and redraws, and getDevices returns the same list object that the grid
 * reads.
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
import com.selvilia.smarthome.fragment.DSquareFragment;

import java.util.ArrayList;
import java.util.List;

public class SquareDeviceGridAdapter extends BaseAdapter{
	List<Device> devices = new ArrayList<Device>();
    private LayoutInflater inflater;
	private Activity activity;
	private DSquareFragment.DSquareFragmentCallbacks dSquareFragmentCallbacks;
	
    public SquareDeviceGridAdapter(Activity activity,DSquareFragment.DSquareFragmentCallbacks dSquareFragmentCallbacks) {
        this.activity = activity;
        this.dSquareFragmentCallbacks = dSquareFragmentCallbacks;
        this.inflater = LayoutInflater.from(activity);
    }
	
    @Override
	public int getCount() 
    {
		return this.devices.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so a device's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View vi, ViewGroup parent) 
	{
        if (vi == null){
            vi = inflater.inflate(R.layout.device_grid_item, null);
        }
		
        ImageView deviceIcon = (ImageView) vi.findViewById(R.id.device_icon);
        TextView txtDeviceName = (TextView) vi.findViewById(R.id.txt_device_channel);
        final Device device = devices.get(position);
        // Visibility and background are set on every bind, so a recycled cell is reset whatever
        // state it was last left in.
        deviceIcon.setVisibility(View.VISIBLE);
        txtDeviceName.setVisibility(View.VISIBLE);
        vi.setBackgroundResource(R.drawable.grid_item_border);
        // The online flag picks the icon: for example, an offline device gets icon_device_off.
        deviceIcon.setImageResource(device.isDeveiceOnline() ? R.drawable.icon_device : R.drawable.icon_device_off);
        txtDeviceName.setText(device.getDeviceName());
        vi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The flag is read again at tap time from the captured device object, not from the
				// icon shown at bind time.
				if(device.isDeveiceOnline() == false)
				{
					UIHelper.ToastMessage(activity,"设备离线");
					return;
				}
				
				dSquareFragmentCallbacks.toChannelActivity("square", device.getDeviceId());
			}
        });

        return vi;
	}

	public List<Device> getDevices()
	{
		return devices;
	}

	public void setDevices(List<Device> devices) 
	{
		this.devices = devices;
		notifyDataSetChanged();
	}

}
