/*
 * Base activity group for live-channel pages that loads a channel's details, starts playback and
 * keeps the page's interactive data fresh. `init` starts a `LiveAsyncTask`, which loads the
 * channel from the local database or the server. Either way, `parseChannelData` copies the channel
 * into `RuntimeVariable` globals. The task's result then starts a `PlayingProgramAsyncTask`, whose
 * outcome reaches the shared `handler` as a message code and is turned into broadcasts on the
 * "broadcast.originator.livepage" action. A successful lookup also schedules `PollVoteTask` on the
 * shared timer every 30 seconds. Subclasses are expected to call `initService` before `init`,
 * because `init` and `onDestroy` read `application`.
 */
package com.solvitor.msmedia;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvitor.msmedia.bean.ChannelInfo;
import com.solvitor.msmedia.bean.LiveJsonBean;
import com.solvitor.msmedia.bean.PlayBill;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.solvitor.msmedia.coreservice.McppDataBaseOperator;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.wifi.WifiCommond;
import com.welmemex.msmedia.util.DateUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.view.VerticalSeekBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLiveActivity extends ActivityGroup implements
		View.OnClickListener {

	/**
	 * Uses the runtime class, so log lines carry the concrete subclass's name.
	 */
	protected String TAG = this.getClass().getSimpleName();
	protected LayoutInflater mLayoutInflater;
	protected VerticalSeekBar volumebar;
	protected PopupWindow volumControllerWindow;
	protected ProgressDialog progressDialog;
	protected PlayerStatusReciver receiver;
	protected RomoteFileLoader showMessage = new RomoteFileLoader();
	/**
	 * Created in init and cancelled and nulled in onDestroy; PlayingProgramAsyncTask checks it for
	 * null before scheduling the poll.
	 */
	protected Timer timer;
	protected HttpClientService httpService;
	protected JsonParser jsonParser;
	protected ImageView imgBack;
	protected ImageView imgPlayLogo;
	protected ImageView imgPlayController;
	protected AlwaysMarqueeTextView txtPlayingProgram;
	protected ImageView imgVolumeController;
	protected ImageView imgWifiMusicBox;
	/**
	 * One Intent is reused for every outgoing broadcast; each send first replaces its
	 * "broadcast_key" extra with a fresh map.
	 */
	protected Intent broadCastIntent;
	protected View volumeControllerView;
	protected Resources r;
	protected VolumeOnSeekBarChangeListener volumeOnSeekBarChangeListener;
	protected AudioManager am;
	protected MsmediaApplication application;
	protected McppDataBaseOperator dbOperator;
	/**
	 * Written by loadChannelInfoFromDb on the task thread, by gotoPlay, and by ProgramTimerTask on
	 * its own timer thread; whichever write comes last wins.
	 */
	protected LiveJsonBean ljb;
	protected Gson gson;


	/**
	 * No setup happens here; initService, initView and init are left for subclasses to call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on initService having set application and added this activity to the list.
		application.activities.remove(this);
		// receiver stays null when init never ran, and unregistering a receiver that was never
		// registered would throw.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Cancelling stops the repeating PollVoteTask. Nulling the field keeps a late
		// PlayingProgramAsyncTask from scheduling on a cancelled Timer, which would throw
		// IllegalStateException.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Shows the buffering dialog and binds the header controls to onClick. The play button starts
	 * unclickable until a status broadcast or handler message 6 enables it. The volume popup's
	 * content view is inflated once here and reused by every showVolumeControllerWindow call.
	 */
	protected void initView() {
		showDiagLog("节目缓冲中...");
		r = getResources();
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);
		imgPlayLogo = (ImageView) findViewById(R.id.imgPlayLogo);
		imgPlayLogo.setClickable(true);
		imgPlayLogo.setOnClickListener(this);
		imgPlayController = (ImageView) findViewById(R.id.imgPlayController);
		imgPlayController.setOnClickListener(this);
		imgPlayController.setClickable(false);
		imgPlayController.setImageResource(R.drawable.img_play_controller_no_play);
		txtPlayingProgram = (AlwaysMarqueeTextView) findViewById(R.id.txtPlayingProgram);
		txtPlayingProgram.setText("加载中...");
		imgWifiMusicBox = (ImageView) findViewById(R.id.imgWifiMusicBox);
		imgWifiMusicBox.setClickable(true);
		imgWifiMusicBox.setOnClickListener(this);
		imgVolumeController = (ImageView) findViewById(R.id.imgVolumeController);
		imgVolumeController.setClickable(true);
		imgVolumeController.setOnClickListener(this);
		mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		volumeControllerView = mLayoutInflater.inflate(
				R.layout.volume_controller_popup_window, null);
		volumebar = (VerticalSeekBar) volumeControllerView
				.findViewById(R.id.volumebar);
		volumeOnSeekBarChangeListener = new VolumeOnSeekBarChangeListener();
		volumebar.setOnSeekBarChangeListener(volumeOnSeekBarChangeListener);
	}
	
	/**
	 * Registers this activity in the application's list; onDestroy removes it again.
	 */
	protected void initService(){
		application = (MsmediaApplication) getApplication();
		application.activities.add(this);
		httpService = application.getHttpService();
		jsonParser = application.getJsonParser();
	}

	/**
	 * Starts the channel load with the info URL and the platform name "android"; gotoPlay appends
	 * the channel ID to the first value and passes the second on.
	 */
	protected void init() {
		broadCastIntent = new Intent("broadcast.originator.livepage");
		receiver = new PlayerStatusReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.mainpage");
		filter.addAction("broadcast.originator.accplayerservice");
		filter.addAction("broadcast.originator.wifimusicbox.service");
		// The filter does not include this class's own "broadcast.originator.livepage" action, so
		// the activity does not receive its own requests.
		registerReceiver(receiver, filter);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		dbOperator = application.getDbOperator();
		gson = new Gson();
		LiveAsyncTask liveTask = new LiveAsyncTask();
		String[] values = { RuntimeVariable.GET_CHANNEL_INFO_URL, "android" };
		liveTask.execute(values);
		// Created after the task is started, yet before any onPostExecute can run on the main
		// thread, so PlayingProgramAsyncTask finds it set.
		timer = new Timer();
		r = getResources();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgVolumeController:
			// Tag 1 marks the popup as open; both dismissal paths reset it to 0.
			showVolumeControllerWindow();
			imgVolumeController.setImageResource(R.drawable.img_volume_controller_checked);
			imgVolumeController.setTag(1);
			break;
		case R.id.imgPlayController:
			HashMap<String, Object> contents = new HashMap<String, Object>();
			// Device type 2 is driven synchronously through its connection. Other types are asked
			// by broadcast, and the button waits for the 20 or 21 status reply.
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				LPlayDeviceConnection connection = (LPlayDeviceConnection) RuntimeVariable.currentDevice.getDevice().connection;
				// Status 1 pauses; any other status plays LIVE_PLAY_URL. play_status and the icon
				// change only when the connection call returns true.
				switch (RuntimeVariable.play_status) {
				case 1:
					if (connection.pause()) {
						imgPlayController.setImageResource(R.drawable.play_img_selector);
						RuntimeVariable.play_status = 2;
					}
					break;
				default:
					if (connection.play(RuntimeVariable.LIVE_PLAY_URL)) {
						imgPlayController.setImageResource(R.drawable.pause_img_selector);
						RuntimeVariable.play_status = 1;
					}
					break;
				}
				break;
			default:
				switch (RuntimeVariable.play_status) {
				// Status 0 or 2 asks to start playback (20 plus url); status 1 asks to pause (21).
				// Device type 2 is told directly.
				case 0:
				case 2:
					showDiagLog(r.getString(R.string.loading));
					switch (RuntimeVariable.currentPlayType) {
					case LIVE:
						// The button stays disabled until PlayerStatusReciver receives the
						// player's reply and enables it again.
						imgPlayController.setClickable(false);
						contents.put("play_states", 20);
						contents.put(
								"url",
								RuntimeVariable.LIVE_PLAY_URL);
						broadCastIntent.putExtra("broadcast_key",
								contents);
						sendBroadcast(broadCastIntent);
						break;
					default:
						break;
					}
					break;
				case 1:
					switch (RuntimeVariable.currentPlayType) {
					case LIVE:
						imgPlayController.setClickable(false);
						contents.put("play_states", 21);
						broadCastIntent.putExtra("broadcast_key",
								contents);
						sendBroadcast(broadCastIntent);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one progress dialog is on screen;
	 * the user may cancel it by tapping outside.
	 */
	protected void showDiagLog(String massage) {
		synchronized (this) {
			dismissDiagLog();
			progressDialog = ProgressDialog.show(this, null, massage, true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
		}
	}

	protected void dismissDiagLog() {
		synchronized (this) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 从本地数据库中加载节目单信息
	 * 
	 * @return int 0：数据库中不存在节目单信息 1：节目单加载完成
	 */
	private int loadChannelInfoFromDb() {
		// When a cached bean exists, its data is applied at once and a one-shot ProgramTimerTask
		// refreshes the cache from the server. That task runs on a local Timer, not the field, so
		// onDestroy does not cancel it.
		int result = 0;
		ljb = dbOperator
				.getLiveJsonBean(RuntimeVariable.CurrentLiveChannelID);
		if (ljb != null) {
			ChannelInfo ch = ljb.getCon();
			parseChannelData(ch);
			result = 1;
			Timer timer = new Timer();
			ProgramTimerTask task = new ProgramTimerTask(
					RuntimeVariable.GET_CHANNEL_INFO_URL, "android");
			timer.schedule(task, 0);
		}
		return result;
	}

	/**
	 * 从服务器加载节目单信息
	 */
	private int gotoPlay(String... params) {
		// get program table
		RuntimeVariable.programScheduleBeans.clear();
		// The channel is recorded as loaded before the request. A failed request clears the record
		// below, so the next LiveAsyncTask for the channel loads it again instead of returning 6.
		RuntimeVariable.LivePastChannelID = RuntimeVariable.CurrentLiveChannelID;
		// The channel ID is appended directly to the base URL, with no separator added.
		String strurl = params[0] + RuntimeVariable.CurrentLiveChannelID;
		String jsondata = httpService.getCurrentChannelInfo(strurl, params[1]);
		// Only state 0 goes on to parsing; any other state is returned unchanged and counts as a
		// failure.
		int flag = RuntimeVariable.connectionStates;
		switch (flag) {
		case 0:
			Log.i(TAG, "request channel info succeed,connection states "
					+ RuntimeVariable.connectionStates);
			Log.i(TAG, "channel info json:" + jsondata);
			// An empty or unreadable answer, or one without "con", counts as a failure.
			try {
				ljb = gson.fromJson(jsondata, new TypeToken<LiveJsonBean>() {
				}.getType());
				ChannelInfo ch = ljb.getCon();
				// The schedule is read again from the raw JSON's con.c_seglist and replaces
				// whatever Gson placed in the bean.
				List<PlayBill> playBills = parsePlayBill(jsondata);
				ch.setPlaybills(playBills);
				//返回成功则保存数据库
				flag = ljb.getRet();
				// Only ret 1 applies the channel to the globals and writes it to the database.
				if(flag == 1){
					parseChannelData(ch);
					dbOperator.insertOrUpateLiveJsonBean(ljb);
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "gotoPlay", e);
				flag = -1;
			}
			break;
		default:
			break;
		}
		if (flag != 1) {
			RuntimeVariable.LivePastChannelID = null;
		}
		// Returns connectionStates when it is non-zero, otherwise the server's ret field, or -1
		// for an answer that can't be read.
		// onPostExecute treats only 1 as success.
		return flag;
	}

	/**
	 * 解析播放单信息
	 */
	private List<PlayBill> parsePlayBill(String jsonStr) {
		// Stays null when "c_seglist" is absent or the JSON is invalid; parseChannelData skips a
		// null or empty list.
		List<PlayBill> playBills = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			// getJSONObject throws JSONException when "con" is missing, which ends here with a
			// null result.
			JSONArray jsonSegmentList = json.getJSONObject("con").optJSONArray(
					"c_seglist");
			if (jsonSegmentList != null) {
				playBills = gson.fromJson(jsonSegmentList.toString(),
						new TypeToken<List<PlayBill>>() {
						}.getType());
			}
		} catch (JSONException e) {
			Log.e(TAG, "parsePlayBill", e);
		}
		return playBills;
	}

	/**
	 * 解析频道（节目）信息
	 * 
	 * @param ch 频道信息
	 */
	private void parseChannelData(ChannelInfo ch) {
		// Clearing first keeps repeated loads from appending duplicate schedule entries. Recording
		// the channel ID makes the next LiveAsyncTask return 6 for the same channel.
		RuntimeVariable.programScheduleBeans.clear();
		RuntimeVariable.LivePastChannelID = RuntimeVariable.CurrentLiveChannelID;
		RuntimeVariable.INTERACTIVE_URL = ch.getRemoteURL();
		RuntimeVariable.CHANNEL_INTRO_URL = ch.getIntro();
		RuntimeVariable.CHANNEL_ICON = ch.getC_icon();
		String pdType = ch.getPdtype();
		// Integer.parseInt throws NumberFormatException on non-numeric text; inside gotoPlay that
		// is caught as a failed load.
		if(CollectionUtil.isNotEmptyString(pdType)){
			RuntimeVariable.livePdType = Integer.parseInt(pdType);
		}
		
		RuntimeVariable.LIVE_PLAY_URL = ch.getC_addr();
		List<PlayBill> playBills = ch.getPlaybills();
		if (CollectionUtil.isNotEmptyCollection(playBills)) {
			parsePlayBills(playBills);
		}
	}

	/**
	 * Appends one ProgramScheduleBean per PlayBill, in list order, copying ID, times, name, intro
	 * URL and icon.
	 */
	private void parsePlayBills(List<PlayBill> playBills) {
		ProgramScheduleBean item;
		for (PlayBill pb : playBills) {
			item = new ProgramScheduleBean();
			item.setProgramid(pb.getSegid());
			item.setStartTime(pb.getStarttime());
			item.setEndTime(pb.getEndtime());
			item.setPragramName(pb.getSegname());
			item.setIntroUrl(pb.getIntro());
			item.setIcon(pb.getIcon());
			RuntimeVariable.programScheduleBeans.add(item);
		}
	}

	/**
	 * A new PopupWindow is built on each click around the same inflated content view.
	 */
	private void showVolumeControllerWindow() {
		volumControllerWindow = new PopupWindow(volumeControllerView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		volumControllerWindow.setOutsideTouchable(true);
		Drawable d = r.getDrawable(R.drawable.img_volume_bg);
		volumControllerWindow.setBackgroundDrawable(d);
		volumControllerWindow.setFocusable(true);
		volumControllerWindow.setTouchable(true);
		
		// On ACTION_DOWN outside the content view's screen rectangle, the popup is dismissed. The
		// listener returns false, so the touch is still passed on.
		volumControllerWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					int[] location = new int[2];
					volumeControllerView.getLocationOnScreen(location);
					int layX = location[0];
					int layY = location[1];
					// Bounds are strict. With the view at (100,200) and 50×300 in size, a touch at
					// (120,250) keeps the popup, while (150,250) on the right edge dismisses it.
					if(!(x>layX && x<(layX+volumeControllerView.getWidth()) && y>layY && y<(layY+volumeControllerView.getHeight()))){
						volumControllerWindow.dismiss();
						imgVolumeController.setImageResource(R.drawable.img_volume_controller);
						imgVolumeController.setTag(0);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Also covers dismissals that do not pass through the touch interceptor, such as the back
		// key.
		volumControllerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imgVolumeController.setImageResource(R.drawable.img_volume_controller);
				imgVolumeController.setTag(0);
			}
		});
		volumControllerWindow.showAsDropDown(imgVolumeController,20,10);
		volumControllerWindow.update();
		// The bar is set after the popup is shown, so it opens at the current device or phone
		// volume.
		int volume = getVolume();
		volumebar.setProgress(volume);
	}

	/**
	 * 获取当前音量
	 */
	protected int getVolume() {
		// The starting value of 100 is replaced in both branches.
		int volume = 100;
		switch (RuntimeVariable.currentDevice.getType()) {
		case 2:
			volume = (int) WifiCommond.getInstance().getPlaybackInfo(RuntimeVariable.currentDevice.getDevice()).volume;
			break;

		default:
			volume = getMediaVolume();
			break;
		}
		return volume;
	}

	/**
	 * 获取手机媒体音量
	 */
	protected int getMediaVolume() {
		// The float maximum avoids integer division: 7 of 15 gives 0.4667 × 100, truncated to 46.
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = (int) ((am
				.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume) * 100);
		return volume;
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	// 收到播放状态广播时，切换暂停/播放按钮显示
	private class PlayerStatusReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a HashMap under "broadcast_key". Keys are checked in the order play_states,
			// program_updated, wifimusicbox_status, and only the first one present is handled.
			Map<String, Object> contents = (HashMap) intent.getExtras().get(
					"broadcast_key");
			if (contents.containsKey("play_states")) {
				Object values = contents.get("play_states");
				if (values == null) {
					return;
				}
				Integer v = (Integer) values;
				// Any non-null status re-enables the button, including codes the switch ignores.
				imgPlayController.setClickable(true);
				switch (v) {
				case 20:
					dismissDiagLog();
					imgPlayController
							.setImageDrawable(r.getDrawable(R.drawable.pause_img_selector));
					txtPlayingProgram
							.setText(RuntimeVariable.CurrentLiveProgramName);
					break;
				case 21:
					imgPlayController
							.setImageDrawable(r.getDrawable(R.drawable.play_img_selector));
					break;
				// Code 50 is treated as a fatal player error and closes the page.
				case 50:
					showToast("出现错误，播放停止！");
					finish();
					break;
				default:
					break;
				}
			} else if(contents.containsKey("program_updated")){
				txtPlayingProgram.setText(RuntimeVariable.CurrentLiveProgramName);
			} else if (contents.containsKey("wifimusicbox_status")) {
				Integer status = (Integer) contents.get("wifimusicbox_status");
				// Only status 1 leaves the icon visible. Status 2 swaps the icon and re-sends a
				// play request (20 with the URL), and every status but 1 ends hidden.
				int visible = View.INVISIBLE;
				switch (status) {
				case 1:
					visible = View.VISIBLE;
					break;
				case 2:
					imgWifiMusicBox.setImageResource(R.drawable.button_wifi_selector);
					HashMap<String, Object> cMap = new HashMap<String, Object>();
					cMap.put("play_states", 20);
					cMap.put("url", RuntimeVariable.LIVE_PLAY_URL);
					broadCastIntent.putExtra("broadcast_key", cMap);
					sendBroadcast(broadCastIntent);
					break;
				default:
					break;
				}
				imgWifiMusicBox.setVisibility(visible);
			}
		}
	}
	
	/**
	 * Result codes are 1 for a fresh load, 6 when the channel is already loaded, and anything else
	 * for a failure that closes the page.
	 */
	protected class LiveAsyncTask extends
	AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Starts at 1, so a play_status outside 0–2 loads nothing yet reports success.
			int flag = 1;
			switch (RuntimeVariable.play_status) {
			case 0:
			case 2:
				// The channel is reloaded only when it differs from the last loaded one; otherwise
				// 6 skips straight to refreshing the program.
				if (!CollectionUtil.stringsEquals(
						RuntimeVariable.CurrentLiveChannelID,
						RuntimeVariable.LivePastChannelID)) {
					flag = loadChannelInfoFromDb();
					if (flag == 0) {
						flag = gotoPlay(params);
					}
				} else {
					flag = 6;
				}
				break;
			case 1:
				switch (RuntimeVariable.currentPlayType) {
				case LIVE:
					if (!CollectionUtil
							.stringsEquals(
									RuntimeVariable.CurrentLiveChannelID,
									RuntimeVariable.LivePastChannelID)) {
						flag = loadChannelInfoFromDb();
						if (flag == 0) {
							flag = gotoPlay(params);
						}
					} else {
						flag = 6;
					}
					break;
				default:
					// When playing something other than live content, the channel is loaded
					// regardless of the last channel ID.
					flag = loadChannelInfoFromDb();
					if (flag == 0) {
						flag = gotoPlay(params);
					}
					break;
				}
				break;
			default:
				break;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Code 1 looks up the program and then starts playback (message 7). Code 6 only
			// restores the controls (message 6). Anything else shows the failure message and
			// finishes (message 5).
			switch (result) {
			case 1:
				String url = RuntimeVariable.LIVE_PLAY_URL;
				Log.i(TAG, "play address" + url);
				PlayingProgramAsyncTask playingProgramAsyncTask = new PlayingProgramAsyncTask(7);
				playingProgramAsyncTask.execute();
				break;
			case 6:
				PlayingProgramAsyncTask playingProgramAsyncTask1 = new PlayingProgramAsyncTask(6);
				playingProgramAsyncTask1.execute();
				break;
			default:
				handler.sendEmptyMessage(5);
				break;
			}
		}
	}
	
	private class VolumeOnSeekBarChangeListener implements
			VerticalSeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(VerticalSeekBar vBar, int progress,
				boolean fromUser) {
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				((LPlayDeviceConnection) RuntimeVariable.currentDevice.getDevice().connection).setVolume(progress);
				break;
			default:
				float maxVolume = am
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Maps bar position to stream index. Progress 50 on a bar with max 100 and a
				// stream max of 15 gives 50 × 0.15 = 7.5, stored as 7.
				int i = (int) (progress * (maxVolume / vBar.getMax()));
				am.setStreamVolume(AudioManager.STREAM_MUSIC, i,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar vBar) {

		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar vBar) {

		}
	}
	
	/**
	 * Looks up the channel's current program ID. On success it forwards msgWhat (6 or 7) to the
	 * handler; a result of 0 sends failure code 5.
	 */
	private class PlayingProgramAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		Integer msgWhat;

		public PlayingProgramAsyncTask(Integer msgWhat) {
			this.msgWhat = msgWhat;
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			String url = RuntimeVariable.GET_CHANNEL_ID_URL;
			String jsondata = httpService.getCurrentProgramID(url
					+ RuntimeVariable.CurrentLiveChannelID);
			// An empty answer leaves the result at 0, which closes the page through message 5.
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				result = jsonParser.parseGetIDJsondata(jsondata);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:
				handler.sendEmptyMessage(5);
				break;
			case 1:
				handler.sendEmptyMessage(msgWhat);
				imgPlayLogo.setImageBitmap(RomoteFileLoader
						.returnBitMap(RuntimeVariable.currentProgramLogo));
				if (timer != null) {
					// First run is immediate, then every 30 000 ms. Each successful run adds
					// another PollVoteTask to the same timer.
					timer.scheduleAtFixedRate(new PollVoteTask(), 0, 30000);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the timer thread. When the program has changed, it resets the shared counters and
	 * lists. It then fetches comments, introductions and polls for the window between the previous
	 * run's end and now, and posts messages 4, 3 and 2 with arg1 1 after a reset.
	 */
	private class PollVoteTask extends TimerTask {

		@Override
		public void run() {
			long timeStamp = System.currentTimeMillis();
			boolean resetFlag = false;
			Map<String, Object> liveDate = RuntimeVariable.liveDate;
			String currentID = RuntimeVariable.CurrentLiveProgramID;
			String lastID = RuntimeVariable.livePastId;
			if (!CollectionUtil.stringsEquals(lastID, currentID)) {
				liveDate.put("programId", currentID);
				liveDate.put("pollCount", 0);
				liveDate.put("introCount", 0);
				liveDate.put("commentCount", 0);
				RuntimeVariable.pollList.clear();
				RuntimeVariable.introList.clear();
				RuntimeVariable.commentBeans.clear();
				// "0" marks that no window has been polled yet, so the first request uses the
				// current time as both start and end.
				liveDate.put("startTimeStr", "" + 0);
				resetFlag = true;
			}
			RuntimeVariable.livePastId = currentID;

			int pushresult;
			String jsondata;

			String commentsUrl = RuntimeVariable.LIVE_COMMENTS_URL + currentID;
			String s;
			if (CollectionUtil.stringsEquals(
					(String) liveDate.get("startTimeStr"), "" + 0)) {
				s = DateUtil.parseTimeMillis(timeStamp, "yyyy-MM-dd HH:mm:ss");

			} else {
				s = (String) liveDate.get("startTimeStr");
			}
			String endTimeStr = DateUtil.parseTimeMillis(timeStamp,
					"yyyy-MM-dd HH:mm:ss");
			// The end of this window becomes the next start, so consecutive runs cover adjacent
			// ranges, such as 10:00:00–10:00:30 and then 10:00:30–10:01:00.
			liveDate.put("startTimeStr", endTimeStr);
			Log.e("时间戳", "start time:" + s + "  end time:" + endTimeStr);
			Log.e(TAG, "获取评论的地址:" + commentsUrl);
			String token = MsmediaApplication.getToken();
			jsondata = httpService.getLiveDatas(commentsUrl, token, s,
					endTimeStr);
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				Log.e("互动的评论", "get push-comments json:" + jsondata);
				int commentlistResult = jsonParser.parsePushComment(jsondata);
				if (commentlistResult == 1) {
					Message msg = Message.obtain();
					msg.what = 4;
					if (resetFlag) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}

			}

			String introUrl = RuntimeVariable.LIVE_INTRODUCTION_URL
					+ currentID;
			Log.e(TAG, "推送的信息地址:" + introUrl);
			jsondata = httpService.getLiveDatas(introUrl, token, s, endTimeStr);
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				Log.e("推送的信息", "get intros:" + jsondata);
				pushresult = jsonParser.parsePushInfoJsondata(jsondata);
				if (1 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 3;
					if (resetFlag) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			}

			// Polls are keyed by channel ID, while comments and introductions use the program ID.
			String pollUrl = RuntimeVariable.LIVE_POLL_URL
					+ RuntimeVariable.CurrentLiveChannelID;
			Log.e(TAG, "推送的活动地址:" + pollUrl);
			jsondata = httpService.getLiveDatas(pollUrl, token, s, endTimeStr);
			if (CollectionUtil.isNotEmptyString(jsondata)) {
				Log.e("推送的活动", "get polls:" + jsondata);
				pushresult = jsonParser.parsePushVoteJsondata(jsondata);
				if (1 == pushresult) {
					Message msg = Message.obtain();
					msg.what = 2;
					if (resetFlag) {
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Built on the main thread with the activity, so every message is handled on the UI thread.
	 * Codes 2–4 broadcast update flags, adding program_updated when arg1 is 1. Code 5 reports a
	 * failed load. Code 6 restores an already-loaded channel, and code 7 finishes a fresh load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Locks the handler object, not the activity that showDiagLog locks.
			synchronized (this) {
				HashMap<String, Object> contents = new HashMap<String, Object>();
				switch (msg.what) {
				case 2:
					contents.put("polls_updated", 0);
					if (msg.arg1 == 1) {
						contents.put("program_updated", 0);
					}
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					break;
				case 3:
					contents.put("introductions_updated", 0);
					if (msg.arg1 == 1) {
						contents.put("program_updated", 0);
					}
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					break;
				case 4:
					contents.put("interactives_updated", 0);
					if (msg.arg1 == 1) {
						contents.put("program_updated", 0);
					}
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					break;
				case 5:
					RomoteFileLoader.showMsg(BaseLiveActivity.this, "节目加载失败");
					finish();
					break;
				// Rebuilds the button from play_status, because no new play request is sent for an
				// already-loaded channel.
				case 6:
					imgPlayController.setClickable(true);
					if (RuntimeVariable.play_status == 1) {
						imgPlayController
								.setImageDrawable(r
										.getDrawable(R.drawable.pause_img_selector));
					} else {
						imgPlayController
								.setImageDrawable(r
										.getDrawable(R.drawable.play_img_selector));
					}
					txtPlayingProgram
							.setText(RuntimeVariable.CurrentLiveProgramName);
					contents.put("channel_load_completed", 0);
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					dismissDiagLog();
					break;
				case 7:
					dismissDiagLog();
					contents.put("channel_load_completed", 0);
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);
					contents.clear();
					// Type 2 devices are not sent a play request here; they start from the play
					// button.
					switch (RuntimeVariable.currentDevice.getType()) {
					case 2:
						break;
					default:
						contents.put("play_states", 20);
						contents.put(
								"url",
								RuntimeVariable.LIVE_PLAY_URL);
						broadCastIntent.putExtra("broadcast_key",
								contents);
						sendBroadcast(broadCastIntent);
						break;
					}
					break;
				}
				super.handleMessage(msg);
				// Drops queued messages with the same code, so a burst of identical updates is
				// handled once.
				removeMessages(msg.what);
			}
		}
	};
	
	/**
	 * Refreshes the cached channel record in the background. It updates ljb and the database but
	 * not the RuntimeVariable globals, so the current page keeps the cached values.
	 */
	private class ProgramTimerTask extends TimerTask {

		private String url;
		private String platformType;
		
		public ProgramTimerTask(String url,String platformType) {
			this.url = url;
			this.platformType = platformType;
		}

		@Override
		public void run() {
			// Rewrites the field itself; the task is scheduled once, so the ID is appended once.
			url = url + RuntimeVariable.CurrentLiveChannelID;
			String jsondata = httpService.getCurrentChannelInfo(url,platformType);
			switch (RuntimeVariable.connectionStates) {
			case 0:
				Log.i(TAG, "request channel info succeed,connection states "
						+ RuntimeVariable.connectionStates);
				Log.i(TAG, "channel info json:" + jsondata);
				ljb = gson.fromJson(jsondata, new TypeToken<LiveJsonBean>() {
				}.getType());
				ChannelInfo ch = ljb.getCon();
				List<PlayBill> playBills = parsePlayBill(jsondata);
				ch.setPlaybills(playBills);
				//返回成功则保存数据库
				if(ljb.getRet() == 1){
					dbOperator.insertOrUpateLiveJsonBean(ljb);
				}
				break;
			default:
				break;
			}
		}
	}
	
}
