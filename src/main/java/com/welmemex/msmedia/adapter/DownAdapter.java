/*
 * Lists download-queue items, each a map with "name", "progress", "strurl" and "downstate", and
 * lets the user pause or resume a download and tick items. A downstate of 0 shows a waiting text,
 * -1 a red failure text, 1 the progress with a pause icon and 2 the progress with a play icon.
 * Tapping the icon in state 1 or 2 sends a message Intent to DownloadService and flips the map's
 * downstate between 1 and 2. Ticks are recorded as positions in DownFavorActivity.idList2, and
 * positions in the idList given to the constructor start ticked.
 */
package com.welmemex.msmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.DownFavorActivity;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownAdapter extends BaseAdapter  {
	LayoutInflater inflater;
	private CheckBox editdownCbox;
	List<HashMap<String, Object>> list;
	/**
	 * These view fields are reassigned on every getView call, so after binding they point at the
	 * last row built, not at any particular position.
	 */
	public TextView downloadinfotxt;
	TextView programnametxt;
	private Context context;
	public static int flag = -1;
	private static final String TAG = "DownAdapter";
	ImageView downloadstate;
	private String[] url = {"http://api.musicserver.example/data/music/shijiediyideng.mp3",
			"http://api.musicserver.example/data/music/shijiediyideng.mp3",
			"http://api.musicserver.example/data/music/shijiediyideng.mp3"};
	
	private String[] lrc_url = {"http://api.musicserver.example/data/music/shijiediyideng.lrc",
			"http://api.musicserver.example/data/music/shijiediyideng.lrc",
			"http://api.musicserver.example/data/music/shijiediyideng.lrc"};
	
	private ArrayList<Integer> idList;
	public List<Boolean> mChecked;
	public DownAdapter(Context context, List<HashMap<String, Object>> listItems, ArrayList<Integer> idList)
	{
		this.list = listItems;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.idList = idList;
	}
	@Override
	public int getCount() 
	{
		return list.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the row's map.
		return position;
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final int p = position;
		convertView = inflater.inflate(R.layout.downloaditem, null);
		programnametxt = (TextView)convertView.findViewById(R.id.programNametxt);
		downloadinfotxt = (TextView)convertView.findViewById(R.id.downloadInfotxt);
		editdownCbox = (CheckBox) convertView.findViewById(R.id.downloadcbox);
		downloadstate = (ImageView) convertView.findViewById(R.id.downloadstate);
		
		
		final HashMap<String, Object> downloaditem = list.get(position);
		String filename =  downloaditem.get("name").toString();
		String progress =  downloaditem.get("progress").toString();
		final String strurl =  downloaditem.get("strurl").toString();
		// downstate is parsed from its text, so this works whether the map holds a String or the
		// Integer written by the click handler.
		final int state = Integer.parseInt(downloaditem.get("downstate").toString());
		
		switch (state) {
		case 0:
			
			downloadinfotxt.setText("等待下载...");
			
			break;
		case -1:
			
			downloadinfotxt.setText("下载失败!");
			downloadinfotxt.setTextColor(context.getResources().getColor(R.color.red));
			downloadstate.setImageResource(R.drawable.download_continue);
			break;
		case 1:
			
			downloadinfotxt.setText(progress+"%");
			downloadstate.setImageResource(R.drawable.download_pause);
			break;
		case 2:
			
			downloadinfotxt.setText(progress+"%");
			downloadstate.setImageResource(R.drawable.download_play);
			break;
		default:
			break;
		}
		// The handler uses the state captured at bind time; the new downstate it writes reaches
		// the row only when the row is bound again.
		downloadstate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent sintent = new Intent();
				switch (state) {
				case 1:
					//暂停下载  
					RomoteFileLoader.showMsg(context, "已暂停");
					sintent.setClass(context, DownloadService.class);
					sintent.putExtra("MSG", MsmediaApplication.STOPDOWNLOAD_MSG);
					sintent.putExtra("strurl", strurl);
					sintent.putExtra("position", p);
					Log.i("pause", "position"+p);
					downloaditem.remove("downstate");
					downloaditem.put("downstate", 2);
					context.startService(sintent);
					break;

				case 2:
					Log.i("DownloadService", "继续下载  MainDateBean.isDdContinue = " + MsmediaApplication.isDdContinue);
					// When isDdContinue is set, STARTREDOWNLOAD_MSG is sent without URL or
					// position, and the flag is cleared along with isSendbroadcast; otherwise
					// CONTINUEDOWNLOAD_MSG names the item by strurl and position.
					if (MsmediaApplication.isDdContinue) {
						sintent.setClass(context, DownloadService.class);
						sintent.putExtra("MSG", MsmediaApplication.STARTREDOWNLOAD_MSG);
						context.startService(sintent);
						downloaditem.remove("downstate");
						downloaditem.put("downstate", 1);
						MsmediaApplication.isSendbroadcast = 0;
						MsmediaApplication.isDdContinue = false;
					} else {
						sintent.setClass(context, DownloadService.class);
						sintent.putExtra("MSG", MsmediaApplication.CONTINUEDOWNLOAD_MSG);
						sintent.putExtra("strurl", strurl);
						sintent.putExtra("position", p);
						downloaditem.remove("downstate");
						downloaditem.put("downstate", 1);
						context.startService(sintent);
						
					}
					RomoteFileLoader.showMsg(context, "继续下载");
					break;
				default:
					break;
				}
				
			}
		});
		if (position < list.size()) {
			programnametxt.setText(filename);
			
			editdownCbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (isChecked&&!DownFavorActivity.idList2.contains(p)) {
						Log.i("选中了没啊", "有");
						DownFavorActivity.idList2.add(p);
					} else if(!isChecked&&DownFavorActivity.idList2.contains(p)){
						// Casting to Integer selects remove(Object), so the value p is removed
						// rather than the element at index p.
						DownFavorActivity.idList2.remove((Integer)p);
					}
					
				}
			});
		}
		
		// The listener is already attached here, so ticking a pre-selected row also adds its
		// position to idList2.
		if (idList.contains(p)) {
			Log.i("idlist", position+"");
			editdownCbox.setChecked(true);
		} 
		
		return convertView;
	}
}
