/*
 * Builds channel_item rows for TopicSubscriptionsBean entries, each a title with a picture drawn
 * above it, and caches rows by position until notifyDataSetChanged clears them. The picture is a
 * stored photo resized to a size taken from the screen size held in the application's dsHolder.
 * When no photo is stored, the default drawable is used at that same size.
 */
package com.solvitor.msmedia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarsDJAdapter extends BaseAdapter {

	private Context context;
	private List<TopicSubscriptionsBean> list;
	private LayoutInflater lif;
	private FileOperator fileOperator;
	private RomoteFileLoader showMessage;
	private Resources r;
	/**
	 * Rows keyed by position. getView reuses them and ignores convertView.
	 */
	private Map<Integer, View> viewMap;

	public StarsDJAdapter(Context context, List<TopicSubscriptionsBean> list) {
		this.context = context;
		this.list = list;
		this.viewMap = new HashMap<Integer, View>();
		lif = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fileOperator = new FileOperator();
		showMessage = new RomoteFileLoader();
		r = context.getResources();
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
		View view = viewMap.get(position);
		if (view == null) {
			view = lif.inflate(R.layout.channel_item, null);
			TopicSubscriptionsBean bean = list.get(position);
			TextView txtStarsName = (TextView) view
					.findViewById(R.id.txtStarsName);

			String picUrl = bean.getImageUrl();

			Bitmap bt = fileOperator.getPhoto(picUrl);
			Drawable mgDrawable;

			// The cast requires the application context to be MsmediaApplication, and its dsHolder
			// to hold the screen size.
			MsmediaApplication application = (MsmediaApplication) context
					.getApplicationContext();
			int screenWidth = application.dsHolder.widthPixels;
			int screenHeight = application.dsHolder.heightPixels;
			// Width is a quarter of the screen minus 20, and height is a tenth of the screen. For
			// example, a 1080 by 1920 screen gives 250 by 192.
			int w = screenWidth / 4 - 20;
			int h = screenHeight / 10;

			if (bt == null) {
				// The default drawable is not resized, but the setBounds call below still draws it
				// at w by h.
				mgDrawable = r.getDrawable(R.drawable.mainitem_default);
			} else {
				mgDrawable = showMessage.resizeImage(bt, w, h);
			}

			// setCompoundDrawables uses the drawable's bounds as they are, unlike
			// setCompoundDrawablesWithIntrinsicBounds.
			mgDrawable.setBounds(0, 0, w, h);// 此处必须设置，否则不显示图片

			txtStarsName.setText(bean.getTitle());
			// Passing the drawable in the second slot places the picture above the title text.
			txtStarsName.setCompoundDrawables(null, mgDrawable, null, null);
			viewMap.put(position, view);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache makes rows rebuild, which also recomputes the picture size from
		// dsHolder.
		viewMap.clear();
		super.notifyDataSetChanged();
	}
}
