/*
 * Backs a list with SearchBean rows, reading each bean's icon and name on every getView call. The
 * list is held by reference, and each id is the row's position.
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
import com.welmemex.msmedia.bean.SearchBean;

import java.util.List;

/**
 * Rows of the search screen: the icon and name of each SearchBean.
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<SearchBean> list;

	public SearchAdapter(Context context, List<SearchBean> list) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, so both the icon and the name are set again for
			// every position.
			convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
		}
		SearchBean bean = list.get(position);
		((ImageView) convertView.findViewById(R.id.search_item_img)).setImageResource(bean.getsImg());
		((TextView) convertView.findViewById(R.id.search_item_name)).setText(bean.getsName());
		return convertView;
	}
}
