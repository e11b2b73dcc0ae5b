package com.obrozo.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrozo.seagull.R;

import java.util.ArrayList;

/**
 * Rows for the scanned bands. It shows the caller's own list, which the caller fills and clears
 * itself and then calls notifyDataSetChanged. A row reads "name,address"; a device with no name
 * shows an empty row, and the second icon is hidden, as in the screens' own adapters.
 */
public class LeDeviceListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private ArrayList<BluetoothDevice> mLeDevices;

	public LeDeviceListAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		super();
		mInflator = LayoutInflater.from(context);
		mLeDevices = devices;
	}

	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_device, null);
			viewHolder = new ViewHolder();
			viewHolder.img1 = (ImageView) view.findViewById(R.id.img1);
			viewHolder.img2 = (ImageView) view.findViewById(R.id.img2);
			viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BluetoothDevice device = mLeDevices.get(i);
		String deviceName = device.getName();
		String deviceAddress = device.getAddress();
		viewHolder.img2.setVisibility(View.GONE);
		if (deviceName != null && deviceName.length() > 0) {
			viewHolder.deviceName.setText(deviceName + "," + deviceAddress);
		} else {
			viewHolder.deviceName.setText("");
		}

		return view;
	}
}
