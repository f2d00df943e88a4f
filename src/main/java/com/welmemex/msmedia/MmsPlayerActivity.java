/*
 * Runs the live-radio screen. It fetches the channel's program data when needed, starts or stops
 * the live stream through AACPlayerService, and swaps the lower area among four embedded
 * activities (live, vote, intro, interactive) inside a ViewFlipper. Much of its state sits in
 * static fields of MsmediaApplication and RuntimeVariable, which other screens read and write too.
 * MyAsyncTask does the first fetch off the main thread and then starts playback on it.
 * PollVoteTask runs on a Timer thread every 30 seconds and posts message codes to the Handler,
 * which updates adapters and popups on the main thread. PlayerStatusReciver turns player
 * broadcasts into dialog, playback and volume changes.
 */
package com.welmemex.msmedia;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.CommentAdapter;
import com.welmemex.msmedia.adapter.ProgramScheduleAdapter;
import com.welmemex.msmedia.adapter.RLIntroAdapter;
import com.welmemex.msmedia.adapter.RLVoteAdapter;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.DateUtil;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * An ActivityGroup, so each tab page is a child activity whose window is placed in the flipper.
 * The class is also the click listener for every toolbar view, and onClick tells them apart by
 * view id.
 */
public class MmsPlayerActivity extends ActivityGroup implements OnClickListener{
	private static final String TAG = "MmsPlayerActivity";
	
	private ImageView backimg;
	private TextView introImg,voteImg,liveImg,InteractiveImg,novelName,nameTxt;
	private LinearLayout hide;
	private EditText inputEditText;
	private ImageView hideImg,voiceImg,pauseImg;
	private String fromwhere;
	private String segmentID,novelname,url;
	private String channelID;
	private boolean iswifiplay=false;
	private AudioManager am;
	private IntentFilter filter;
	private PlayerStatusReciver reciver;
	/**
	 * Static, so the play/stop state is shared by every instance of this screen and survives
	 * closing and reopening it. The pause button, MyAsyncTask and the error broadcast all change
	 * it.
	 */
	private static boolean isPlaying=false;
	private ViewFlipper m_ViewFlipper;
	private RLVoteAdapter rlVoteAdapter;
	private RLIntroAdapter rlIntroAdapter;
	private ProgressDialog startPlayDialog,reStartPlayDialog,myDialog;
	private PopupWindow votePopupWindow,introPopupWindow;
	private Timer timer;
	private RelativeLayout radio_top_rlt;
	private MsmediaApplication app;
	/**
	 * Written by PollVoteTask on the Timer thread, not on the main thread.
	 */
	private int getidResult;	
	private String currentID;
	private boolean isHide=false;
	private String strURL=MsmediaApplication.URL+"/channel/view";
	private String url_API=MsmediaApplication.URL+"/mutual/interact/";
	/**
	 * Built from radio_segmentID when the instance is constructed. onCreate replaces it with the
	 * passed channel id when the screen is opened with fromwhere "first", before the timer first
	 * runs.
	 */
	private String getidURL=MsmediaApplication.URL+ "/channel/viewcur/"+MsmediaApplication.radio_segmentID;
	private String getPushInfoURL=MsmediaApplication.URL+ "/mutual/information/";//推送信息
	private String getPushVoteURL=MsmediaApplication.URL+ "/mutual/activity/";//推送活动
	private Boolean isHaveComment=false;
	private Boolean isHaveVote=false;
	private Boolean isHaveIntro=false;
	private int currentVoice;//当前音量
	private boolean isJiemuIDChange=false;
	/**
	 * Counts finished poll runs. While it is 0, each poll request passes the starttime pair twice
	 * and no endtime pair. From the second run on, both starttime and endtime are sent.
	 */
	private int loadTimes;
	private boolean isSilence=false;//是否关闭声音
	/**
	 * Values used in this file are 1 live, 2 vote, 3 intro and 4 interactive. It tracks which page
	 * the flipper actually shows.
	 */
	private int currentWindowFlag=1;//1  窗口　实况
	/**
	 * Uses the same numbering as currentWindowFlag, but it changes as soon as a tab is tapped.
	 * While a vote or intro picker popup is open, the two can differ, for example tab 2 with
	 * window 1. The Handler relies on that difference.
	 */
	private int currentTab=1;//当前页签
	/**
	 * Set to 1 when the vote or intro list had entries at tap time. The Handler uses it to spot a
	 * list that has just gone from empty to non-empty while its page is showing.
	 */
	private int activeStatus;//没有活动则为0
	/**
	 * Each timestamp is the end of a 30-second query window and starts at construction time. For a
	 * start time T, the first window is T-30000 to T ms and the next is T to T+30000.
	 */
	private long commentsTimeStamp=System.currentTimeMillis();
	private long infoTimeStamp=System.currentTimeMillis();
	private long activityTimeStamp=System.currentTimeMillis();
	/**
	 * Tab icon edge in pixels, 44 times the display density. At a density of 2.0 this is 88 px.
	 */
	private int iconSize;
	
	CommentAdapter commentAdapter;
	List<CommentBean> cList=new ArrayList<CommentBean>();
	/**
	 * One parser instance, used only by PollVoteTask on the Timer thread.
	 */
	private JsonParser jsonParser = new JsonParser();
		 
