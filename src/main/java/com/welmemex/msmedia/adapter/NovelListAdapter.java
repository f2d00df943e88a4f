/*
 * Builds one list row per FavorBean and keeps each row in viewMap keyed by position, so a position
 * is inflated and filled once and later getView calls return that same View. Row icons load
 * asynchronously through SyncImageLoader, with the position passed as the key. The listener uses
 * that key to find the cached row and set its icon, falling back to the default drawable. The
 * title colour is worked out again on every getView from global playback state and the
 * PlaystateDatabase played count. notifyDataSetChanged() empties the cache so rows are rebuilt
 * from the current list.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelListAdapter extends BaseAdapter {
	SyncImageLoader syncImageLoader;
	private List<FavorBean> lstDate;
	PlaystateDatabase db;
	private Context context;
	private ListView listView;
	private RomoteFileLoader showMessage;
	private RatingBar ratingBar;
	/**
	 * isRecommand, type and imageURL are overwritten for each row that getView builds, so they
	 * only hold the values of the row built last.
	 */
	private boolean isRecommand;
	private String type;
	private String imageURL;

	/**
	 * lstDate is the caller's list itself, so the caller's later changes to it show up once a
	 * notifyDataSetChanged call has cleared the cached rows.
	 */
	public NovelListAdapter(Context mContext, List<FavorBean> arrayList,
			ListView listView) {
		showMessage = new RomoteFileLoader();
		isRecommand = false;
		// viewMap is declared further down but must be created here, because getView and the image
		// listener both read it.
		viewMap = new HashMap<Integer, View>();
		context = mContext;
		lstDate = arrayList;
		this.listView = listView;
		syncImageLoader = new SyncImageLoader();
		db = new PlaystateDatabase(mContext);
	}

	public int getCount() {
		return lstDate.size();
	}

	public Object getItem(int position) {
		return lstDate.get(position);
	}

	/**
	 * The item id is simply the position, matching the position keys used in viewMap and by the
	 * image loader.
	 */
	public long getItemId(int position) {
		return position;
	}

	// Item views cached per position
	private Map<Integer, View> viewMap;
	/**
	 * Callbacks receive the same Integer position that getView gave to loadImage, which is how a
	 * result finds its row.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			FavorBean favorBean = t < lstDate.size() ? (FavorBean) getItem(t) : null;
			// A null view means the cache was cleared after the request was made, so the loaded
			// image is dropped rather than placed on a row that no longer exists.
			View view = viewMap.get(t);

			// A failed or empty load still shows mainitem_default, so a row never keeps a blank
			// icon.
			if (drawable == null) {
				drawable = context.getResources().getDrawable(
						R.drawable.mainitem_default);
			}

			if (view != null) {

				ImageView iv = (ImageView) view
						.findViewById(R.id.listitem_icon);
				iv.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t) {
			FavorBean favorBean = t < lstDate.size() ? (FavorBean) getItem(t) : null;
			View view = viewMap.get(t);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.listitem_icon);
				iv.setImageResource(R.drawable.mainitem_default);
			}
		}
	};

	public class ViewHolder {
		TextView paystate;
		TextView novelname;
		TextView novelstate;
		TextView describetxt;
		ImageView listitem_icon;
		ImageView ismusic_img;
		ImageView isRecommandImg;
		TextView playTime;
		String segId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int pos = position;
		View v;
		// convertView is ignored and rows are looked up by position, so no View is ever reused for
		// another position; the cache grows with each position shown until it is cleared.
		if (viewMap.get(position) == null) {

			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.novelitem, null);

			holder.paystate = (TextView) v.findViewById(R.id.paystatetxt);
			holder.novelname = (TextView) v.findViewById(R.id.novelnametxt);
			holder.novelstate = (TextView) v.findViewById(R.id.novelstatetxt);
			holder.describetxt = (TextView) v.findViewById(R.id.describetxt);
			holder.listitem_icon = (ImageView) v
					.findViewById(R.id.listitem_icon);
			holder.ismusic_img = (ImageView) v.findViewById(R.id.ismusic_img);
			holder.isRecommandImg = (ImageView) v
					.findViewById(R.id.novel_recommad_img);
			holder.playTime = (TextView) v.findViewById(R.id.play_time);
			v.setTag(holder);

			// A position beyond the list still gets an inflated row that is cached, but its texts,
			// icons and segId stay at their layout defaults.
			if (position < lstDate.size()) {

				FavorBean favorBean = lstDate.get(pos);

				type = favorBean.getS_type();
				holder.segId = favorBean.getSegmentID();
				if ("1".equals(favorBean.getS_recommend())) {
					isRecommand = true;
				} else {
					isRecommand = false;
				}

				// The S_type code picks the icon. "1" shows the music icon and the play time, "2"
				// and "3" show their own icons with an empty time, and any other value hides the
				// icon.
				if ("1".equals(type)) {
					holder.ismusic_img
							.setImageResource(R.drawable.novellisten_music);
					holder.playTime.setText(favorBean.getS_Time());
				} else if ("2".equals(type)) {
					holder.ismusic_img
							.setImageResource(R.drawable.novellisten_html);
					holder.playTime.setText("");
				} else if ("3".equals(type)) {
					holder.ismusic_img
							.setImageResource(R.drawable.novellisten_business);

					holder.playTime.setText("");

				} else {
					holder.ismusic_img.setVisibility(View.GONE);
					holder.playTime.setText("");
				}
				if (isRecommand == true) {
					holder.isRecommandImg.setVisibility(View.VISIBLE);
				} else {
					holder.isRecommandImg.setVisibility(View.GONE);
				}
				imageURL = favorBean.getS_pic();
				Log.i("s_pic", imageURL + "");
				// pos comes back as the listener's key. The segment ID is passed along with the
				// URL.
				syncImageLoader.loadImage(pos, imageURL, imageLoadListener,
						favorBean.getSegmentID());

				holder.novelname.setText(lstDate.get(position).getS_name());
				holder.paystate.setText(lstDate.get(position).getS_price()+"金币");

			}
			// The row is cached whether or not it was filled, so later calls for this position
			// skip the inflate branch.
			viewMap.put(position, v);
		} else {

			v = viewMap.get(position);
			holder = (ViewHolder) v.getTag();

		}

		// The colour is refreshed for new and cached rows alike, so a change in what is playing
		// shows on the next getView call without rebuilding the row.
		textChangedColor(holder);
		return v;
	}

	/**
	 * Passing false keeps the cached rows, so only the title colours change on redraw. Passing
	 * true forces every row to be rebuilt from lstDate.
	 */
	public void notifyDataSetChanged(boolean clearView) {
		if (clearView) {
			viewMap.clear();
		}
		super.notifyDataSetChanged();
	};

	@Override
	public void notifyDataSetChanged() {
		// The standard notification always clears the cache.
		notifyDataSetChanged(true);
	}

	/**
	 * The checks run in order. A non-empty playingName with on-demand play whose segmentID equals
	 * this row's gets c_1fa3f8. Otherwise, on-demand play with a non-zero played count for this
	 * uid and segment gets played_color. Anything else is black.
	 */
	private void textChangedColor(ViewHolder holder) {
		if (!"".equals(MsmediaApplication.playingName)
				&& RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.ON_DEMAND
				&& holder.segId
						.equals(MsmediaApplication.segmentID)) {
			holder.novelname.setTextColor(MsmediaApplication.context
					.getResources().getColor(R.color.c_1fa3f8));
		} else if (db != null) {
			int count = db.getPlayedListBySid(MsmediaApplication.uid,
					holder.segId);
			if (count != 0
					&& RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.ON_DEMAND) {
				holder.novelname.setTextColor(MsmediaApplication.context
						.getResources().getColor(R.color.played_color));
			} else {
				holder.novelname.setTextColor(Color.BLACK);
			}
		} else {
			holder.novelname.setTextColor(Color.BLACK);
		}
	}
}
