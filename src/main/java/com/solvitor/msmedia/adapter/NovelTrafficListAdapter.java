/*
 * Shows FavorBean entries as traffic_information rows, each with the entry's create time and its
 * s_html text. Rows are looked up in a position-keyed map before a new one is inflated.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.FavorBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelTrafficListAdapter extends BaseAdapter {
	private Context context;
	List<FavorBean> list;
	 private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	 private ListView listView;
	 
	 public NovelTrafficListAdapter(Context mContext, List<FavorBean> arrayList,ListView listView) {
		this.context = mContext;
		this.list = arrayList;
		this.listView = listView;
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
         // A row found in viewMap is returned as it is. Otherwise a new row is inflated and bound,
         // ignoring convertView.
         View view = viewMap.get(position);
          if (view == null) {
              int p = position;
              view = LayoutInflater.from(context).inflate(R.layout.traffic_information, null);
              TextView time = (TextView) view.findViewById(R.id.time);
      		TextView text = (TextView) view.findViewById(R.id.text);
                   // With this bounds check, a position past the end leaves the row's text views
                   // unset instead of throwing. For example, position 5 with 5 items.
                   if (p < list.size()) {
                       final FavorBean favorBean = list.get(p);
                       //执行绑定数据的操作
                       time.setText(favorBean.getCreateTime());
                       text.setText(favorBean.getS_html());
                  
                   }
          }

		return view;
	}

}
