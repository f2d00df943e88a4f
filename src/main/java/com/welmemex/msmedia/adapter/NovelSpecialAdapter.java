/*
 * Lists FavorBean episodes as recycled rows, each with a play button and, in the Hndt version, a
 * download button. Play first shows a price confirmation for paid items. gotoPlay then either
 * broadcasts a login request or writes the chosen episode into global MsmediaApplication and
 * RuntimeVariable state, starts NovelPlayActivity and records the play in PlaystateDatabase.
 * Download runs on a worker thread that posts to the server and checks the shared downloadlist and
 * songBeans for the same file name. It then either queues a new item or reports back through
 * myHandler with empty messages 0 to 3.
 */
package com.welmemex.msmedia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.SyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NovelSpecialAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater inflater;
	private List<FavorBean> list;
	/**
	 * playType and channelID are not used here; they are passed unchanged into NovelPlayActivity's
	 * extras.
	 */
	private int playType;
	private String channelID;
	private PlaystateDatabase database;
	private SyncImageLoader syncImageLoader;
	/**
	 * myHandler gets result codes from the download thread: 0 when connectionStates is non-zero, 1
	 * when the file is already in downloadlist, 2 when it is in songBeans, and 3 when it has been
	 * queued.
	 */
	private  Handler myHandler;

	public NovelSpecialAdapter(Context context, List<FavorBean> list, int playType, String channelID, Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.playType = playType;
		this.channelID = channelID;
		database = new PlaystateDatabase(context);
		syncImageLoader = new SyncImageLoader();
		this.myHandler = handler;		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int p = position;
		
		// Recycled rows keep their holder, but the listeners below are set again on each call, so
		// the buttons always act on the bean now shown.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.novelitem_listitem, null);
			holder.novelitemtext = (TextView) convertView.findViewById(R.id.novelitemtext);
			holder.itemplayButton=(Button)convertView.findViewById(R.id.itemplayButton);
			holder.btnDownload = (Button)convertView.findViewById(R.id.btnDownload);
			// The play button background is set once at inflation, because recycled rows keep it.
			holder.itemplayButton.setBackgroundDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.novel_play_selector));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.novelitemtext.setText(list.get(p).getS_name());		
		if(p < list.size()) {
			final FavorBean favorBean = list.get(p);
			String segmentID = favorBean.getSegmentID();
			
			// color holds a resource id, which is resolved to an actual colour when it is applied
			// to the text.
			int color = R.color.black;
			/*
			 *  当前正在播放的text高亮显示
			 */
			if((RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.ON_DEMAND || RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.REPLAY) && RuntimeVariable.play_status == 1 && CollectionUtil.stringsEquals(RuntimeVariable.CurrentLiveProgramID, segmentID)) {
				color = R.color.c_1fa3f8;
			}
			
			/*
			 * 使用统一的异步加载图片代码
			 */
			syncImageLoader.loadImage(p, favorBean.getS_pic(), null, favorBean.getSegmentID());
			
			holder.novelitemtext.setTextColor(context.getResources().getColor(color));
			holder.itemplayButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// For a paid item, play goes through a confirmation dialog that shows the
					// price, and only the positive button reaches gotoPlay. A free item plays at
					// once.
					if(favorBean.isPriceAble()) {
						
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						View view = inflater.inflate(R.layout.show_fee_price, null);
						dialog.setView(view);
						dialog.setTitle("扣费提醒");
						TextView txtFee = (TextView) view.findViewById(R.id.show_fee_txt);
						
						txtFee.setText("当前播放的咨询需要扣除" + favorBean.getS_price() + "金币");
						
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								gotoPlay(favorBean, p);
							}
						});
						
						dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();						
							}
						});
						
						dialog.create().show();
					} else {
						gotoPlay(favorBean, p);
					}
				}
			});

		// Visibility and listener are only set in the Hndt version; otherwise the button keeps
		// whatever the layout or a recycled row gave it.
		if (MsmediaApplication.isHndtVersion()) {
			holder.btnDownload.setVisibility(View.VISIBLE);
			holder.btnDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String s_addr = null;
					// The s_h_addr address is used when it is non-empty, otherwise s_addr.
					if (CollectionUtil.isNotEmptyString(favorBean.getS_h_addr())) {
						s_addr = favorBean.getS_h_addr();
					} else {
						s_addr = favorBean.getS_addr();
					}
					startDownload(s_addr, favorBean.getSegmentID(), favorBean.getS_name());
				}
			});
		}
		}
		
		return convertView;
	}
	
	/*
	 * 播放节目
	 */
	private void gotoPlay(final FavorBean favorBean, int position) {
		/*
		 *  如果没有登录，且节目不是免费节目
		 */
		if("-1".equals(MsmediaApplication.uid) && favorBean.isPriceAble()) {
			Intent bintent = new Intent("novel.to.login");
			context.sendBroadcast(bintent);
		} else {
			// The global episode state is filled in before NovelPlayActivity is started.
			MsmediaApplication.isSpecialCurrent = MsmediaApplication.isSpecial;
			MsmediaApplication.segmentID = favorBean.getSegmentID();
			MsmediaApplication.novelName = favorBean.getS_name();
			String currentProgramLog = favorBean.getS_pic();
			if(CollectionUtil.isNotEmptyString(currentProgramLog)) {
				RuntimeVariable.currentProgramLogo = currentProgramLog;
			} else {
				// An episode without a picture uses the channel logo instead.
				RuntimeVariable.currentProgramLogo = RuntimeVariable.currentChannelLogo;
			}
			
			// The adapter position is stored as currentSpecialId, so it follows the order of list.
			MsmediaApplication.currentSpecialId = position;
			// Commenting is enabled only when s_comment equals "1".
			RuntimeVariable.ondemandCommentable = CollectionUtil.stringsEquals("1", favorBean.getS_comment());
			
			Intent intent = new Intent(context, NovelPlayActivity.class);
			// FLAG_ACTIVITY_NEW_TASK allows startActivity from a Context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("playType", playType);
			bundle.putString("channelID", channelID);
			intent.putExtras(bundle);
			
			context.startActivity(intent);
			
			long play_time = System.currentTimeMillis();
			String uid = MsmediaApplication.uid; 
			String pciUrl = favorBean.getS_pic();
			// Only the part after the last slash is kept, so "img/cover.png" becomes "cover.png".
			// A URL with no slash is kept whole, because lastIndexOf returns -1.
			String s_pic = pciUrl.substring(pciUrl.lastIndexOf("/") + 1);

			PlayListBean playListBean = new PlayListBean(uid, favorBean.getSegmentID(), favorBean.getS_name(), s_pic, play_time);
			// The play record stores uid, segment, name, picture file name and the current time in
			// milliseconds.
			database.updatePlayList(playListBean);
		}
	}
	
	public final class ViewHolder 
 {
		public TextView novelitemtext ;
		public Button itemplayButton;

		public Button btnDownload;
		 
	}
	/**
	 * 云下载
	 */
	private void startDownload(final String downloadURL, final String segmentID,final String novelName) {

		 // A user who is not logged in sees a message and is sent to LoginActivity, and no thread
		 // is started.
		 if (!MsmediaApplication.isLogined()) {
				RomoteFileLoader.showMsg(context, "请先登录");				
			    Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
		 } else {
		Thread download = new Thread(new Runnable() {
			public void run() {	
				Looper.prepare();
				// The request URL is MsmediaApplication.URL followed by /segment/download/, the
				// segment ID and /0.
				String downloadurl = MsmediaApplication.URL
						+ "/segment/download/"+segmentID+"/0";
		 
		 	
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				NameValuePair token1 = new BasicNameValuePair("token",
				MsmediaApplication.getToken());
				params.add(new BasicNameValuePair("token", MsmediaApplication.getToken()));
				NameValuePair secretKey = new BasicNameValuePair(
				"apiSecretKey", MsmediaApplication.apiSecretKey);

				 Log.i("len",params.size()+"");
				 
					// The post carries the token and apiSecretKey pairs; params is only counted
					// for the log.
					String downloadjson  = new HttpPostClient().post(downloadurl,
							token1, secretKey);
				  
				  Log.i("download", "connectState:"+RuntimeVariable.connectionStates);
					// connectionStates is read after the post. Any non-zero value reports code 0
					// and skips all queueing.
					if (RuntimeVariable.connectionStates != 0) {
					
						myHandler.sendEmptyMessage(0);
						
					} else
					{
						Log.i("jsondata--download", downloadjson);
		
		              // Duplicates are found by file name alone, so two episodes with the same
		              // name count as the same download.
		              String filename=novelName+".mp3";
		              boolean flag = false;		             
		              boolean flagdownloading = false;
		              // Each downloadlist entry's "name" is compared with the file name; a match
		              // means code 1.
		              if (MsmediaApplication.downloadlist.size() != 0) {
							for (int i = 0; i < MsmediaApplication.downloadlist
									.size(); i++) {
								HashMap<String, Object> item = MsmediaApplication.downloadlist
										.get(i);
	
								if (item.get("name").toString()
										.equals(filename)) {
									flag = true;
									break;
								}
							}
						}
		              
						// A match in songBeans means code 2, but only when downloadlist had no
						// match, because code 1 is checked first.
						List<SongBean> songBeans = MsmediaApplication.songBeans;
						if (songBeans.size() != 0) {

							for (int i = 0; i < songBeans.size(); i++) {
								SongBean item = songBeans.get(i);
								if (item.getName().equals(filename)) {
									flagdownloading = true;
									break;
								}
							}
						  }		              
						if (flag==true) {
							myHandler.sendEmptyMessage(1);
						}else if (flagdownloading==true) {
							myHandler.sendEmptyMessage(2);
					}else if (MsmediaApplication.downloadlist.size() == 0)
							{
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", filename);
						item.put("sname", "");
						item.put("progress", 0);
						item.put("strurl", downloadURL);
						item.put("downstate", 1);
						item.put("uid",MsmediaApplication.uid );
						item.put("version", MsmediaApplication.version);
						
						MsmediaApplication.downloadlist.add(item);

						Intent sintent = new Intent();
						sintent.setClass(context, DownloadService.class);
						sintent.putExtra("MSG", MsmediaApplication.STARTDOWNLOAD_MSG);
						sintent.putExtra("strurl", downloadURL);
						sintent.putExtra("isFirst", 1);

						context.startService(sintent);
						MsmediaApplication.isSendbroadcast = 0;
						myHandler.sendEmptyMessage(3);
					} else {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", filename);
						item.put("sname", "");
						item.put("progress", 0);
						item.put("strurl",downloadURL);
						item.put("downstate", 0);
						item.put("uid",MsmediaApplication.uid );
						item.put("version", MsmediaApplication.version);
						MsmediaApplication.downloadlist.add(item);
						myHandler.sendEmptyMessage(3);
					}
					
				
					}
					
				Looper.myLooper().quit();
				Looper.loop();
			}
			});
		download.start();	
		 }

	}
}
