/*
 * Backs a list of CommentBean items and holds a SyncImageLoader and a PlaystateDatabase created
 * with the adapter. getView hands back the convertView it receives. The image-load callbacks look
 * up a row view by position in viewMap and set its listitem_icon, using the default picture when
 * the drawable is null or loading fails. notifyDataSetChanged clears viewMap unless the caller
 * uses the overload and passes false.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表适配器
 * 
 */
public class NovelContentListAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> lstDate;
	private ListView listView;
	private RatingBar ratingBar;
	private String imageURL;
	private String type;
	private RomoteFileLoader showMessage = new RomoteFileLoader();
	private boolean isRecommand = false;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	SyncImageLoader syncImageLoader;
	PlaystateDatabase db;

	public NovelContentListAdapter(Context mContext, List<CommentBean> arrayList,
			ListView listview) {
		this.context = mContext;
		this.lstDate = arrayList;
		this.listView = listview;
		this.syncImageLoader = new SyncImageLoader();
		db = new PlaystateDatabase(mContext);
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	public class ViewHolder {
		ImageView commentIcon;// 头像图标
		TextView commentTxt;// 评论内容
		TextView commentTime;// 评论时间
		TextView commentNum;
		/**
		 * 节目id
		 */
		String segId;
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			FavorBean item = t < lstDate.size() ? (FavorBean) getItem(t) : null;
			View view = viewMap.get(t);
			// A missing drawable becomes the default picture, and if the row view is not in
			// viewMap the result is dropped.
			if (drawable == null) {
				drawable = context.getResources().getDrawable(
            			R.drawable.mainitem_default);
            }
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.listitem_icon);
				iv.setImageDrawable(drawable);
			}		
		}

		@Override
		public void onError(Integer t) {
			FavorBean item = t < lstDate.size() ? (FavorBean) getItem(t) : null;
			View view = viewMap.get(t);
			// On error the default picture is shown on the cached row, if one exists.
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.listitem_icon);
				iv.setImageResource(R.drawable.mainitem_default);
			}
		}
	};
	
	@Override
	public void notifyDataSetChanged() {
		// The no-argument call always clears the view cache by delegating with true.
		notifyDataSetChanged(true);
	}
	
	/**
	 * Passing false keeps viewMap, so image callbacks can still reach the cached row views.
	 */
	public void notifyDataSetChanged(boolean isReload) {
		if (isReload) {
			viewMap.clear();
		}
		super.notifyDataSetChanged();
	}

}