	ProgramScheduleAdapter programscheduleadapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_radiolive);
		app = (MsmediaApplication) getApplication();
		// Registers this screen in the application's activity list; onDestroy removes it.
		app.activities.add(this);
		// Permits every operation on the main thread, so StrictMode no longer flags disk or
		// network work done there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
		StrictMode.setThreadPolicy(policy); 
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before the views exist. The zero check after initView uses it to start in the muted
		// state.
		currentVoice=am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		
		// Without extras, fromwhere stays null and the shared radio values keep whatever an
		// earlier screen left.
		if (getIntent().getExtras() != null) {
			fromwhere=getIntent().getStringExtra("fromwhere");
			channelID=getIntent().getStringExtra("channelID");
			// Started for a channel: its name and id are the radio values the screen and its tabs read.
			if("first".equals(fromwhere)){
				MsmediaApplication.radio_c_name=getIntent().getStringExtra("c_name");
				MsmediaApplication.radio_segmentID=channelID;
				MsmediaApplication.clickChannelID=channelID;
				getidURL=MsmediaApplication.URL+ "/channel/viewcur/"+channelID;
			}
		}
		GetParams  getParams=new GetParams();
		// Example: density 1.5 gives (int)(44 * 1.5) = 66 px.
		iconSize=(int) (44*getParams.getDeviceDisplayDensity(this));
		initView();
		
		// A stream already at volume 0 shows the silence icon and counts as muted, so the first
		// tap on the voice icon restores a volume.
		if(currentVoice==0){
			voiceImg.setImageResource(R.drawable.silence);
			isSilence=true;
		}
		MyAsyncTask task=new MyAsyncTask();
		
		// currentPlay records what is playing app-wide. This file sets 2 when the live stream
		// starts and 0 when it stops or fails. A playing novel is paused and music is stopped so
		// that only the radio stream plays.
		if(MsmediaApplication.currentPlay==1){//新小说列表
			Intent sintent = new Intent();
			sintent.setClass(MmsPlayerActivity.this, MediaPlayService.class);
			sintent.putExtra("play", "pause");
			sintent.putExtra("url", MsmediaApplication.novel_currentUrl);
			startService(sintent);
			MsmediaApplication.novel_currentUrl="";
		}else if(MsmediaApplication.currentPlay==3){//音频资源
			Intent sintent = new Intent();
			sintent.setClass(MmsPlayerActivity.this, MusicService.class);
			stopService(sintent);
		}
		// Read after the "first" branch may have overwritten the shared values, so the title and
		// segment always match the channel just opened.
		novelname=MsmediaApplication.radio_c_name;
		segmentID=MsmediaApplication.radio_segmentID;
		novelName.setText(novelname);
		// Passes only the base view URL; doInBackground appends "/" and channelID.
		task.execute(strURL);
		
		//图标点击回调事件
		backimg.setOnClickListener(this);
		voiceImg.setOnClickListener(this);
		hideImg.setOnClickListener(this);
		voteImg.setOnClickListener(this);
		liveImg.setOnClickListener(this);
		introImg.setOnClickListener(this);
		InteractiveImg.setOnClickListener(this);
		nameTxt.setOnClickListener(this);
		pauseImg.setOnClickListener(this);
		
		m_ViewFlipper=(ViewFlipper)findViewById(R.id.fliper);
		// Shows the live page first under id "Module1", the same id changeToRadiolive uses later.
		// Only the live icon is swapped to its highlighted form here.
		m_ViewFlipper.removeAllViews();
		m_ViewFlipper.addView(getLocalActivityManager().startActivity("Module1",
				new Intent(MmsPlayerActivity.this,RLRadioliveActivity.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		Drawable liveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.live_image1);
		liveDrawable.setBounds(0, 0, iconSize, iconSize);
		liveImg.setCompoundDrawables(null, liveDrawable, null, null);
		liveImg.setTextColor(getResources().getColor(R.color.rlitemchecked));		
		
		//设置定时获取讨论信息
		timer=new Timer();
		// First run with no delay, then every 30000 ms at a fixed rate. This timer is replaced in
		// onRestart after onStop cancels it.
		timer.scheduleAtFixedRate(new PollVoteTask(), 0, 30000);
		
		// Registered for the six player actions that onReceive handles. It must be unregistered in
		// onDestroy.
		reciver=new PlayerStatusReciver();
		filter=new IntentFilter();
		filter.addAction("player_start");
		filter.addAction("player_stop");
		filter.addAction("player_restart");
		filter.addAction("player_silence");
		filter.addAction("player_not_silence");
		filter.addAction("player_error");
		registerReceiver(reciver, filter);
	}
 	
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		// Re-applied on every resume, so the header and play bar colors are reset each time the
		// screen returns to the front.
		hide.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.play_bg));
		radio_top_rlt.setBackgroundColor(MsmediaApplication.context.getResources().getColor(R.color.main_bg));
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled Timer cannot be scheduled again, so onRestart schedules a new one. Polling
		// runs only while the screen is started.
		if (timer!=null) {
			timer.cancel();
		}
		Log.i(TAG, "onStop");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		timer=new Timer();
		timer.scheduleAtFixedRate(new PollVoteTask(), 0, 30000);
		Log.i(TAG, "onRestart");
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	/**
	 * Looks up the views and creates the vote and intro adapters on the shared MsmediaApplication
	 * lists. Because the adapters share those lists, the Handler only needs notifyDataSetChanged
	 * after a poll changes them.
	 */
	private void initView(){
		backimg=(ImageView)findViewById(R.id.backimg);
		inputEditText=(EditText)findViewById(R.id.textEtxt);
		novelName=(TextView)findViewById(R.id.nameTxt);
		radio_top_rlt=(RelativeLayout)findViewById(R.id.radio_top_rlt);
		hideImg=(ImageView)findViewById(R.id.hideImg);
		voteImg=(TextView)findViewById(R.id.voteImg);
		liveImg=(TextView)findViewById(R.id.liveImg);
		InteractiveImg=(TextView)findViewById(R.id.InteractiveImg);
		introImg=(TextView)findViewById(R.id.introImg);
		hide=(LinearLayout)findViewById(R.id.hide);
		nameTxt=(TextView)findViewById(R.id.nameTxt);
		pauseImg=(ImageView)findViewById(R.id.pauseImg);
		voiceImg=(ImageView)findViewById(R.id.voiceImg);
		
		rlVoteAdapter=new RLVoteAdapter(this, MsmediaApplication.voteList);
		rlIntroAdapter=new RLIntroAdapter(this, MsmediaApplication.introList);
	}
	@Override
	public void onClick(View v) {
		
		// Any exception thrown inside a click branch is logged and dropped, so a failing tap
		// leaves the screen as it was.
		try {
			switch(v.getId()){
			case R.id.backimg:
				finish();
				break;
			case R.id.hideImg:
				// Toggles the play bar's visibility and flips the arrow image; isHide remembers
				// the current state.
				if(!isHide){
					hideImg.setImageResource(R.drawable.novellisten_hide_right);
					hide.setVisibility(View.GONE);
					isHide=true;
				}else{
					hideImg.setImageResource(R.drawable.novellisten_hide_down);
					hide.setVisibility(View.VISIBLE);
					isHide=false;
				}
				break;
				
			case R.id.introImg:
				currentTab=3;
				List<HashMap<String, String>> introlist=MsmediaApplication.introList;
				// With no intro entries, the intro page opens directly with an empty HTML URL.
				// Otherwise a picker popup opens, and the page changes only after an item is
				// chosen.
				if(introlist.size()==0){
					activeStatus=0;
					MsmediaApplication.currentHtml_URL="";
					changeToIntro();
				}else{
					activeStatus=1;
					showIntroListDialog(introlist);
				}
				
				break;
				
			case R.id.InteractiveImg:
				currentWindowFlag=4;
				currentTab=4;
				changeToIntractive();
				break;
				
			case R.id.pauseImg:
				Log.i(TAG, "isPlaying =="+isPlaying);
				// The stop branch clears the shared playing name and sets currentPlay to 0, so
				// MyAsyncTask will fetch again on the next opening.
				if(isPlaying){
					MsmediaApplication.playingName="";
					MsmediaApplication.currentPlay=0;
					isPlaying=false;
					pauseImg.setImageResource(R.drawable.novellisten_pause); 
					
					Intent playIntent = new Intent();
					playIntent.setClass(this, AACPlayerService.class);
					playIntent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_STOP);
					startService(playIntent);
				}else{
					
					// Stays up until PlayerStatusReciver gets player_start or player_error, or the
					// user cancels it.
					startPlayDialog = ProgressDialog.show(MmsPlayerActivity.this, null, "正在努力为您加载");  
					startPlayDialog.setCancelable(true);
					MsmediaApplication.playingName=novelname;
					MsmediaApplication.currentPlay=2;
					isPlaying=true;
					pauseImg.setImageResource(R.drawable.novellisten_play);
				    //开启AAC播放服务
					Intent playIntent = new Intent();
					playIntent.setClass(this, AACPlayerService.class);
					playIntent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_PLAY);
					// url is the stream address stored by MyAsyncTask.onPostExecute.
					playIntent.putExtra("url", url);
					startService(playIntent);
				}
				
				break;
			case R.id.voiceImg:
				// Unmute restores the volume saved at mute time. A saved value of 0 would leave
				// the stream silent, so it falls back to 4; a saved 7 restores 7.
				if(isSilence){
					if(MsmediaApplication.currentVoice==0){
						am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}else{
						am.setStreamVolume(AudioManager.STREAM_MUSIC, MsmediaApplication.currentVoice, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					voiceImg.setImageResource(R.drawable.novellisten_voice); 
					isSilence=false;
				}else{
					// Saves the current level in MsmediaApplication before muting, so the unmute
					// branch can restore it.
					currentVoice=am.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
					MsmediaApplication.currentVoice=currentVoice;
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE); // 第二个参数为0静音
					voiceImg.setImageResource(R.drawable.silence); 
					isSilence=true;
				}
				break;
			case R.id.liveImg:
				// onClick sets the window flag itself for the live and interactive tabs;
				// changeToVote and changeToIntro set their own.
				currentWindowFlag=1;
				currentTab=1;
				changeToRadiolive();
				
				break;
				
			case R.id.voteImg:
				currentTab=2;
				List<HashMap<String, Object>> votelist=MsmediaApplication.voteList;
				Log.i("tuisong","投票列表:"+votelist.size());
				// Same pattern as the intro tab: an empty list opens the vote page directly, and a
				// non-empty list opens the picker first.
				if(votelist.size()==0){
					activeStatus=0;
					changeToVote();
				}else{
					activeStatus=1;
					showVoteListDialog(votelist);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.i("NewLiveActivity", ""+e);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		Log.i("lunxun", "MmsPlayerActivity--destroy()");
		// Dismisses a still-visible buffering dialog so it is not left on a finished activity.
		if (myDialog!=null){
			if(myDialog.isShowing()){
				myDialog.dismiss();
			}
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(reciver);
		if(null != app) {
			app.activities.remove(this);
		}
		
		// Tells the player service to leave the silent state when this screen closes.
		Intent intent=new Intent();
		intent.setClass(this, AACPlayerService.class);
		intent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_NOT_SILENCE);
		startService(intent);
	}
	
	
	/**
	 * Returns 0 when the connection state reports a failure, 2 for no response, 1 for a parsed
	 * response or a skipped fetch, and -1 for a failed parse. onPostExecute ignores -1.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... strURL) {
			Log.i(TAG, "1主Activity");
			//是否是该台第一次执行。
			if((fromwhere.equals("first") && !MsmediaApplication.radio_segmentID.equals(MsmediaApplication.past_radio_segmentID))|| 0==MsmediaApplication.currentPlay){
				// Clears the shared schedule, comment, vote and intro lists before the request, so
				// no tab shows the previous channel's entries. Recording past_radio_segmentID
				// makes a later opening of the same segment skip this block.
				RuntimeVariable.programScheduleBeans.clear();
				MsmediaApplication.commentBeans.clear();
				MsmediaApplication.voteList.clear();
				MsmediaApplication.introList.clear();
				MsmediaApplication.past_radio_segmentID=MsmediaApplication.radio_segmentID;
				
				MsmediaApplication.currentChannelID=MsmediaApplication.radio_segmentID;
				String strurl=strURL[0]+"/"+channelID;
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				
				BasicNameValuePair vip=new BasicNameValuePair("token", MsmediaApplication.getToken());
				BasicNameValuePair platform=new BasicNameValuePair("platformType","1");
				BasicNameValuePair apiSecretkey=new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
				params.add(vip);
				
				HttpPostClient httpPostClient=new HttpPostClient();
				String jsondata=httpPostClient.post(strurl,vip,platform,apiSecretkey);
				
				// Checked before the body: a non-zero connection state returns 0 even when some
				// text came back.
				if(RuntimeVariable.connectionStates != 0) {
					Log.i("mainpic", "connect"+RuntimeVariable.connectionStates);
					return 0;
				}
				if(jsondata==null){
					Log.i("json-mms", "json:"+jsondata);
					return 2;
				}else{
					Log.i("json-mms", "json:"+jsondata);
					// Only a parser result of 1 counts as success; any other value becomes -1.
					int result=new JsonParser().parseJsondata(jsondata, 6);
					if(result==1)
						return 1;
					else 
						return -1;
				}
			}else{
				return 1;
			}
			
		}
		 
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.i("sophie", "2主Activity");
			// Dismisses the buffering dialog from onPreExecute whatever the result is.
			if (myDialog!=null){
				if(myDialog.isShowing()){
					myDialog.dismiss();
				}
			}
			switch(result){
				case 0:
					RomoteFileLoader.showMsg(MmsPlayerActivity.this, "网络连接失败，请稍后再试");
					break;
				case 1:
					// Sends the program broadcast only when the schedule list has entries.
					if(RuntimeVariable.programScheduleBeans.size()!=0){
						Intent intent=new Intent();
						intent.setAction("com.welmemex.program.finish");
						sendBroadcast(intent);
					}
					//获取当前stream并执行播放
					url=RuntimeVariable.LIVE_PLAY_URL;
					Log.i(TAG, "current-mms:"+url);
					Intent mintent=new Intent(); 
					// Starts the service only when the stream URL differs from the one already
					// playing. Reopening the same channel therefore does not restart the stream,
					// but it still sets the playing name and live play type.
					if(!MsmediaApplication.radio_currentUrl.equals(url)){
						MsmediaApplication.currentChannelID=MsmediaApplication.clickChannelID;
						mintent.setClass(MmsPlayerActivity.this, AACPlayerService.class);
						mintent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_PLAY);
						mintent.putExtra("url", url);
						MsmediaApplication.radio_currentUrl=url;
						isPlaying=true;
						MsmediaApplication.currentPlay=2;
						startService(mintent);
					}
					MsmediaApplication.playingName=novelname;
					RuntimeVariable.currentPlayType=RuntimeVariable.CurrentPlayType.LIVE;
					break;
				case 2:
					RomoteFileLoader.showMsg(MmsPlayerActivity.this, "获取节目单列表失败");
					break;
				default:
					break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the main thread before doInBackground starts; it is cancelable.
			myDialog = ProgressDialog.show(MmsPlayerActivity.this, "提示", "正在缓冲...",true);
			myDialog.setCancelable(true);
		}
		
	}
	
	/**
	 * Opens a bottom popup listing the shared vote list through rlVoteAdapter. The reference is
	 * kept in votePopupWindow so the Handler can show it again or dismiss it later.
	 */
	private void showVoteListDialog(final List<HashMap<String, Object>> list){
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.rlvotelist, null,true);
		final ListView listView=(ListView) menuView.findViewById(R.id.votelst);
		Button cancelbtn=(Button) menuView.findViewById(R.id.cancelbtn);
		listView.setAdapter(rlVoteAdapter);
		// The height is 438 scaled by display density, for example 657 px at density 1.5.
		votePopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, (int) (438*new GetParams().getDeviceDisplayDensity(this)),true);
		votePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg));
		votePopupWindow.setAnimationStyle(R.style.PopupAnimation);
		votePopupWindow.showAtLocation((View) findViewById(R.id.voteImg), Gravity.BOTTOM, 0, 0);
		votePopupWindow.update();
		
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				// Cancel still makes item 0 the current vote, with its id and cid, but stays on
				// the current page. The list must not be empty here.
				HashMap<String, Object> item=list.get(0);
				MsmediaApplication.currentVoteData=item;
				MsmediaApplication.currentVoteId=((Object)item.get("id")).toString();
				MsmediaApplication.currentVoteCid=((Object)item.get("cid")).toString();
				votePopupWindow.dismiss();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Stores the chosen vote's data, id and cid in MsmediaApplication, where the vote
				// page can read them, and then switches to that page.
				HashMap<String, Object> item=(HashMap<String, Object>) listView.getItemAtPosition(arg2);
				MsmediaApplication.currentVoteData=item;
				MsmediaApplication.currentVoteId=((Object)item.get("id")).toString();
				MsmediaApplication.currentVoteCid=((Object)item.get("cid")).toString();
				votePopupWindow.dismiss();
				changeToVote();
			}
		});
	}
	
	/**
	 * Same popup as the vote picker, with the intro adapter, anchored at the vote icon.
	 */
	private void showIntroListDialog(final List<HashMap<String, String>> list){
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.rlvotelist, null,true);
		final ListView listView=(ListView) menuView.findViewById(R.id.votelst);
		Button cancelbtn=(Button) menuView.findViewById(R.id.cancelbtn);
		listView.setAdapter(rlIntroAdapter);
		introPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, (int) (438*new GetParams().getDeviceDisplayDensity(this)),true);
		introPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg));
		introPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		introPopupWindow.showAtLocation((View) findViewById(R.id.voteImg), Gravity.BOTTOM, 0, 0);
		introPopupWindow.update();
		
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				// Cancel picks the first entry's html_url without opening the intro page.
				HashMap<String, String> item=list.get(0);
				MsmediaApplication.currentHtml_URL=item.get("html_url");
				introPopupWindow.dismiss();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> item=(HashMap<String, String>) listView.getItemAtPosition(arg2);
				MsmediaApplication.currentHtml_URL=item.get("html_url");
				introPopupWindow.dismiss();
				changeToIntro();
			}
		});
		
	}
	
	/**
	 * Clears the input box and shows a success toast; the message argument is not read.
	 */
	private void showDialog(String mess) {
		inputEditText.setText("");
		RomoteFileLoader.showMsg(this,"发送成功");
	}
	
	public void Test()
	{
	}
	
	/**
	 * Runs on the main thread for broadcasts sent by the player side. It closes the loading
	 * dialogs on start or error, and forwards the silence and not-silence actions back to
	 * AACPlayerService as RADIO_MSG commands.
	 */
	private class PlayerStatusReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("player_start".equals(intent.getAction())){
				try {

					// player_start ends both the first-load dialog and the rebuffer dialog;
					// failures while dismissing are only logged.
					if(startPlayDialog!=null && startPlayDialog.isShowing()){
						startPlayDialog.dismiss();
					}
					if(reStartPlayDialog!=null && reStartPlayDialog.isShowing()){
						reStartPlayDialog.dismiss();
					}
				} catch (Exception e) {
					Log.e(TAG, "exception", e);
				}
			}else if("player_stop".equals(intent.getAction())){
				
			}else if("player_restart".equals(intent.getAction())){
				try {
					// Each player_restart shows a new rebuffer dialog and keeps only the newest in
					// reStartPlayDialog.
					reStartPlayDialog = ProgressDialog.show(MmsPlayerActivity.this, null, "正在努力为您缓冲");  
					reStartPlayDialog.setCancelable(true);
				} catch (Exception e) {
					Log.e(TAG, "exception", e);
				}
			}else if("player_silence".equals(intent.getAction())){
				Intent intent1=new Intent();
				intent1.setClass(MmsPlayerActivity.this, AACPlayerService.class);
				intent1.putExtra("RADIO_MSG",MsmediaApplication.RADIO_SILENCE);
				startService(intent1);
			}else if("player_not_silence".equals(intent.getAction())){
				Intent intent1=new Intent();
				intent1.setClass(MmsPlayerActivity.this, AACPlayerService.class);
				intent1.putExtra("RADIO_MSG",MsmediaApplication.RADIO_NOT_SILENCE);
				startService(intent1);
			}else if("player_error".equals(intent.getAction())){
				// An error closes both dialogs, clears the shared playing state and closes this
				// screen.
				if(startPlayDialog!=null && startPlayDialog.isShowing()){
					startPlayDialog.dismiss();
				}
				if(reStartPlayDialog!=null && reStartPlayDialog.isShowing()){
					reStartPlayDialog.dismiss();
				}
				RomoteFileLoader.showMsg(MmsPlayerActivity.this, "资源错误，无法播放");
				MsmediaApplication.playingName="";
				MsmediaApplication.currentPlay=0;
				isPlaying=false;
				MmsPlayerActivity.this.finish();
			}
		}
	}
	
	
	/**
	 * Each changeTo method re-binds all four tab icons and text colors, with only the target tab
	 * in its highlighted form. It then replaces the flipper content with the child activity's
	 * window under a fixed id, Module1 to Module4.
	 */
	private void changeToRadiolive(){
		Drawable voteDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.vote_image);
		voteDrawable.setBounds(0, 0, iconSize, iconSize);
		voteImg.setCompoundDrawables(null,voteDrawable,null,null);
		Drawable liveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.live_image1);
		liveDrawable.setBounds(0, 0, iconSize, iconSize);
		liveImg.setCompoundDrawables(null,liveDrawable,null,null);
		Drawable introDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.intro_image);
		introDrawable.setBounds(0, 0, iconSize, iconSize);
		introImg.setCompoundDrawables(null,introDrawable,null,null);
		Drawable interactiveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.interactive_image);
		interactiveDrawable.setBounds(0, 0, iconSize, iconSize);
		InteractiveImg.setCompoundDrawables(null,interactiveDrawable,null,null);
		voteImg.setTextColor(getResources().getColor(R.color.white));
		liveImg.setTextColor(getResources().getColor(R.color.rlitemchecked));
		introImg.setTextColor(getResources().getColor(R.color.white));
		InteractiveImg.setTextColor(getResources().getColor(R.color.white));
		// removeAllViews must come first, because the flipper shows only one page at a time.
		m_ViewFlipper.removeAllViews();
		m_ViewFlipper.addView(getLocalActivityManager().startActivity("Module1",
				new Intent(MmsPlayerActivity.this,RLRadioliveActivity.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
	
	private void changeToVote(){
		Drawable voteDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.vote_image1);
		voteDrawable.setBounds(0, 0, iconSize, iconSize);
		voteImg.setCompoundDrawables(null,voteDrawable,null,null);
		voteImg.setTextColor(getResources().getColor(R.color.rlitemchecked));
		Drawable liveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.live_image);
		liveDrawable.setBounds(0, 0, iconSize, iconSize);
		liveImg.setCompoundDrawables(null,liveDrawable,null,null);
		Drawable introDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.intro_image);
		introDrawable.setBounds(0, 0, iconSize, iconSize);
		introImg.setCompoundDrawables(null,introDrawable,null,null);
		Drawable interactiveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.interactive_image);
		interactiveDrawable.setBounds(0, 0, iconSize, iconSize);
		InteractiveImg.setCompoundDrawables(null,interactiveDrawable,null,null);
		liveImg.setTextColor(getResources().getColor(R.color.white));
		voteImg.setTextColor(getResources().getColor(R.color.rlitemchecked));
		introImg.setTextColor(getResources().getColor(R.color.white));
		InteractiveImg.setTextColor(getResources().getColor(R.color.white));
		m_ViewFlipper.removeAllViews();
		m_ViewFlipper.addView(getLocalActivityManager().startActivity("Module2",
				new Intent(MmsPlayerActivity.this,RLVoteActivity.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		// Set after the page is shown, so the Handler's later checks see the vote page as visible.
		currentWindowFlag=2;
	}
	
	private void changeToIntro(){
		Drawable voteDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.vote_image);
		voteDrawable.setBounds(0, 0, iconSize, iconSize);
		voteImg.setCompoundDrawables(null,voteDrawable,null,null);
		Drawable liveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.live_image);
		liveDrawable.setBounds(0, 0, iconSize, iconSize);
		liveImg.setCompoundDrawables(null,liveDrawable,null,null);
		Drawable introDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.intro_image1);
		introDrawable.setBounds(0, 0, iconSize, iconSize);
		introImg.setCompoundDrawables(null,introDrawable,null,null);
		Drawable interactiveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.interactive_image);
		interactiveDrawable.setBounds(0, 0, iconSize, iconSize);
		InteractiveImg.setCompoundDrawables(null,interactiveDrawable,null,null);
		liveImg.setTextColor(getResources().getColor(R.color.white));
		introImg.setTextColor(getResources().getColor(R.color.rlitemchecked));
		voteImg.setTextColor(getResources().getColor(R.color.white));
		InteractiveImg.setTextColor(getResources().getColor(R.color.white));
		m_ViewFlipper.removeAllViews();
		m_ViewFlipper.addView(getLocalActivityManager().startActivity("Module3",
				new Intent(MmsPlayerActivity.this,RLIntroActivity.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		currentWindowFlag=3;
	}
	
	/**
	 * Unlike changeToVote and changeToIntro, this method leaves currentWindowFlag alone; onClick
	 * sets it to 4 before calling.
	 */
	private void changeToIntractive(){
		Drawable voteDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.vote_image);
		voteDrawable.setBounds(0, 0, iconSize, iconSize);
		voteImg.setCompoundDrawables(null,voteDrawable,null,null);
		Drawable liveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.live_image);
		liveDrawable.setBounds(0, 0, iconSize, iconSize);
		liveImg.setCompoundDrawables(null,liveDrawable,null,null);
		Drawable introDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.intro_image);
		introDrawable.setBounds(0, 0, iconSize, iconSize);
		introImg.setCompoundDrawables(null,introDrawable,null,null);
		Drawable interactiveDrawable=MsmediaApplication.context.getResources().getDrawable(R.drawable.interactive_image1);
		interactiveDrawable.setBounds(0, 0, iconSize, iconSize);
		InteractiveImg.setCompoundDrawables(null,interactiveDrawable,null,null);
		liveImg.setTextColor(getResources().getColor(R.color.white));
		InteractiveImg.setTextColor(getResources().getColor(R.color.rlitemchecked));
		voteImg.setTextColor(getResources().getColor(R.color.white));
		introImg.setTextColor(getResources().getColor(R.color.white));
		m_ViewFlipper.removeAllViews();
		m_ViewFlipper.addView(getLocalActivityManager().startActivity("Module4",
				new Intent(MmsPlayerActivity.this,RLInteractiveActivity.class).
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there even though
	 * PollVoteTask sends from the Timer thread. Code 2 follows a vote-list update, 3 an intro-list
	 * update and 4 new comments.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2://有活动
				 // Vote list has entries: refresh the adapter, then decide whether a picker must
				 // appear.
				 if(CollectionUtil.isNotEmptyCollection(MsmediaApplication.voteList)){
					 rlVoteAdapter.notifyDataSetChanged();
					 
					 // Reopens a closed picker when the user's last tab tap was vote but the vote
					 // page is not showing.
					 if(votePopupWindow!=null && !votePopupWindow.isShowing() && currentTab==2 && currentWindowFlag!=2){
						 votePopupWindow.showAtLocation((View) findViewById(R.id.voteImg), Gravity.BOTTOM, 0, 0);
					 }
					 // The list was empty when the vote page opened and is now filled: clear the
					 // page and offer the picker.
					 if(activeStatus==0 && currentWindowFlag==2){
						 activeStatus=1;
						 m_ViewFlipper.removeAllViews();
						 showVoteListDialog(MsmediaApplication.voteList);
					 }
					 
				  }else{
					  if (votePopupWindow!=null && votePopupWindow.isShowing()) {  
						  votePopupWindow.dismiss(); 
			          } 
					  // Vote list emptied while the vote page shows: clearing the flipper and
					  // re-running the tab click takes the empty-list path, which reloads the vote
					  // page with activeStatus 0.
					  if(m_ViewFlipper!=null && currentWindowFlag==2){
						  m_ViewFlipper.removeAllViews();
						  onClick(voteImg);
					  }
				   }
				break;
			case 3://有演讲
				// Same handling as code 2, using the intro list, popup and window value 3.
				if(CollectionUtil.isNotEmptyCollection(MsmediaApplication.introList)){
					 rlIntroAdapter.notifyDataSetChanged();
					 
					 if(introPopupWindow!=null && !introPopupWindow.isShowing() && currentTab==3 && currentWindowFlag!=3){
						 introPopupWindow.showAtLocation((View) findViewById(R.id.voteImg), Gravity.BOTTOM, 0, 0);
					 }
					 if(activeStatus==0 && currentWindowFlag==3){
						 activeStatus=1;
						 m_ViewFlipper.removeAllViews();
						 showIntroListDialog(MsmediaApplication.introList);
					 }
					 
				  }else{
					  if (introPopupWindow!=null && introPopupWindow.isShowing()) {  
						  introPopupWindow.dismiss(); 
			          } 
					  if(m_ViewFlipper!=null && currentWindowFlag==3){
						  m_ViewFlipper.removeAllViews();
						  onClick(introImg);
					  }
				   }
				break;
			case 4:
				RomoteFileLoader.showMsg(MmsPlayerActivity.this,"有新互动信息，请刷新查看");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			// Drops any queued messages with the same code, so several polls in a row that found
			// updates lead to one refresh.
			removeMessages(msg.what);
		}
	};
	
	/**
	 * Each run asks for the current program id. When that succeeds and the id is not empty, it
	 * fetches comments and pushed info for that program. It always fetches pushed activities for
	 * the channel, then records the program id and counts the run. Each parse that returns 1 posts
	 * a code to the Handler.
	 */
	private class PollVoteTask extends TimerTask{
		@Override
		public void run() {
			//获取当前节目ID
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			BasicNameValuePair vip=new BasicNameValuePair("token", MsmediaApplication.getToken());
			BasicNameValuePair apiSecretKey=new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
			params.add(vip);
			HttpPostClient httpPostClient=new HttpPostClient();
			String jsondata=httpPostClient.post(getidURL,vip,apiSecretKey);
			if(jsondata!=null){
				// A result of 1 means MsmediaApplication.getidPlayID holds the current program id.
				getidResult=new JsonParser().parseGetIDJsondata(jsondata);					   
				if(getidResult==1){
					currentID=MsmediaApplication.getidPlayID;
					if(!"".equals(currentID)){
						
						//请求评论的API
						String strURL=url_API+currentID;
						BasicNameValuePair vip1=new BasicNameValuePair("token", MsmediaApplication.getToken());
						// The window ends at commentsTimeStamp and starts 30000 ms earlier. Both
						// bounds go through DateUtil with the given pattern.
						BasicNameValuePair params2=new BasicNameValuePair("starttime",String.valueOf(DateUtil.parseTimeMillis(commentsTimeStamp-30000, "yyyy-MM-dd HH:mm:ss")));//前30秒
						BasicNameValuePair params3=new BasicNameValuePair("endtime",String.valueOf(DateUtil.parseTimeMillis(commentsTimeStamp, "yyyy-MM-dd HH:mm:ss")));
						BasicNameValuePair apiSecretKey1=new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
						HttpPostClient httpPostClient1=new HttpPostClient();
						String jsondata11=httpPostClient1.post(strURL,vip1,params2,loadTimes==0?params2:params3,apiSecretKey1);
						
						// The timestamp advances only on a non-empty reply. After a failed
						// request, the next poll asks for the same window again.
						if(CollectionUtil.isNotEmptyString(jsondata11)){
							Log.i("json", "push-comment:"+jsondata11);
							int commentlistResult=jsonParser.parsePushComment(jsondata11);
							if(commentlistResult==1){//有新评论
								Message message=new Message();
								message.what=4;
								handler.sendMessage(message);
							}
							// The window moves forward by 30 s on every answer, with new
							// comments or without, so it keeps up with the 30 s polls.
							commentsTimeStamp+=30000;
						}
						

						//请求推送信息的API
						BasicNameValuePair vip2=new BasicNameValuePair("token", MsmediaApplication.getToken());
						BasicNameValuePair apiSecretKey2=new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
						BasicNameValuePair params12=new BasicNameValuePair("starttime",String.valueOf(DateUtil.parseTimeMillis(infoTimeStamp-30000, "yyyy-MM-dd HH:mm:ss")));//前30秒
						BasicNameValuePair params13=new BasicNameValuePair("endtime",String.valueOf(DateUtil.parseTimeMillis(infoTimeStamp, "yyyy-MM-dd HH:mm:ss")));
						Log.i("tuisong","推送的信息地址:"+getPushInfoURL+"      "+currentID);
						HttpPostClient httpPostClient2=new HttpPostClient();
						// The URL is the info base plus the program id, with its own window in
						// infoTimeStamp.
						String jsondata12=httpPostClient2.post(getPushInfoURL+currentID,vip2,params12,loadTimes==0?params12:params13,apiSecretKey2);
						if(CollectionUtil.isNotEmptyString(jsondata12)){
							Log.i("tuisong","推送的信息"+jsondata12);
							int pushresult=jsonParser.parsePushInfoJsondata(jsondata12);
							if(1 == pushresult){//有推送信息
								Message message=new Message();
								message.what=3;
								handler.sendMessage(message);
							}
							// Like the comment window, this moves forward by 30 s on every
							// answer.
							infoTimeStamp+=30000;
						}
					}
				}
			}
			
			//请求推送活动的API
			BasicNameValuePair vip3=new BasicNameValuePair("token", MsmediaApplication.getToken());
			// Runs even when the program-id request failed, because activities are keyed by
			// channelID rather than by program.
			BasicNameValuePair apiSecretKey3=new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
			BasicNameValuePair params22=new BasicNameValuePair("starttime",String.valueOf(DateUtil.parseTimeMillis(activityTimeStamp-30000, "yyyy-MM-dd HH:mm:ss")));//前30秒
			BasicNameValuePair params23=new BasicNameValuePair("endtime",String.valueOf(DateUtil.parseTimeMillis(activityTimeStamp, "yyyy-MM-dd HH:mm:ss")));
			Log.i("tuisong","推送的活动地址:"+getPushVoteURL+"      "+channelID);	
			HttpPostClient httpPostClient3=new HttpPostClient();
			String jsondata22=httpPostClient3.post(getPushVoteURL+channelID,vip3,params22,loadTimes==0?params22:params23,apiSecretKey3);
			// This reply is checked only for null, not for an empty string as the other two are.
			if(jsondata22!=null){
				Log.i("tuisong","推送的活动"+jsondata22);
				int pushresult=jsonParser.parsePushVoteJsondata(jsondata22);
				if(1 == pushresult){//有推送信息
					Message message=new Message();
					message.what=2;
					handler.sendMessage(message);
				}
				activityTimeStamp+=30000;
			}
			
			// Records the id seen in this run as the past program id for other code, whether or
			// not this run's requests succeeded.
			MsmediaApplication.pastProgramID=MsmediaApplication.getidPlayID;//保存当前的ID
			loadTimes++;
		}
	}
	
	/**
	 * Back first steps back through the intro page's web history when its static WebView can go
	 * back. Otherwise back closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(null!=RLIntroActivity.webview){//用户点击返回键时
			Log.i("MmsPlayerActivity", "cangoback:"+RLIntroActivity.webview.canGoBack());
			if(keyCode == KeyEvent.KEYCODE_BACK && RLIntroActivity.webview.canGoBack()){
				RLIntroActivity.webview.goBack();//回到上一个html页面
				return true;
			}
			else if(keyCode == KeyEvent.KEYCODE_BACK){
				this.finish();
				return true;
			}
		}else{//用户点击返回键时
			if(keyCode == KeyEvent.KEYCODE_BACK){  
				this.finish();
				return true;
			}
		}
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
