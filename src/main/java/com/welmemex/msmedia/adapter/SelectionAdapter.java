/*
 * The list is held by reference, so it must not be null, and changes show only after
 * notifyDataSetChanged. Each getView call refills the row's text and reuses the view passed in.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.FavorBean;

import java.util.List;

/**
 * 选集列表，每行显示节目名称(s_name)；getItem返回该行的FavorBean。
 */
public class SelectionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FavorBean> list;

	public SelectionAdapter(Context context, List<FavorBean> list) {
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
		// The id is the position, not anything taken from the FavorBean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row's root are not applied.
			convertView = inflater.inflate(R.layout.selection_item, null);
		}
		((TextView) convertView.findViewById(R.id.selection_name)).setText(list.get(position).getS_name());
		return convertView;
	}
}
