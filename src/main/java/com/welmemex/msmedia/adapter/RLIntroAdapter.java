/*
 * Adapts a list of string maps for a ListView. The list is held by reference, so changes to it
 * show only after notifyDataSetChanged, and a row view passed back by the list is reused.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovel.mcpp.R;

import java.util.HashMap;
import java.util.List;

/**
 * 推送的介绍列表，每行显示"title"；getItem返回该行的HashMap（"id"、"title"、"html_url"）。
 */
public class RLIntroAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list;

	public RLIntroAdapter(Context context, List<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// The id is the position, so ids don't stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row's root are not applied.
			convertView = inflater.inflate(R.layout.rlintrolistitem, null);
		}
		((TextView) convertView.findViewById(R.id.introtitle)).setText(list.get(position).get("title"));
		return convertView;
	}
}
