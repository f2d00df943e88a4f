/*
 * Shows subscribed channels, each row with a title and an image. Each position is inflated once
 * and cached in viewHolderMap, and the row and bean are also stored by bean id in viewsMap and
 * programMap. The first inflation of a row starts a thread that downloads its image.
 * notifyDataSetChanged clears all three maps, so the next getView re-inflates every row and
 * downloads its image again.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayChannelAdapter extends BaseAdapter {
	
	/**
	 * viewsMap and programMap are keyed by getId, so two beans with the same id keep only the last
	 * row built.
	 */
	private Map<String, View> viewsMap = new HashMap<String, View>();
	
	private Map<String, TopicSubscriptionsBean> programMap = new HashMap<String, TopicSubscriptionsBean>();
	private List<TopicSubscriptionsBean> list;
	private LayoutInflater inflater;
	
	private Map<Integer,View> viewHolderMap=new HashMap<Integer, View>();

	public PlayChannelAdapter(Context context, List<TopicSubscriptionsBean> list) {
		inflater = LayoutInflater.from(context);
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
		// Rows are looked up by position and convertView is ignored, so a position's View is never
		// reused for another position.
		View itemView = viewHolderMap.get(position);
		
		if(itemView==null) {

		ViewHolder holder = new ViewHolder();			
			itemView = inflater.inflate(R.layout.play_channel_item, null);
			holder.channelName = (TextView) itemView.findViewById(R.id.channel_name_txt);
			holder.channelImg = (ImageView) itemView.findViewById(R.id.channel_img);
			
			itemView.setTag(holder);
			
			TopicSubscriptionsBean subscriptionsBean = list.get(position);
			holder.channelName.setText(subscriptionsBean.getTitle());
			final ImageView channelImg = holder.channelImg;
			final String imageUrl = subscriptionsBean.getImageUrl();
			// The picture is fetched off the UI thread and shown on it. When no bitmap comes
			// back, the image keeps what the layout sets.
			new Thread() {
				public void run() {
					// A new thread is started for each row built, and returnBitMap runs on it. The
					// bitmap is handed back through post so setImageBitmap runs on the UI thread.
					final Bitmap liveBitmap = RomoteFileLoader.returnBitMap(imageUrl);
					if (liveBitmap != null) {
						channelImg.post(new Runnable() {
							public void run() {
								channelImg.setImageBitmap(liveBitmap);
							}
						});
					}
				}
			}.start();
			programMap.put(subscriptionsBean.getId(), subscriptionsBean);
			
			viewsMap.put(subscriptionsBean.getId(), itemView);
			viewHolderMap.put(position, itemView);
		} else {
			// A cached row is returned exactly as it was built, so a change in the bean's title or
			// image only shows after notifyDataSetChanged.
			ViewHolder holder = (ViewHolder) itemView.getTag();			
		}

		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing all three maps together keeps them consistent; the next getView call rebuilds
		// each row and downloads its image again.
		programMap.clear();
		viewHolderMap.clear();
		viewsMap.clear();		
		super.notifyDataSetChanged();
	}



	public final class ViewHolder {
		public TextView channelName;
		public ImageView channelImg;
	}

}
