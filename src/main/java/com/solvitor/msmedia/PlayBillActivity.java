/*
 * Shows a program schedule list, an optional horizontal strip of live items and a WebView holding
 * channel and program introductions. init copies the shared schedule from RuntimeVariable into a
 * local list, wires the click handlers and registers LiveBroadCastReceiver. When a schedule
 * broadcast arrives, the receiver refreshes that list and programsMap and selects the live row. It
 * then loads the channel intro at once and schedules the program intro on a Timer after a delay.
 * currentIntroType records which intro was loaded last, so link clicks inside the WebView reload
 * that intro instead of navigating away.
 */
package com.solvitor.msmedia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvitor.msmedia.adapter.PlayBillListViewAdapter;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.view.HorizontialListView;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.NovelSpecialActivity;
import com.welmemex.msmedia.adapter.ProgramScheduleAdapter;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.DateUtil;
import com.welmemex.msmedia.view.ScrollLiveProgramTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBillActivity extends BaseLiveActivity {

	private ListView lstPlayList;
	/**
	 * Wraps programScheduleBeans; the receiver changes that list in place, so this adapter keeps
	 * the same list instance throughout.
	 */
	private ProgramScheduleAdapter programscheduleadapter;
	private List<ProgramScheduleBean> programScheduleBeans;
	
	private HorizontialListView hlstLiveProgram;
	
	private LiveBroadCastReceiver liveBroadCastReceiver;
	
	/**
	 * Set from the "type" intent extra, or -1 when the extra is absent.
	 */
	private int type;
	
	/**
	 * Holds at most one pending program-intro load; loadProgramIntro cancels it before replacing
	 * it.
	 */
	private Timer timer;
	
	/**
	 * Maps program id to bean and is filled only by the receiver, so loadProgramIntro finds
	 * nothing until the first schedule broadcast arrives.
	 */
	private Map<String, ProgramScheduleBean> programsMap = new HashMap<String, ProgramScheduleBean>();
	
	private WebView wvProgramIntro;
	
	/**
	 * 当前加载的简介类型，-1:未开始，0:频道，1:节目
	 */
	private int currentIntroType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_play_bill);
		
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.play_bill, menu);
		return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		//注销广播接收器
		unregisterReceiver(liveBroadCastReceiver);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {

		super.initService();
		
		r = getResources();
		
		// startLiveProgram puts its extras on this same intent and sends it.
		broadCastIntent = new Intent("broadcast.originator.playbill");
		
		lstPlayList = (ListView) findViewById(R.id.lstPlayList);
		
		programScheduleBeans = new ArrayList<ProgramScheduleBean>();
		// 强制复制数据，保证数据同步
		programScheduleBeans.addAll(RuntimeVariable.programScheduleBeans);

		// The adapter gets the copy, not RuntimeVariable.programScheduleBeans, so rows change only
		// when the receiver refreshes the copy.
		programscheduleadapter = new ProgramScheduleAdapter(this,
				programScheduleBeans);
		lstPlayList.setAdapter(programscheduleadapter);

		// 点击事件处理代码
		lstPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The shared flag is set before NovelSpecialActivity starts, so the new screen can
				// read it.
				MsmediaApplication.isSpecial=true;
				// 获得程序回放的节目信息
				ProgramScheduleBean item = (ProgramScheduleBean) lstPlayList.getItemAtPosition(position);
				Intent intent = new Intent(PlayBillActivity.this,NovelSpecialActivity.class);
				// 创建Bundle()对象
				Bundle bundle = new Bundle();
				// 向发送的Bundle中放key-value数据
				bundle.putString("channelID", item.getProgramid());
				bundle.putString("c_name", item.getPragramName());
				// Rows always open in replay mode; the program id is passed under the "channelID"
				// key.
				bundle.putInt("playType", RuntimeVariable.CurrentPlayType.REPLAY.getType());
				// 判断LOGO是否为空，若为空取频道LOGO
				bundle.putString("icon",	CollectionUtil.isNotEmptyString(item.getIcon()) ? item.getIcon() : RuntimeVariable.currentProgramLogo);
				
				// 将Bundle跟intent进行绑定
				intent.putExtras(bundle);
				
				startActivity(intent);

			}
		});
		
		// 加载内容
		wvProgramIntro = (WebView) findViewById(R.id.wvProgramIntro);
		
		// 获取属性对象
		WebSettings webSettings = wvProgramIntro.getSettings();
		
		// 设置默认编码
		webSettings.setDefaultTextEncodingName("utf-8");
		// 设置使用JAVA SCRIPT
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		
		// 设置缓存设置
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		wvProgramIntro.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		            
		        //将所有点击的a连接替换，有效保证界面内加载，防止意外的跳出界面  
		        switch (currentIntroType) {
					case 0:
						loadChannelIntro(5000);
						break;
					case 1:
						loadProgramIntro(0);
						break;

					default:
						break;
				}
		        return true;                
		    }  
		});  
		
		//载入进度改变时的提醒（比如progressBar）  
		wvProgramIntro.setWebChromeClient(new WebChromeClient() {  
		    @Override  
		    public void onProgressChanged(WebView view, int newProgress){  
		        super.onProgressChanged(view, newProgress);  
		    }
		});
		
		// 获取点播频道信息
		type = getIntent().getIntExtra("type", -1);
		
		// 根据直播与点播频道，绘制水平滚动节目
		if (CollectionUtil.isNotEmptyCollection(RuntimeVariable.wonderfulLiveList)) {
			// When wonderfulLiveList is empty, hlstLiveProgram stays null and gets no adapter or
			// listener.
			drawHorizontalScrollProgram();
		}
		
		// 创建广播接收器
		liveBroadCastReceiver = new LiveBroadCastReceiver();
		// The filter takes both the "live.broadcast" and "broadcast.originator.livepage" actions;
		// onReceive tells the events apart only by keys in the "broadcast_key" map.
		IntentFilter filter = new IntentFilter() ;
		filter.addAction("live.broadcast");
		filter.addAction("broadcast.originator.livepage");
		
		//注册广播接收器
		registerReceiver(liveBroadCastReceiver, filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * 加载频道简介
	 */
	private void loadChannelIntro(long delay) {
		try {
			// With an empty intro path nothing loads, currentIntroType keeps its value and no
			// program intro is scheduled.
			if (CollectionUtil.isNotEmptyString(RuntimeVariable.CHANNEL_INTRO_URL)) {
				String url = new StringBuilder(String.valueOf(RuntimeVariable.SERVICE_URL))
								.append(RuntimeVariable.CHANNEL_INTRO_URL).toString();
				// 加载网址
				wvProgramIntro.loadUrl(url);
				// This is set after loadUrl returns. loadProgramIntro then changes it to 1 if it
				// finds the live program, so 0 stays only when no program intro was scheduled.
				currentIntroType = 0;
				loadProgramIntro(delay);
			}
		} catch (Exception e) {
			Log.e(TAG, "load url error", e);
		}
	}
	
	/**
	 * 加载该频道下的当前节目简介
	 */
	private void loadProgramIntro(long delay) {
		// Needs an entry for RuntimeVariable.CurrentLiveProgramID; if there is none, neither the
		// timer nor currentIntroType changes.
		if (CollectionUtil.isNotEmptyMap(programsMap) && programsMap.containsKey(RuntimeVariable.CurrentLiveProgramID)) {
			String url = programsMap.get(RuntimeVariable.CurrentLiveProgramID).getIntroUrl();
			if (CollectionUtil.isNotEmptyString(url)) {
				url = new StringBuilder(String.valueOf(RuntimeVariable.SERVICE_URL))
				.append(url).toString();
				// Cancelling first means only the newest request survives. Example: a 5000 ms load
				// followed by a 30000 ms load leaves just the 30000 ms one pending.
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				timer = new Timer();
				ProgramIntroLoader introLoader = new ProgramIntroLoader(url);
				timer.schedule(introLoader, delay);
				// This is set when the load is scheduled, before the page has actually loaded.
				currentIntroType = 1;
			}
		}
	}
	
	/**
	 * 绘制水平滚动节目
	 */
	private void drawHorizontalScrollProgram() {
		hlstLiveProgram = (HorizontialListView) findViewById(R.id.hlstLiveProgram);
		
		List<TopicSubscriptionsBean> beans = RuntimeVariable.wonderfulLiveList;
		
		final PlayBillListViewAdapter adapter = new PlayBillListViewAdapter(this, beans);
		
		hlstLiveProgram.setAdapter(adapter);
		hlstLiveProgram.setVisibility(View.VISIBLE);
		
		// 点击事件处理代码
		hlstLiveProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取频道
				if(adapter.getCurrentView() != view) {
					//恢复上次点击的节目样式
					adapter.resetCurrentLiveProgramViewStatus();
					//激活本次点击的节目样式
					adapter.changeLiveProgramViewStatus(view);
					
					// 触发开始直播事件
					ScrollLiveProgramTextView txtProgramName = (ScrollLiveProgramTextView) view.findViewById(R.id.txtProgramName);
					
					startLiveProgram(txtProgramName);
				}
			}
		});
	}
	
	public void startLiveProgram(ScrollLiveProgramTextView txtProgramName) {
		// The text view's element must be a TopicSubscriptionsBean, or this cast throws
		// ClassCastException.
		TopicSubscriptionsBean topSub = (TopicSubscriptionsBean) txtProgramName.getElement();
		RuntimeVariable.CurrentLiveChannelName = topSub.getTitle();
		RuntimeVariable.CurrentLiveChannelID = topSub.getId();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Receivers check for the "channel_changed" key; the value 0 is only a placeholder.
		map.put("channel_changed", 0);
		
		broadCastIntent.putExtra("broadcast_key", map);
		sendBroadcast(broadCastIntent);
	}
	
	private class LiveBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's extras must hold a HashMap under "broadcast_key"; without it, map is
			// null and containsKey throws.
			HashMap<String, Object> map = (HashMap<String, Object>) intent.getExtras().get("broadcast_key");
			if(map.containsKey("play_bill_updated") ||
					map.containsKey("channel_load_completed")) {
				// Both keys refresh the list, rebuild programsMap, select the live row, then load
				// the channel intro and schedule the program intro 30 s later.
				if(programscheduleadapter != null) {
					programScheduleBeans.clear();
					programScheduleBeans.addAll(RuntimeVariable.programScheduleBeans);
					programscheduleadapter.notifyDataSetChanged();

					int position = 0;
					if(CollectionUtil.isNotEmptyCollection(programScheduleBeans)) {
						programsMap.clear();
						for (ProgramScheduleBean programInfoBean : programScheduleBeans) {
							programsMap.put(programInfoBean.getProgramid(), programInfoBean);
							
							String startTime = programInfoBean.getStartTime();
							String endTime = programInfoBean.getEndTime();
							// A row counts as live only if its id matches CurrentLiveProgramID and
							// the current time falls between its start and end.
							if(CollectionUtil.stringsEquals(RuntimeVariable.CurrentLiveProgramID
									, programInfoBean.getProgramid()) &&
									DateUtil.timeBetweenNow(startTime, endTime)) {
								lstPlayList.requestFocusFromTouch();
								
								// The row above the live one is selected so the previous program
								// stays visible. Example: live at index 4 selects row 3, while
								// live at index 0 selects row 0.
								if(position > 0) {
									lstPlayList.setSelection(position -1);
								} else {
									lstPlayList.setSelection(position);
								}
							}
							position++;
						}
					}
					// 30秒钟之后加载
					loadChannelIntro(30000);
				}
			} else if(map.containsKey("program_updated")) {
				if(programscheduleadapter != null) {
					// Unlike the branch above, this one does not recopy
					// RuntimeVariable.programScheduleBeans; it rebuilds programsMap from the
					// existing local copy.
					programscheduleadapter.changeProgramScheduleItem();
				}
				
				if(CollectionUtil.isNotEmptyCollection(programScheduleBeans)){
					programsMap.clear();
					for (ProgramScheduleBean programInfoBean : programScheduleBeans) {
						programsMap.put(programInfoBean.getProgramid(), programInfoBean);
					}
				}
				
				// 5秒钟之后加载，保证界面刷新
				loadChannelIntro(5000);
			}
		}
	}
	
	/**
	 * run executes on the Timer's own thread; the url is fixed when the task is created.
	 */
	private class ProgramIntroLoader extends TimerTask {
		
		private String url;
		
		public ProgramIntroLoader(String url) {
			this.url = url;
		}
		
		@Override
		public void run() {
			// A WebView is only called on the UI thread.
			wvProgramIntro.post(new Runnable() {
				public void run() {
					wvProgramIntro.loadUrl(url);
				}
			});
		}
	}
}
