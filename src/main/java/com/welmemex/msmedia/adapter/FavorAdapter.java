/*
 * Lists favourite items with a type icon, a name, a checkbox and a picture loaded by
 * SyncImageLoader. Each position's row is built once and cached in viewMap; later calls return the
 * cached view and ignore convertView, so a row keeps the data it had when first built.
 * notifyDataSetChanged clears the cache so every row is rebuilt from the list. The load callbacks
 * find the row by position in viewMap, so results for a row no longer cached are discarded.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavorAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater inflater;
	List<FavorBean> list;
	private String imageURL;
	private String type;
	private RomoteFileLoader showMessage = new RomoteFileLoader();
	/**
	 * Maps position to row view; it is read by getView and the image callbacks, and emptied by
	 * notifyDataSetChanged.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	public ArrayList<Integer> idList = new ArrayList<Integer>();
	SyncImageLoader syncImageLoader;
	private ListView listView;

	public FavorAdapter(Context context, List<FavorBean> list, ListView listView) {
		this.list = list;
		this.listView = listView;
		this.context = context;
		this.syncImageLoader = new SyncImageLoader();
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
	public void notifyDataSetChanged() {
		// Cleared before notifying, so the list's redraw rebuilds rows instead of returning stale
		// cached ones.
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);
		if (view == null) {
			view  = LayoutInflater.from(context).inflate(R.layout.favoritem, null);
			viewMap.put(position, view);
			view.setTag(position);
			
			final int p = position;
			TextView favorNametxt = (TextView) view.findViewById(R.id.favorNametxt);
			TextView remarktxt = (TextView) view.findViewById(R.id.remarktxt);
			CheckBox editfavorCbox = (CheckBox) view.findViewById(R.id.favorcbox);
			ImageView ismusic_img = (ImageView) view.findViewById(R.id.ismusic_img);
			ImageView favorlistitem_icon = (ImageView) view.findViewById(R.id.favorlistitem_icon);
			// The box is restored before the listener is attached, so this call never edits
			// idList.
			editfavorCbox.setChecked(idList.contains(p));
			editfavorCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked&&!idList.contains(p)) {
						idList.add(p);
					} else if(idList.contains(p)) {
						idList.remove((Integer) p);
					}
				}
			});
			
			
			FavorBean item = list.get(position);
			type = item.getS_type();
			// Type "1" gets the music icon and "2" the html icon; any other value leaves the
			// layout's own image.
			if ("1".equals(type)) {
				ismusic_img.setImageResource(R.drawable.novellisten_music);
			} else if("2".equals(type)){
				ismusic_img.setImageResource(R.drawable.novellisten_html);
			}
			
			favorNametxt.setText(item.getS_name().toString());
			imageURL = item.getS_pic();
			Log.i("s_pic", imageURL + "");
			
			// The position is the key handed back to the callbacks below, which use it to find
			// this row in viewMap.
			syncImageLoader.loadImage(position, imageURL, imageLoadListener, item.getSegmentID());
			
		}

		return view;
	}	
	
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// A null drawable is replaced by the default picture before it is shown.
			if (drawable == null) {
				drawable = context.getResources().getDrawable(
            			R.drawable.mainitem_default);
            }
			View view = viewMap.get(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.favorlistitem_icon);
				iv.setBackgroundDrawable(drawable);
			}			
		}

		@Override
		public void onError(Integer t) {
			View view = viewMap.get(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.favorlistitem_icon);
				iv.setBackgroundResource(R.drawable.mainitem_default);
			}
		}
	};
}
