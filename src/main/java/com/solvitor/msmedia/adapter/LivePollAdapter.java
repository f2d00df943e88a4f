/*
 * Shows items given as maps with "type" and "title" keys, each row a type icon and a trimmed
 * title. A row is built once per position and cached in viewHolderMap, with convertView left
 * unused, until notifyDataSetChanged clears the cache so the next draws reread the list, which is
 * held by reference.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.mcpp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivePollAdapter extends BaseAdapter {

	private Map<Integer,View> viewHolderMap = new HashMap<Integer, View>();
	private Context context;
	private List<HashMap<String,Object>> list;
	private LayoutInflater inflater;

	public LivePollAdapter(Context context, List<HashMap<String,Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if((view = viewHolderMap.get(position)) == null){
			view = inflater.inflate(R.layout.live_poll_list_item, null);
			TextView txtPoll = (TextView) view.findViewById(R.id.txtPoll);
			ImageView imgPollType = (ImageView) view.findViewById(R.id.imgPollType);
			HashMap<String ,Object> contentMap = list.get(position);
			// The value is turned into a string and parsed, so Integer and String types both work;
			// a missing "type" key throws here.
			String type = contentMap.get("type").toString();
			
			Resources r = context.getResources();
			// Types 4, 5 and 6 pick the vote, business and activity logos; any other type keeps
			// whatever image the layout gives.
			switch (Integer.parseInt(type)) {
			case 4:
				imgPollType.setImageDrawable(r.getDrawable(R.drawable.img_vote_logo));
				break;
			case 5:
				imgPollType.setImageDrawable(r.getDrawable(R.drawable.img_business_logo));
				break;
			case 6:
				imgPollType.setImageDrawable(r.getDrawable(R.drawable.img_activity_logo));
				break;

			default:
				break;
				
			}
			// A missing "title" key throws; surrounding spaces are trimmed before display.
			txtPoll.setText(contentMap.get("title").toString().trim());
			viewHolderMap.put(position, view);
		}
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Cleared first, so rows rebuilt after this call reflect the list's new contents.
		viewHolderMap.clear();
		super.notifyDataSetChanged();
	}

}
