/*
 * Shows each bound device as a row, labelled with a 1-based index and the map's "name" value, and
 * reuses rows through a ViewHolder kept in the view's tag. Each row's cancel button opens
 * CancelBingActivity with that name as the "name" extra. The button is hidden on the row whose
 * name equals this device's ID from GetParams.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.CancelBingActivity;
import com.welmemex.msmedia.util.GetParams;

import java.util.HashMap;
import java.util.List;

public class BingListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> list;
	private Context context;
	private static final String TAG = "BingListAdapter";

	public BingListAdapter(Context context,
			List<HashMap<String, String>> bingList) {
		this.context = context;
		this.list = bingList;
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
		ViewHolder holder = null;

		// A new row inflates the layout and stores its holder in the tag, while a recycled row
		// gets the holder back from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.binglistitem, null);
			// 控件
			holder.index_txt = (TextView) convertView.findViewById(R.id.index_txt);
			holder.cancelBingBtn = (Button) convertView
					.findViewById(R.id.cancelbing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bound check keeps list.get from throwing if the list view asks for a position past
		// the list's end.
		if (position < list.size()) {
			final String indexName = list.get(position).get("name");
			
			String macId = new GetParams().getDeviceID(context);
			Log.i(TAG, "macid:"+macId);
			// Visibility is set in both branches because a recycled row may still carry GONE from
			// an earlier position.
			if(indexName.equals(new GetParams().getDeviceID(context))){//如果和本机地址相同，则将取消绑定按钮隐藏
				holder.cancelBingBtn.setVisibility(View.GONE);
			}else{
				holder.cancelBingBtn.setVisibility(View.VISIBLE);
			}
			// For position 0 the label reads 设备1: followed by the device name.
			holder.index_txt.setText("设备"+(position+1)+":   "+indexName);

			// The listener is replaced on every bind, so a recycled row's button always sends the
			// name of its current position.
			holder.cancelBingBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CancelBingActivity.class);
					intent.putExtra("name", indexName);
					context.startActivity(intent);
				}
			});

		}
		return convertView;
	}

	public class ViewHolder {
		TextView index_txt;// 设备名称
		Button cancelBingBtn;

	}
}
