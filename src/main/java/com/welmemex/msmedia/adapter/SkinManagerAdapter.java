/*
 * Shows the available skins, each row holding a skin's picture sized from the screen width and a
 * marker on the skin in use. Rows are recycled through a ViewHolder stored in the view tag, and
 * the picture size is computed only when a row is first inflated.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.PluginBean;
import com.welmemex.msmedia.util.GetParams;

import java.util.List;

public class SkinManagerAdapter extends BaseAdapter {

	private List<PluginBean> list;
	private LayoutInflater inflater;
	/**
	 * Pixels subtracted from the screen width, along with a 30-density-unit margin, before the
	 * remainder is halved for the item width.
	 */
	private int paddingleft;
	private Context context;


	public SkinManagerAdapter(Context context, List<PluginBean> list,
			int paddingleft) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.paddingleft = paddingleft;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PluginBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.skin_manager_item, null);
			holder.skin_flt = (FrameLayout) convertView
					.findViewById(R.id.skin_flt);
			holder.skin_main_pic = (ImageView) convertView
					.findViewById(R.id.skin_manager_icon);

			int screenwidth = GetParams.getWindowHeight(context).widthPixels;

			// 计算出 item 的宽度 高度根据
			int width = (screenwidth - (int) ((float) 30 * (new GetParams()
					.getDeviceDisplayDensity(context))) - paddingleft) / 2;
			// Example: a 1080 px screen, density 3 and paddingleft 60 give (1080 - 90 - 60) / 2 =
			// 465 px wide and 465 * 5 / 3 = 775 px tall. Integer division drops any fraction.
			int height = width * 5 / 3;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			Log.i("SkinManagerAdapter", "screenwidth:" + screenwidth
					+ ",width:" + width + ",height:" + height);
			holder.skin_main_pic.setLayoutParams(layoutParams);
			holder.iscurrent_img = (ImageView) convertView
					.findViewById(R.id.iscurrent_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < list.size()) {
			PluginBean bean = list.get(position);
			holder.skin_main_pic.setImageDrawable(bean
					.getPic());
			// A value of 0 hides the marker with GONE, which frees its space; any other value
			// shows it.
			if (bean.getIsCurrent() == 0) {
				holder.iscurrent_img.setVisibility(View.GONE);
			} else {
				holder.iscurrent_img.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	static final class ViewHolder {
		public FrameLayout skin_flt;
		public ImageView skin_main_pic;
		public ImageView iscurrent_img;
	}

}
