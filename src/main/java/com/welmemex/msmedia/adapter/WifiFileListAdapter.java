/*
 * Hands back prebuilt row views instead of inflating: both getView methods return
 * items.get(position) and ignore convertView, so each row keeps its own state. index is only
 * stored here; setting it changes no row.
 */
package com.welmemex.msmedia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Shows ready-made rows, one RelativeLayout each, and remembers the selected row (-1: none).
 */
public class WifiFileListAdapter extends BaseAdapter {
	private ArrayList<RelativeLayout> items;
	private int index = -1;

	public WifiFileListAdapter(ArrayList<RelativeLayout> items) {
		this.items = items;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public View getView(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position);
	}
}
