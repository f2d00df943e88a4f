/*
 * Shows the shared device list held in RuntimeVariable.deviceAdapter as rows. Each row gets a
 * rounded background chosen by its place in the list, and each listed row gets a settings icon.
 * Count and items are read straight from that shared ArrayAdapter, so this adapter only mirrors
 * it. Built rows are cached per position; notifyDataSetChanged empties the cache so the next
 * getView calls rebuild them. Tapping a row's icon starts WifiMusicBoxSettingActivity with the
 * device's index as the "devicePosition" extra.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitor.msmedia.WifiMusicBoxSettingActivity;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;

import java.util.HashMap;
import java.util.Map;

public class WifiMusicBoxAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName();

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Maps a list position to the row view already built for it, so getView reuses it instead of
	 * inflating again.
	 */
	private Map<Integer, View> viewHolderMap = new HashMap<Integer, View>();

	private ArrayAdapter<DeviceDisplay> listAdapter;

	public WifiMusicBoxAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Captures the static adapter once, so RuntimeVariable.deviceAdapter must be assigned
		// before this constructor runs, or getCount fails on a null reference.
		this.listAdapter = RuntimeVariable.deviceAdapter;
	}

	@Override
	public int getCount() {
		return listAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return listAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The per-position cache is used instead of convertView, so a position keeps its own view
		// until notifyDataSetChanged clears the map.
		View itemView = viewHolderMap.get(position);

		try {
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.wifi_music_box_item, null);
				int count = listAdapter.getCount();
				int lastIndex = count - 1;
				// With one or two items every row uses the single shape; with three, position 0
				// gets top, position 2 (lastIndex) gets bottom and position 1 gets middle.
				if (1 == count || 2 == count) {
					itemView
							.setBackgroundResource(R.drawable.wifi_list_shape_single);
				} else if (position == 0) {
					itemView
							.setBackgroundResource(R.drawable.wifi_list_shape_top);
				} else if (position == lastIndex) {
					itemView
							.setBackgroundResource(R.drawable.wifi_list_shape_bottom);
				} else {
					itemView
							.setBackgroundResource(R.drawable.wifi_list_shape_middle);
				}

				final DeviceDisplay deviceDisplay = listAdapter.getItem(position);
				// type 1 is the phone itself, which is not listed
				if(1 == deviceDisplay.getType()) {
					// Type-1 rows are hidden and never cached, so they are inflated again on every
					// getView call for that position.
					itemView.setVisibility(View.GONE);
				} else {
					TextView txtWifiMusicBox = (TextView) itemView.findViewById(R.id.txtWifiMusicBox);
					txtWifiMusicBox.setText(deviceDisplay.toString());

					ImageView imgWifiMusicBoxSetting = (ImageView) itemView.findViewById(R.id.imgWifiMusicBoxSetting);
					imgWifiMusicBoxSetting.setClickable(true);
					imgWifiMusicBoxSetting.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,
									WifiMusicBoxSettingActivity.class);
							// The index is looked up when the icon is tapped, so it reflects where
							// the device sits in the shared adapter at that moment.
							i.putExtra("devicePosition",
									listAdapter.getPosition(deviceDisplay));
							context.startActivity(i);

						}
					});

					itemView.setTag(deviceDisplay);
					viewHolderMap.put(position, itemView);
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and whatever itemView holds at that point, possibly null if
			// inflation failed, is returned.
			Log.e(TAG, "getView", e);
		}
		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is emptied before the list is told to redraw, so the redraw builds fresh rows
		// from current data.
		viewHolderMap.clear();
		super.notifyDataSetChanged();
	}

}
