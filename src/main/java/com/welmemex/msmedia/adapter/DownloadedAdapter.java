/*
 * Lists downloaded songs by SongBean name, each with a checkbox; ticked positions are kept in the
 * public idList for the caller to read. Each call inflates a new row, hides the serial name text
 * and restores the box from idList.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.SongBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	TextView programnametxt;
	TextView serialnametxt;
	private List<SongBean> list;
	CheckBox editdownCbox;
	public ArrayList<Integer> idList = new ArrayList<Integer>();
	public DownloadedAdapter(Context context,List<SongBean> list) {
		this.context = context;
		this.list = list;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int p = position;
		convertView=inflater.inflate(R.layout.downloadeditem, null);
		programnametxt=(TextView) convertView.findViewById(R.id.programNametxt);
		serialnametxt=(TextView) convertView.findViewById(R.id.serialNametxt);
		editdownCbox = (CheckBox) convertView.findViewById(R.id.downloadedcbox);
		// Restored before the listener is attached, so this reset never touches idList.
		editdownCbox.setChecked(idList.contains(p));
		// The bound check keeps list.get from throwing if getView is asked for a position past the
		// list's end.
		if(position < list.size()){
			SongBean item = list.get(p);
			programnametxt.setText(item.getName());
			serialnametxt.setVisibility(View.GONE);

			
			editdownCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The contains check adds each position at most once.
					if (isChecked&&!idList.contains(p)) {
						idList.add(p);
					} else if(idList.contains(p)){
						// The Integer cast selects remove(Object), removing the value p instead of
						// the element at index p.
						idList.remove((Integer) p);
					}
				}
			});
		}
		return convertView;
	}

}
