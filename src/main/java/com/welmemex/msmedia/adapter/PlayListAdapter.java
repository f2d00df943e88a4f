/*
 * Lists previously played items, each row showing the item's name, a relative "last played" label
 * and a cover picture read from local storage. getView recycles rows through a ViewHolder kept in
 * the row's tag, then fills it from the PlayListBean at that position. The label comes from
 * getTimeString, which calls getDate to count calendar days between the play time and now and
 * turns that count into a clock time, "yesterday", "the day before yesterday" or "N days ago".
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayListAdapter extends BaseAdapter {

	/**
	 * Folder of cached cover pictures; getView appends the item's segment id and ".jpg" to build
	 * each row's picture path.
	 */
	String FileUrl = Environment.getExternalStorageDirectory()
			+ "/LinkerData/Cach/picture/";
	
	/**
	 * Holds a row's three child views so a recycled row can skip the findViewById lookups.
	 */
	public class ViewHolder {
		public ImageView playlist_icon;
		public TextView playlist_name;
		public TextView playlist_time;
	}

	private List<PlayListBean> list;
	SyncImageLoader syncImageLoader;

	
	LayoutInflater inflater;
	private Context context;
	private ListView listView;

	public PlayListAdapter(Context context, List<PlayListBean> list,
			ListView listView) {
		Log.i("playlist", "PlayListAdapter ----");

		syncImageLoader = new SyncImageLoader();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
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
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views are stored in the tag; otherwise the holder from that earlier inflate is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.playlist_item, null);
			viewHolder.playlist_icon = (ImageView) convertView
					.findViewById(R.id.playlist_icon);
			viewHolder.playlist_name = (TextView) convertView
					.findViewById(R.id.playList_name);
			viewHolder.playlist_time = (TextView) convertView
					.findViewById(R.id.playList_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			PlayListBean bean = list.get(position);
			String segmentID = bean.getS_id();
			String name = bean.getS_name();
			long time = bean.getPlay_time();
			bean.getS_pic();
			long nowTime = System.currentTimeMillis();
			viewHolder.playlist_name.setText(name);
			// The prefix reads "Last played:".
			viewHolder.playlist_time
					.setText("上次播放："+ getTimeString(time, nowTime));
			
			String picPath = FileUrl + segmentID + ".jpg";
			
			Bitmap bmp = null;
			if(!"".equals(picPath)){
				bmp = BitmapFactory.decodeFile(picPath);
			}
			
			// decodeFile yields null when no readable image exists at the path, and the row then
			// shows the default icon, so a recycled row never keeps the previous item's picture.
			if(bmp!=null){
				viewHolder.playlist_icon.setImageBitmap(bmp);
				viewHolder.playlist_icon.setTag(bmp);
			}else{
				viewHolder.playlist_icon.setImageResource(R.drawable.mainitem_default);
			}
			
			
		}

		return convertView;
	}

	public static String[] getDate(long atime, long btime) {
		String[] dateStrings = { "", "" };
		Date adate = new Date(atime);
		Date bdate = new Date(btime);
		Calendar aCalendar = Calendar.getInstance();
		Calendar bCalendar = Calendar.getInstance();
		aCalendar.setTime(adate);
		bCalendar.setTime(bdate);
		// Subtracts day-of-year values, so it counts calendar days rather than 24-hour spans: a
		// play at 23:50 on day 100 viewed at 00:10 on day 101 gives 1. The year is not compared,
		// so a December play viewed in January gives a negative count.
		int betweenDays = ((bCalendar.get(Calendar.DAY_OF_YEAR) - aCalendar
				.get(Calendar.DAY_OF_YEAR)) + 1) - 1;
		dateStrings[0] = String.valueOf(betweenDays);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		dateStrings[1] = String.valueOf(sdf.format(adate));
		return dateStrings;
	}

	private String getTimeString(long atime, long btime) {
		String stime = "";
		String[] strings = getDate(atime, btime);
		Log.i("z", "strings  = " + strings[0] + "   " + strings[1]);
		// A count of 0 shows the play's HH:mm time, 1 shows "yesterday", 2 "the day before
		// yesterday", larger counts "N days ago" (5 becomes "5天前"), and a negative count falls
		// back to HH:mm.
		if (Integer.parseInt(strings[0]) == 0) {
			stime = stime + strings[1];
		} else if (Integer.parseInt(strings[0]) > 0) {
			if (Integer.parseInt(strings[0]) == 1) {
				stime = stime + "昨天";
			} else if (Integer.parseInt(strings[0]) == 2) {
				stime = stime + "前天";
			} else {
				stime = stime + String.valueOf(strings[0]) + "天前";
			}

		} else {
			stime = stime + strings[1];
		}
		return stime;
	}
}
