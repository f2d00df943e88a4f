/*
 * Lists vote and activity entries held as maps, showing a category title and icon chosen from the
 * entry's "type" and the entry's "title" as the description. getView inflates a fresh row on every
 * call and does not reuse the recycled view.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.mcpp.R;

import java.util.HashMap;
import java.util.List;

public class RLVoteAdapter extends BaseAdapter {

	/**
	 * These fields refer only to the views of the row built by the latest getView call.
	 */
	private TextView titleTextView;
	private TextView destTextView;
	private ImageView des_iconImageView;
	private LayoutInflater inflater;

	private Context context;
	private List<HashMap<String, Object>> list;

	public RLVoteAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size() == 0 ? 0 : this.list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		view = inflater.inflate(R.layout.rlvotelistitem, null);
		titleTextView = (TextView) view.findViewById(R.id.votetitle);
		destTextView = (TextView) view.findViewById(R.id.votedes);
		des_iconImageView = (ImageView) view.findViewById(R.id.des_icon);
		if (position < list.size()) {
			HashMap<String, Object> map = (HashMap<String, Object>) this.list
					.get(position);
			// "4" is a vote, "5" a business promotion and "6" an entertainment activity; any other
			// type leaves the title and icon as the layout defines them. Both the "type" and
			// "title" keys must be present, because calling toString on a missing value throws
			// NullPointerException.
			String type = map.get("type").toString();

			if (type.equals("4")) {
				titleTextView.setText("投票");
				des_iconImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.vote_vote));
			} else if (type.equals("5")) {
				titleTextView.setText("商业促销");
				des_iconImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.vote_buy));
			} else if (type.equals("6")) {
				titleTextView.setText("娱乐活动");
				des_iconImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.vote_activity));
			}

			destTextView.setText(map.get("title").toString());
		}

		return view;
	}

}
