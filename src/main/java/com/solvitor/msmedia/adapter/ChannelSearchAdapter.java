/*
 * Lists channel search results, each row a name label with a 100×80 icon on its left. getView
 * builds a row once per position and keeps it in viewMap without using convertView, so later calls
 * for that position return the same view. The caller's list is held by reference, and
 * notifyDataSetChanged empties the cache so rows are rebuilt from its current contents.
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

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.InformationBean;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSearchAdapter extends BaseAdapter {
	private List<InformationBean> list;
	private Context context;
	private LayoutInflater lif;
	/**
	 * Maps position to its built row; it holds one view per position shown and is emptied only by
	 * notifyDataSetChanged.
	 */
	private Map<Integer, View> viewMap;
	private FileOperator fileOperator;
	private RomoteFileLoader showMessage;
	private Resources r;
	public ChannelSearchAdapter(Context context,
			List<InformationBean> list) {
		this.context = context;
		this.list = list;
		viewMap = new HashMap<Integer, View>();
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
		if (view== null) {
			view = lif.inflate(R.layout.channel_search_item, null);
			InformationBean bean = list.get(position);
			TextView txtStarsName = (TextView) view.findViewById(R.id.txtStarsName);
			String picUrl = bean.getC_icon();
			Bitmap bt = fileOperator.getPhoto(picUrl);
			Drawable mgDrawable = null;
			// When getPhoto gives no bitmap for the icon URL, the default mainitem drawable stands
			// in for the resized image.
			if(bt == null){
				mgDrawable = r.getDrawable(R.drawable.mainitem_default);
			}else{
				mgDrawable = showMessage.resizeImage(bt, 100, 80);
			}
			// setCompoundDrawables draws only within bounds already set on the drawable, unlike
			// the WithIntrinsicBounds variant.
			mgDrawable.setBounds(0, 0, 100, 80);//设置边界
			txtStarsName.setText(bean.getC_name());
			txtStarsName.setCompoundDrawables(mgDrawable, null, null, null);
			txtStarsName.setCompoundDrawablePadding(20);
			viewMap.put(position, view);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cleared before notifying, so the redraws that the base call starts inflate fresh rows.
		viewMap.clear();
		super.notifyDataSetChanged();
	}

}
