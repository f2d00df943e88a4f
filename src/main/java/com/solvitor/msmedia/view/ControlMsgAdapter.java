/*
 * Feeds TagChannelMsg entries to a list view, one row per entry showing its begin time and segment
 * name. Rows reuse convertView, and the entry whose current flag is set gets the channel_select
 * background.
 */
package com.solvitor.msmedia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvitor.msmedia.bean.TagChannelMsg;
import com.dravovel.mcpp.R;

import java.util.List;

public class ControlMsgAdapter extends BaseAdapter{
	
	private List<TagChannelMsg> list;
	private Context context;
	protected LayoutInflater mInflater;
	
	public ControlMsgAdapter(List<TagChannelMsg> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row position serves as the item id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.control_prolistitem, parent, false);
		}
		
		if (list.get(position).isCurFlag()){
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.channel_select));
		}
		else {
			// Clearing the background matters because a recycled row may still carry the highlight
			// of the item it showed before.
			convertView.setBackgroundDrawable(null);
		}
		
		TextView txt_prolist_time = (TextView)convertView.findViewById(R.id.txt_prolist_time);
		TextView txt_prolist_name = (TextView)convertView.findViewById(R.id.txt_prolist_name);
		
		txt_prolist_time.setText(list.get(position).getBeginTime());
		txt_prolist_name.setText(list.get(position).getSegName());
		
		return convertView;
	}

}
