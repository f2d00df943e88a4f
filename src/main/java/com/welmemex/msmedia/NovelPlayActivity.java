/*
 * Runs the playback screen for one on-demand audio segment. onCreate builds the views, registers
 * five broadcast receivers and starts GetPlayInfoAsyncTask. That task's load() reads the segment
 * record from the local database or the server, stores it in MsmediaApplication.favorBean, picks a
 * stream URL and goes through showIsContinueDialog to playnew, which starts MediaPlayService with
 * an intent. Broadcasts for progress, completion, prepared, error and comment refresh then drive
 * the seek bar, time label, play button and comment list. Much of the state lives in static fields
 * of MsmediaApplication and RuntimeVariable (segment IDs, current device, play status, current
 * bean), so the order in which segmentID and pastSegmentID change matters. Favorites, votes,
 * comments and downloads are sent as POSTs from AsyncTasks or plain threads, and a ViewFlipper
 * switched by horizontal gestures shows either the cover image or the comment list.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.SelectionsActivity;
import com.solvitor.msmedia.WifiMusicBoxListActivity;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.bean.OnDemandBean;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.solvitor.msmedia.coreservice.McppDataBaseOperator;
import com.solvitor.msmedia.view.PlayControlView;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.CommentAdapter;
import com.welmemex.msmedia.adapter.RLIntroAdapter;
import com.welmemex.msmedia.bean.AdvBean;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.LrcReadBean;
import com.welmemex.msmedia.bean.LyricContentBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.download.LrcHttpDownloader;
import com.welmemex.msmedia.downloadversion.ConfigManager;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.NetWorkCondition;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.StreamStringUtil;
import com.welmemex.msmedia.view.VerticalSeekBar;
import com.welmemex.msmedia.wifi.WifiCommond;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every registered view and dispatches on the view id. The gesture callbacks
 * below receive touches forwarded from both flipper pages through gestureDetector.
 */
public class NovelPlayActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener {
	protected final String TAG = getClass().getSimpleName();
	MsmediaApplication app;
	private HttpClientService httpService;
	protected McppDataBaseOperator dbOperator;
	private Resources r;
	private Gson gson;
	/**
	 * Set by the conn callbacks; unbind() calls unbindService only while this is true.
	 */
	private Boolean isConnected = false;
	private ImageView backimg, playImg, playButton,
			playfavorImg, pressiontxt, imgVolumeController, imgWifiMusicBox;
	private TextView totalTime;
	private Dialog builder;
	private SeekBar progressBar;
	private RelativeLayout Realative12, bottombarll;
	private ImageView preImg, nextImg;
	CommentAdapter commentAdapter;
	private RLIntroAdapter rlIntroAdapter;
	/**
	 * Resource ids for the 107 expression images f000 to f106, filled by createGridView through
	 * reflection; a slot whose lookup fails keeps the default 0.
	 */
	private int[] imageIds = new int[107];
	ConfigManager config;
	List<CommentBean> cList = new ArrayList<CommentBean>();
	private boolean isRefreshing;
	/**
	 * Lyric line index returned by Index(); it keeps its last value whenever no branch in the scan
	 * matches.
	 */
	private int index = 0;
	/**
	 * CurrentTime and CountTime are only refreshed while the player is playing, so Index() works
	 * on the last known values when playback is paused.
	 */
	private int CurrentTime = 0; // 音频的当前时间
	private int CountTime = 0; // 音频的总时间
	private ListView playContentList, lstWifiList;
	private LayoutInflater mInflater;
	/**
	 * Index() scans this list assuming the entries are in ascending getLyricTime() order.
	 */
	private List<LyricContentBean> LyricList = new ArrayList<LyricContentBean>();
	private boolean isHide = false;
	/**
	 * True when the segment is in the user's favorites; a tap on playfavorImg calls the delete URL
	 * when this is true and the add URL when it is false.
	 */
	private boolean favorState = false;
	private LinearLayout noCommentlly;
	/**
	 * Stores the last playback position per segment ID as a millisecond string; "0" means start
	 * from the beginning, and showIsContinueDialog offers a resume only when the stored value is
	 * above 0.
	 */
	private PlaystateDatabase playstateDatabase = new PlaystateDatabase(this);
	private String getInfoURL = MsmediaApplication.URL + "/segment/view/";
	private String lrc_name = "";
	/**
	 * s_favor starts as "0" so that onResume shows the not-favorited icon until the segment data
	 * arrives.
	 */
	private String s_intro, s_introtype, s_favor = "0", s_vote;
	private View playImgLly, playContentLly;
	private ProgressDialog progressDialog;
	private LrcReadBean mLrcRead;
	private VolumeOnSeekBarChangeListener volumeOnSeekBarChangeListener;
	private AlwaysMarqueeTextView nameTxt;
	private TextView programNameTxt, selectionsTxt;
	private String sendCommentURL = MsmediaApplication.URL + "/comment/add/";
	private MyCompletionListner completionListner;
	/**
	 * Set true by changePlay while the next segment loads; MyProgressBroadCastReceiver shows zero
	 * times while it is set, and MyPreparedBroadCastReceiver clears it.
	 */
	private boolean isChange = false;
	private MyPreparedBroadCastReceiver preparedBroadCastReceiver;
	private MyErrorBroadCastReceiver errorBroadCastReceiver;
	/**
	 * Decides whether changePlay stores the outgoing segment's position. The completion receiver
	 * clears it so that a finished track's end position is not saved, and the prepared receiver
	 * sets it again.
	 */
	private boolean isSaveProgress = true;
	private Button sendbtn, btnWifiList;
	private EditText textEtxt;
	public static boolean isRestart = false;
	/**
	 * Current position as HH:MM:SS text; formatWifiSeekbarProgress turns it into a percentage when
	 * playback moves between devices.
	 */
	private String playTimeStr = "";
	private PopupWindow volumControllerWindow, wifiMusicBoxPopupWindow;
	private View volumeControllerView, wifiListView;
	private VerticalSeekBar volumebar;
	private int currentStreamType = 0;// 0 low stream,1 high stream
	/**
	 * Both URLs come from the segment record; highStreamURL is set to "" when s_high is "0", which
	 * hides the high-quality row in the stream dialog.
	 */
	private String highStreamURL = "", lowStreamURL = "";
	private List<AdvBean> advBeans = new ArrayList<AdvBean>();
	private int currentAdvIndex = 0;// record the currnt advbean index
	private String urlCurrent, novelname;
	private String s_high = "0";
	private LinearLayout novel_lly;
	private boolean isToLogin = false;
	private boolean isVoteAble = false;
	private String sendVoteURL = MsmediaApplication.URL + "/segment/vote";
	/**
	 * Filename suffix chooser for startDownload: 0 gives "(标质).mp3" and 1 gives "(高质).mp3". It
	 * must be set before the download thread reads it.
	 */
	private int downstyle = 0;
	private String segmentID;
	private OnDemandBean odb;
	/**
	 * Taken from the "playType" extra. GetPlayInfoAsyncTask maps 1 to ON_DEMAND, 3 to LOCAL and 4
	 * to REPLAY; any other value leaves RuntimeVariable.currentPlayType unchanged.
	 */
	private int currentPlayType;
	/**
	 * Last selected tab, 1 for intro and 2 for interactive, so a repeated tap on the same tab does
	 * nothing.
	 */
	private int currentTag;
	/**
	 * Read once when the activity is constructed, so later changes to
	 * MsmediaApplication.favorBeans do not change the bounds used for prev/next.
	 */
	private int playListSize = MsmediaApplication.favorBeans.size();
	private List<HashMap<String, String>> introList = new ArrayList<HashMap<String, String>>();
	private String jsonData;
	/**
	 * Intro page to request next; 0 means the first page, and parsePushInfoJsondata then clears
	 * introList before it adds entries.
	 */
	private int introLoadIndex;
	private String html_url;
	/**
	 * Comment page to request next; at 0 parseJson clears cList first, and MyHandler case 4
	 * increments it after each completed fetch.
	 */
	private int commentLoadIndex;
	private String channelID;
	private MyProgressBroadCastReceiver progressBroadCastReceiver;
	private GestureDetector gestureDetector;
	private MyHandler myHandler;
	private ImageView img_right, img_left;
	/**
	 * Must match the child the ViewFlipper shows; onScroll and onFling update it together with
	 * showNext/showPrevious.
	 */
	private int infoPage = 0;// 控制节目信息/简介页(0/1)
	private ViewFlipper vFliper;
	private AudioManager am;
	private ArrayAdapter<DeviceDisplay> deviceAdapter;
	private TextView lastSelectedDevice;
	private Intent broadCastIntent;
	private FlashBroadCastReceiver flasBroadCastReceiver;
	private PlayControlView playControlView;
	private Bitmap programIcon;
	/**
	 * Read by MyHandler case 7 for the "RelTime" and "TrackDuration" entries.
	 */
	private Map<String, String> wifiStatusMap;
	private boolean isOnLine;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Order matters: initView must run before showDiagLog and before any use of totalTime,
		// playButton or mInflater later in this method.
		setContentView(R.layout.main_novelplay);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		httpService = app.getHttpService();
		dbOperator = app.getDbOperator();
		r = getResources();
		gson = new Gson();
		config = new ConfigManager(this);
		segmentID = MsmediaApplication.segmentID;
		novelname = MsmediaApplication.novelName;
		initView();
		// The buffering dialog stays up until something calls dismissDiagLog: the prepared
		// broadcast, a GetPlayInfoAsyncTask path, or the onPostExecute of the comment fetch
		// started at the end of onCreate, which dismisses it whatever the result.
		showDiagLog("正在缓冲...");
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 允许在主线程中执行网络请求
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// 此广播为告诉节目列表直播结束状态
		broadCastIntent = new Intent("broadcast.originator.ondemandpage");
		// Only when the previous playback was LIVE and still active (play_status 1) are the live
		// channel IDs cleared and a play_states value of 21 broadcast to the program list.
		switch (RuntimeVariable.currentPlayType) {
		case LIVE:
			switch (RuntimeVariable.play_status) {
			case 1:
				RuntimeVariable.CurrentLiveChannelID = ""; // 清空直播频道标识
				RuntimeVariable.LivePastChannelID = "";
				HashMap<String, Object> contents = new HashMap<String, Object>();
				contents.put("play_states", 21);

				broadCastIntent.putExtra("broadcast_key", contents);
				sendBroadcast(broadCastIntent);
				break;
			}
			break;
		}

		// When a different segment is opened while the old one is still playing, the old audio is
		// paused and the time label reset. pastSegmentID only moves forward later, in the
		// play-info tasks.
		if (!(MsmediaApplication.pastSegmentID.equals(MsmediaApplication.segmentID))) {
			if (MediaPlayService.mediaPlayer != null) {
				if (MediaPlayService.mediaPlayer.isPlaying()) {
					MediaPlayService.mediaPlayer.pause();
					playTimeStr = "00:00:00";
					totalTime.setText("00:00:00");
				}
			}
		}
		playButton.setOnClickListener(this);
		imgVolumeController.setOnClickListener(this);
		playfavorImg.setOnClickListener(this);
		pressiontxt.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		imgWifiMusicBox.setOnClickListener(this);
		Intent i = getIntent();
		// channelID is sent as "jmid" for REPLAY comment and intro requests and is passed on to
		// SelectionsActivity.
		currentPlayType = i.getIntExtra("playType", 0);
		channelID = i.getStringExtra("channelID");
		progressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only the local device (type 1) reacts when a drag ends. It broadcasts
						// the bar's progress, which is on the same 0 to 100 scale that
						// MyProgressBroadCastReceiver writes, and shows the pause icon, which this
						// screen uses to mean playing.
						switch (RuntimeVariable.currentDevice.getType()) {
						case 1:
							Intent intent = new Intent(
									"com.welmemex.msmedia.seekBar");
							intent.putExtra("seekBarPosition",
									seekBar.getProgress());
							sendBroadcast(intent);
							playButton
									.setImageResource(R.drawable.playcontrol_pause);
							break;
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		// Type "0" is the first load: on success it selects a stream and starts playback, and on
		// failure it closes the screen. Type "1" is used by onResume after a login and only
		// refreshes the favorite and vote state.
		GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
		getPlayInfoAsyncTask.execute(new String[] { getInfoURL, "0" });
		// Each receiver registered from here down is unregistered in onDestroy; adding one here
		// needs a matching unregisterReceiver there.
		progressBroadCastReceiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter(
				"com.welmemex.msmedia.progress");
		registerReceiver(progressBroadCastReceiver, filter);
		completionListner = new MyCompletionListner();
		IntentFilter filter1 = new IntentFilter(
				"com.welmemex.msmedia.finish");
		registerReceiver(completionListner, filter1);
		preparedBroadCastReceiver = new MyPreparedBroadCastReceiver();
		IntentFilter filter2 = new IntentFilter(
				"com.welmemex.msmedia.prepared");
		registerReceiver(preparedBroadCastReceiver, filter2);
		errorBroadCastReceiver = new MyErrorBroadCastReceiver();// 异常广播
		IntentFilter filter3 = new IntentFilter("com.welmemex.msmedia.error");
		registerReceiver(errorBroadCastReceiver, filter3);
		// 点播评论刷新广播
		flasBroadCastReceiver = new FlashBroadCastReceiver();
		IntentFilter filter4 = new IntentFilter("com.welmemex.msmedia.flashComment");
		registerReceiver(flasBroadCastReceiver, filter4);

		preImg.setOnClickListener(this);
		// Prev/next are tappable only in playlist mode with more than one item and not at the
		// matching end. For example, with 3 items at position 2, prev is clickable and next is
		// not. currentPosition was already set in initView.
		preImg.setClickable(MsmediaApplication.isSpecialCurrent && playListSize > 1 && currentPosition != 0);
		nextImg.setOnClickListener(this);
		nextImg.setClickable(MsmediaApplication.isSpecialCurrent && playListSize > 1 && currentPosition != playListSize - 1);

		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created on the main thread, so messages posted to it from the download thread are
		// handled on the UI thread.
		myHandler = new MyHandler();
		// 音量控制弹窗初始化
		volumeControllerView = getLayoutInflater().inflate(
				R.layout.volume_controller_popup_window, null);
		volumebar = (VerticalSeekBar) volumeControllerView
				.findViewById(R.id.volumebar);
		volumeOnSeekBarChangeListener = new VolumeOnSeekBarChangeListener();
		volumebar.setOnSeekBarChangeListener(volumeOnSeekBarChangeListener);
		// 初始化wifi列表
		wifiListView = getLayoutInflater().inflate(R.layout.wifi_pop_window,
				null);
		deviceAdapter = RuntimeVariable.deviceAdapter;
		// The device button is shown only when the shared device adapter lists more than one
		// entry.
		if (deviceAdapter.getCount() > 1) {
			imgWifiMusicBox.setVisibility(View.VISIBLE);
		}
		lstWifiList = (ListView) wifiListView.findViewById(R.id.lstWifiList);
		lstWifiList.setAdapter(deviceAdapter);
		lstWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is coloured red and the previously tapped row goes back to white,
				// so only one row is highlighted.
				if (lastSelectedDevice != null) {
					lastSelectedDevice.setTextColor(r.getColor(R.color.white));
				}
				TextView textView = (TextView) view;
				textView.setTextColor(r.getColor(R.color.red));
				lastSelectedDevice = textView;
				DeviceDisplay selectedDevice = deviceAdapter.getItem(position);
				if (!RuntimeVariable.currentDevice.equals(selectedDevice)) {
					// 搜索刷新时currentDevice由新对象赋值，所以不能用==比较
					DeviceDisplay lastDevice = RuntimeVariable.currentDevice;
					playTimeStr = "00:00:00";
					String totalTimeStr = totalTime.getText().toString();
					// Switching to type 1 from type 2 stops the remote device, and only if that
					// succeeds does it restart local playback of LIVE_PLAY_URL. For type 2 the
					// local player is paused first; if the remote play call fails, local playback
					// resumes with a seek broadcast and currentDevice stays the old device.
					switch (selectedDevice.getType()) {
					case 1:
						if (lastDevice.getType() == 2) {
							boolean wifiPlayResult = ((LPlayDeviceConnection) RuntimeVariable.currentDevice
									.getDevice().connection).stop();
							if (wifiPlayResult) {
								imgWifiMusicBox
										.setImageResource(R.drawable.button_wifi_top_selector);
								Intent intent = new Intent();
								intent.setClass(NovelPlayActivity.this,
										MediaPlayService.class);
								intent.putExtra("play", "playing");
								intent.putExtra("url",
										RuntimeVariable.LIVE_PLAY_URL);
								startService(intent);
							}
						}
						// For type 1 the selection is committed even when the remote stop failed
						// or the previous device was already local.
						RuntimeVariable.currentDevice = selectedDevice;
						break;
					case 2:
						Intent intent = new Intent();
						if (lastDevice.getType() == 1) {
							intent.setClass(NovelPlayActivity.this,
									MediaPlayService.class);
							intent.putExtra("play", "pause");
							intent.putExtra("url",
									RuntimeVariable.LIVE_PLAY_URL);
							startService(intent);
						}
						boolean wifiPlayResult = false;
						if (selectedDevice != null) {
							wifiPlayResult = ((LPlayDeviceConnection) selectedDevice
									.getDevice().connection)
									.play(RuntimeVariable.LIVE_PLAY_URL);
						}
						// A successful remote start marks play_status 1 and switches the icon to
						// the on-air image; only this branch makes the new device current.
						if (wifiPlayResult) {
							RuntimeVariable.play_status = 1;
							imgWifiMusicBox
									.setImageResource(R.drawable.wifi_top_onair);
							RuntimeVariable.currentDevice = selectedDevice;
						} else {
							intent.setClass(NovelPlayActivity.this,
									MediaPlayService.class);
							intent.putExtra("play", "playing");
							intent.putExtra("url",
									RuntimeVariable.LIVE_PLAY_URL);
							startService(intent);
							Intent intent5 = new Intent(
									"com.welmemex.msmedia.seekBar");
							intent5.putExtra("seekBarPosition",
									formatWifiSeekbarProgress(playTimeStr,
											totalTimeStr));
							sendBroadcast(intent5);
							imgWifiMusicBox
									.setImageResource(R.drawable.button_wifi_top_selector);
						}
						break;
					}
				}
			}
		});

		btnWifiList = (Button) wifiListView.findViewById(R.id.btnWifiList);
		btnWifiList.setOnClickListener(this);

		/** 获取自定制布局资源 */
		playControlView = new PlayControlView();
		// mInflater comes from initView, which is one reason initView has to run first.
		playImgLly = mInflater.inflate(R.layout.play_control_info, null, false);
		playContentLly = mInflater.inflate(R.layout.play_content_list, null,
				false);
		playImg = (ImageView) playImgLly.findViewById(R.id.img_subject);
		playContentList = (ListView) playContentLly
				.findViewById(R.id.list_subject_content);
		noCommentlly = (LinearLayout) playContentLly
				.findViewById(R.id.no_comment_lly);
		// The activity is the gesture listener. Both pages forward raw touches to the detector and
		// are made long-clickable so that they consume the down event and keep receiving the
		// scroll and fling sequence.
		gestureDetector = new GestureDetector(this);
		playImgLly.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		playImgLly.setLongClickable(true);
		playContentList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		noCommentlly.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		noCommentlly.setLongClickable(true);
		playContentList.setLongClickable(true);
		// Child 0 is the cover image page and child 1 the comment page, matching infoPage values 0
		// and 1.
		vFliper.addView(playImgLly);
		vFliper.addView(playContentLly);
		loadPicture();
		// The first comment page is requested with type "0", so a successful result does not clear
		// the comment input box.
		GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
		getCommentlistAsyncTask.execute(new String[] { "0",
				String.valueOf(commentLoadIndex) });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// After a successful login started from changePlay, the switch is retried with the
		// tempPosition saved by gotoPlay.
		case MsmediaApplication.LOGIN:
			if (resultCode == MsmediaApplication.LOGIN_SUCCESS) {
				changePlay(tempPosition);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// isToLogin is set when a login screen is opened from a comment, favorite or download
		// action; the refresh runs only if the user came back logged in (uid no longer "-1").
		if (isToLogin) {
			if (!"-1".equals(MsmediaApplication.uid)) {
				GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
				getPlayInfoAsyncTask.execute(new String[] { getInfoURL, "1" });
				isToLogin = false;
			}
		}
		// A uid of "-1" means not logged in. In that case the icon always shows as not favorited
		// and voting is disabled, whatever s_favor holds.
		if ("-1".equals(MsmediaApplication.uid)) {
			playfavorImg.setImageResource(R.drawable.like_pressed);
			isVoteAble = false;
		} else {
			Log.i(TAG, "onresume:" + s_favor);
			// "0" shows like_pressed and sets favorState false; any other value shows like_unpress
			// and sets favorState true. The same mapping is repeated in both play-info tasks.
			if ("0".equals(s_favor)) {
				playfavorImg.setImageResource(R.drawable.like_pressed);
				favorState = false;
			} else {
				playfavorImg.setImageResource(R.drawable.like_unpress);
				favorState = true;
			}
		}
		Log.i(TAG, "onresume-isPlaying:" + MsmediaApplication.isPlaying);
		if (!MsmediaApplication.isPlaying) {
			playButton.setImageResource(R.drawable.playcontrol_play);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back closes the volume popup first, then the device popup, and only then finishes the
		// activity on the first (non-repeated) press.
		case KeyEvent.KEYCODE_BACK:
			if (volumControllerWindow != null && volumControllerWindow.isShowing()) {
				volumControllerWindow.dismiss();
				volumControllerWindow = null;
				return result;
			}
			if (wifiMusicBoxPopupWindow != null && wifiMusicBoxPopupWindow.isShowing()) {
				wifiMusicBoxPopupWindow.dismiss();
				wifiMusicBoxPopupWindow = null;
				return result;
			}
			if (event.getRepeatCount() == 0) {
				finish();
				return false;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// While playing with the volume popup open (tag 1), the key is consumed before super
			// is called, and the bar is set to the current phone volume percentage.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& RuntimeVariable.play_status == 1) {
				int tagInt = Integer.parseInt(String
						.valueOf(imgVolumeController.getTag()));
				switch (tagInt) {
				case 1:
					volumebar.setProgress(getPhoneVolume());
					return result;
				}
			}
			break;
		default:
			break;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Looks up the stored position for segmentID. On a remote device (type 2) it plays without
	 * asking. Otherwise a non-cancelable dialog forces a choice, and both buttons end in playnew.
	 */
	protected void showIsContinueDialog() {
		int position = playstateDatabase.fetchDataByURL(segmentID);
		Log.i(TAG, "position:" + position + ",segmentID:" + segmentID);
		if (position > 0) {
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				playnew(urlCurrent);
				break;
			default:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("检测到您上次播放过该文件，是否断点播放？");
				builder.setTitle("断点播放");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								playnew(urlCurrent);
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Choosing No overwrites the stored position with "0", so the next
								// lookup finds no resume point.
								playstateDatabase.saveData(segmentID, "0");
								playnew(urlCurrent);
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				break;
			}
		} else {
			// When nothing above 0 is stored, the entry is written as "0" before playback.
			playstateDatabase.saveData(segmentID, "0");
			playnew(urlCurrent);
		}
	}

	public void playnew(String url) {
		Log.i(TAG, "urlCurrent:" + urlCurrent);
		// The service is started only for the local device type 1. For other types only the shared
		// state below is updated. The intent carries the field urlCurrent, and every caller in
		// this class passes that same field.
		switch (RuntimeVariable.currentDevice.getType()) {
		case 1:
			Intent intent = new Intent(this, MediaPlayService.class);
			intent.putExtra("play", "play");
			intent.putExtra("url", urlCurrent);
			startService(intent);
			RuntimeVariable.CurrentLiveProgramID = segmentID;
			RuntimeVariable.LivePastProgramID = RuntimeVariable.CurrentLiveProgramID;
			RuntimeVariable.LivePastChannelID = RuntimeVariable.CurrentLiveChannelID;
			break;
		default:
			break;
		}
		// Tag "1" means playing; onClick reads this tag to decide whether the next tap pauses or
		// resumes.
		playButton.setTag("1");
		MsmediaApplication.novel_currentUrl = urlCurrent;
		MsmediaApplication.isPlaying = true;
		MsmediaApplication.currentSpecialId = currentPosition;
		RuntimeVariable.CurrentLiveProgramName = novelname;
	}

	/**
	 * Only clears the comment input box; both comment-sending paths call it after a successful
	 * send.
	 */
	private void showDialog() {
		textEtxt.setText("");
	}

	/**
	 * Runs a multipart POST with "con" and "token" synchronously on the calling thread. When a
	 * response body comes back it is logged and textEtxt is cleared, which touches a view.
	 */
	public void uploadFileClient(String s) {
		String url = MsmediaApplication.URL + "/comment/add/" + segmentID;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();
		try {
			StringBody content1 = new StringBody(s);
			StringBody part1 = new StringBody(MsmediaApplication.getToken());
			reqEntity.addPart("con", content1);
			reqEntity.addPart("token", part1);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "exception", e);
		}
		httpPost.setEntity(reqEntity);
		HttpResponse response;
		try {
			response = httpclient.execute(httpPost);
			Log.i(TAG,
					"statusCode is " + response.getStatusLine().getStatusCode());
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				Log.i(TAG, "返回长度: " + resEntity.getContentLength());
				Log.i(TAG, "返回类型: " + resEntity.getContentType());
				InputStream in = resEntity.getContent();
				Log.i(TAG, "in is " + in);
				Log.i(TAG, StreamStringUtil.InputStream2String(in));
				showDialog();
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "exception", e);
		} catch (IOException e) {
			Log.e(TAG, "exception", e);
		}
	}

	/**
	 * Looks up the views and sets the prev/next state for playlist mode. For example, with a
	 * one-item list at position 0 the first two branches need more than one item, so the third
	 * branch disables both buttons.
	 */
	private void initView() {

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		Realative12 = (RelativeLayout) findViewById(R.id.Realative12);

		backimg = (ImageView) findViewById(R.id.backimg);
		progressBar = (SeekBar) findViewById(R.id.novel_progressBar);
		progressBar.setThumb(MsmediaApplication.context.getResources()
				.getDrawable(R.drawable.novellisten_seekbar_thumb));
		progressBar.setThumbOffset(1);
		totalTime = (TextView) findViewById(R.id.totaltime);
		playButton = (ImageView) findViewById(R.id.novel_play_pause);
		// The play button is tagged as playing only when playback is already active; otherwise the
		// tag is left unset.
		if (RuntimeVariable.play_status == 1) {
			playButton.setTag("1");
		}
		bottombarll = (RelativeLayout) findViewById(R.id.bottombarll);
		preImg = (ImageView) findViewById(R.id.preImg);
		selectionsTxt = (TextView) findViewById(R.id.selections_txt);
		selectionsTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NovelPlayActivity.this,
						SelectionsActivity.class);
				intent.putExtra("playType", currentPlayType);
				intent.putExtra("channelID", channelID);
				intent.putExtra("programName", MsmediaApplication.programName);
				startActivity(intent);
			}
		});
		nextImg = (ImageView) findViewById(R.id.nextImg);
		vFliper = (ViewFlipper) findViewById(R.id.vf_play_control);

		if (!MsmediaApplication.isSpecialCurrent) {
			preImg.setImageResource(R.drawable.playcontorl_before_unpress);
			preImg.setClickable(false);
			nextImg.setImageResource(R.drawable.playcontrol_next_unpress);
			nextImg.setClickable(false);
		} else {
			// In playlist mode the position is restored from the shared currentSpecialId, which
			// playnew keeps up to date.
			currentPosition = MsmediaApplication.currentSpecialId;
			if (currentPosition == 0 && playListSize > 1) {
				preImg.setImageResource(R.drawable.playcontorl_before_unpress);
				preImg.setClickable(false);
			} else if (currentPosition == playListSize - 1 && playListSize > 1) {
				nextImg.setImageResource(R.drawable.playcontrol_next_unpress);
				nextImg.setClickable(false);
			} else if (playListSize < 2) {
				preImg.setImageResource(R.drawable.playcontorl_before_unpress);
				preImg.setClickable(false);
				nextImg.setImageResource(R.drawable.playcontrol_next_unpress);
				nextImg.setClickable(false);
			}
		}

		imgVolumeController = (ImageView) findViewById(R.id.imgVolumeController);

		nameTxt = (AlwaysMarqueeTextView) findViewById(R.id.nameTxt);
		nameTxt.setText(MsmediaApplication.novelName);
		programNameTxt = (TextView) findViewById(R.id.programNameTxt);
		programNameTxt.setText(MsmediaApplication.programName);

		textEtxt = (EditText) findViewById(R.id.textEtxt);
		playfavorImg = (ImageView) findViewById(R.id.playfavorImg);
		mLrcRead = new LrcReadBean();
		pressiontxt = (ImageView) findViewById(R.id.pressiontxt);
		sendbtn = (Button) findViewById(R.id.sendbtn);
		imgWifiMusicBox = (ImageView) findViewById(R.id.imgTopWifiMusicBox);

		rlIntroAdapter = new RLIntroAdapter(this, introList);
		// 翻页图标
		img_right = (ImageView) findViewById(R.id.img_right);
		img_left = (ImageView) findViewById(R.id.img_left);
		novel_lly = (LinearLayout) findViewById(R.id.novel_lly);

	}

	/**
	 * Returns the lyric line for the current time. For example, with times [0, 5000, 9000] and
	 * CurrentTime 6000 it returns 1, and at 10000 the last-line check returns 2. A time exactly
	 * equal to a line's start matches no branch, so the previous index is kept. When CurrentTime
	 * is not below CountTime (both 0 before playback), the old index is returned.
	 */
	public int Index() {
		if (MediaPlayService.mediaPlayer != null
				&& MediaPlayService.mediaPlayer.isPlaying()) {
			// 通过service获取当前播放的时间
			CurrentTime = MediaPlayService.mediaPlayer.getCurrentPosition();
			// 通过service获取要播放音频的总时间
			CountTime = MediaPlayService.mediaPlayer.getDuration();
		}
		if (CurrentTime < CountTime) {
			// 歌词集合通过循环遍历取出
			for (int i = 0; i < LyricList.size(); i++) {
				// 为什么加这个判断，为了防止 数组越界，-1是因为最后一句歌词需要单独判断
				if (i < LyricList.size() - 1) {
					// 当所唱时间小于歌词开始的时间，那么显示第一句歌词
					if (CurrentTime < LyricList.get(i).getLyricTime()
							&& i == 0) {
						index = i;
					}
					// 时间在歌词第i句到第i+1句之间，就显示第i句
					if (CurrentTime > LyricList.get(i).getLyricTime()
							&& CurrentTime < LyricList.get(i + 1).getLyricTime()) {
						index = i;
					}
				}
				// 处理最后一句
				if (i == LyricList.size() - 1
						&& CurrentTime > LyricList.get(i).getLyricTime()) {
					index = i;
				}
			}
		}
		return index;
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	/**
	 * currentPosition is the index of the playing item in MsmediaApplication.favorBeans.
	 * tempPosition is the requested index, copied into currentPosition only when
	 * ChangePlayInfoAsyncTask gets a valid URL.
	 */
	private int currentPosition;
	private int tempPosition;

	/**
	 * Priced items need a confirmation showing the price before changePlay. Callers pass
	 * currentPosition plus or minus one and depend on the prev/next clickable state to keep the
	 * index inside favorBeans.
	 */
	private void gotoPlay(final int position) {
		FavorBean favorBean = MsmediaApplication.favorBeans.get(position);
		tempPosition = position;
		if (favorBean.isPriceAble()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.show_fee_price,
					null);
			dialog.setView(view);
			dialog.setTitle("扣费提醒");
			TextView txtFee = (TextView) view.findViewById(R.id.show_fee_txt);
			txtFee.setText("即将播放的咨询需要扣除" + favorBean.getS_price() + "金币");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changePlay(position);
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		} else {
			changePlay(position);
		}
	}

	private void changePlay(int position) {
		FavorBean favorBean = MsmediaApplication.favorBeans.get(position);
		// A guest may not switch to a priced item. The login result comes back in
		// onActivityResult, which retries with tempPosition.
		if ("-1".equals(MsmediaApplication.uid) && favorBean.isPriceAble()) {
			RomoteFileLoader.showMsg(getApplicationContext(), "请您先登录!");
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, MsmediaApplication.LOGIN);
		} else {
			novelname = favorBean.getS_name();
			segmentID = favorBean.getSegmentID();
			// The shared segment ID is updated before the info task runs, because load() reads
			// MsmediaApplication.segmentID and not the local field.
			MsmediaApplication.segmentID = segmentID;
			MsmediaApplication.novelName = novelname;
			nameTxt.setText(novelname);
			// pastSegmentID still names the outgoing segment here, because ChangePlayInfoAsyncTask
			// only advances it after a successful load, so the paused position is stored under the
			// right key.
			if (isSaveProgress) {
				switch (RuntimeVariable.currentDevice.getType()) {
				case 2:
					break;
				default:
					if (MediaPlayService.mediaPlayer.isPlaying()) {
						MediaPlayService.mediaPlayer.pause();  
					}
					Log.i(TAG, "保存上个音频的进度："
							+ MediaPlayService.mediaPlayer.getCurrentPosition());
					playstateDatabase.saveData(MsmediaApplication.pastSegmentID,
							String.valueOf(MediaPlayService.mediaPlayer
									.getCurrentPosition()));
					break;
				}
			}
			playTimeStr = "00:00:00";
			totalTime.setText("00:00:00");
			isChange = true;
			// Button state for the new position. For example, with 3 items: 0 disables prev and
			// enables next, 2 disables next and enables prev, and 1 enables both.
			if (position == 0) {
				preImg.setImageResource(R.drawable.playcontorl_before_unpress);
				preImg.setClickable(false);
				if (playListSize > 1) {
					nextImg.setImageResource(R.drawable.playcontrol_next_unpress);
					nextImg.setClickable(true);
				}

			} else if (position == playListSize - 1) {
				nextImg.setImageResource(R.drawable.playcontrol_next_unpress);
				nextImg.setClickable(false);
				if (playListSize > 1) {
					preImg.setImageResource(R.drawable.playcontorl_before_press);
					preImg.setClickable(true);
				}
			} else {
				nextImg.setImageResource(R.drawable.playcontrol_next_press);
				nextImg.setClickable(true);
				preImg.setImageResource(R.drawable.playcontorl_before_press);
				preImg.setClickable(true);
			}
			ChangePlayInfoAsyncTask changePlayInfoAsyncTask = new ChangePlayInfoAsyncTask();
			changePlayInfoAsyncTask.execute(new String[] { getInfoURL });
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch is wrapped in one try, so any exception from a tap is only logged and the
		// screen stays open.
		try {
			switch (v.getId()) {
			case R.id.advertisementimg:
				Log.i(TAG, "currentAdvIndex:" + currentAdvIndex);
				AdvBean advBean = advBeans.get(currentAdvIndex);
				String url = advBean.getUrl();
				String from_typeString = advBean.getFrom_type();
				if (url != null && !"".equals(url)) {
					// An ad with from_type "1" opens its URL with ACTION_VIEW; other ad types
					// append the url to the segment info URL and load that.
					if ("1".equals(from_typeString)) {// 此广告是文章转过来的
						Uri u = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, u);
						startActivity(it);
					} else {
						GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
						getPlayInfoAsyncTask
								.execute(new String[] { getInfoURL + url });
					}
				}
				break;
			case R.id.imgTopWifiMusicBox:
				showWifiListWindow();
				break;
			case R.id.preImg:
				gotoPlay(currentPosition - 1);
				// Message 801 makes flashHandler draw programIcon again and save it; if the icon
				// is still null, the image is cleared.
				Message msg = new Message();
				msg.what = 801;
				flashHandler.sendMessage(msg);
				break;

			case R.id.novel_play_pause:
				int tagInt = Integer.parseInt(String.valueOf(playButton.getTag()));
				int deviceType = RuntimeVariable.currentDevice.getType();
				// Tag 0 (paused) sends "playing" and tag 1 (playing) sends "pause". The service
				// and play_status are touched only for device type 1, but the tag flips for every
				// device.
				switch (tagInt) {
				case 0:// 暂停
					switch (deviceType) {
					case 1:
						Intent intent = new Intent(this, MediaPlayService.class);
						playButton.setImageResource(R.drawable.playcontrol_pause);
						Log.i(TAG, "playurl:" + urlCurrent);
						intent.putExtra("play", "playing");
						intent.putExtra("url", urlCurrent);
						startService(intent);
						RuntimeVariable.play_status = 1;
						break;
					default:
						break;
					}
					playButton.setTag("1");
					break;
				case 1:// 播放
					switch (deviceType) {
					case 1:
						Intent intent = new Intent(this, MediaPlayService.class);
						playButton.setImageResource(R.drawable.playcontrol_play);
						Log.i(TAG, "playurl:" + urlCurrent);
						intent.putExtra("play", "pause");
						intent.putExtra("url", urlCurrent);
						startService(intent);
						RuntimeVariable.play_status = 0;
						break;
					default:
						break;
					}
					playButton.setTag("0");
					break;
				}
				break;
			case R.id.nextImg:
				gotoPlay(currentPosition + 1);
				Message msg1 = new Message();
				msg1.what = 801;
				flashHandler.sendMessage(msg1);
				break;
			case R.id.imgVolumeController:
				showVolumeControllerWindow();
				imgVolumeController
						.setImageResource(R.drawable.volum_symbol_checked);
				// Tag 1 marks the volume popup as open; onKeyDown reads it, and the popup's
				// dismiss listener sets it back to 0.
				imgVolumeController.setTag(1);
				break;
			case R.id.introImg:
				if (1 != currentTag) {
					currentTag = 1;
					// 让评论布局消失
					bottombarll.setVisibility(View.GONE);
				}
				break;
			case R.id.InteractiveImg:
				if (2 != currentTag) {
					currentTag = 2;
					if (RuntimeVariable.ondemandCommentable) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.BELOW, R.id.topbarll);
						int height = GetParams.getViewHeight(bottombarll);
						params.bottomMargin = height;
						bottombarll.setVisibility(View.VISIBLE);
					} else {
						bottombarll.setVisibility(View.GONE);
					}

					// The comment list is fetched only when no page has been loaded yet.
					if (commentLoadIndex == 0) {
						GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
						getCommentlistAsyncTask.execute(new String[] { "0",
								String.valueOf(commentLoadIndex) });
					}
				}
				break;
			case R.id.pressiontxt:
				createExpressionDialog();
				break;
			case R.id.sendbtn:
				if ("-1".equals(MsmediaApplication.uid)) {
					isToLogin = true;
					RomoteFileLoader.showMsg(this, "请登录后发评论");
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else {
					// An empty comment is rejected before any request is made.
					if ("".equals(textEtxt.getText().toString())) {
						RomoteFileLoader.showMsg(this, "评论内容不能为空");
					} else {
						SendCommentAsyncTask sendCommentAsyncTask = new SendCommentAsyncTask();
						sendCommentAsyncTask
								.execute(new String[] { sendCommentURL });
					}
				}
				break;
			case R.id.playfavorImg:
				// Favorites are handled only when playback is not on a remote device. The progress
				// dialog opened here is closed by the add or delete task.
				if (RuntimeVariable.currentDevice.getType() != 2) {
					if ("-1".equals(MsmediaApplication.uid)) {
						isToLogin = true;
						RomoteFileLoader.showMsg(this, "请先登录！");
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("fromwhere", 1);
						startActivity(intent);
					} else {
						showDiagLog("请稍候...");
						if (!favorState) {
							String favorURL = MsmediaApplication.URL
									+ "/favor/add/" + segmentID;
							AddFavorAsyncTask task = new AddFavorAsyncTask();
							task.execute(new String[] { favorURL });
						} else {
							String favorURL = MsmediaApplication.URL
									+ "/favor/dele/" + segmentID;
							DelFavorAsyncTask task = new DelFavorAsyncTask();
							task.execute(new String[] { favorURL });
						}
					}
				}
				break;
			case R.id.btnWifiList:
				Intent i = new Intent(this, WifiMusicBoxListActivity.class);
				startActivity(i);
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "ONCLICK", e);
		}
	}

	public void showSelectedHLStreamDialog() {
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.novel_playset_pupowin, null, true);
		final PopupWindow streamPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		streamPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg));
		RelativeLayout high_stream_rtl = (RelativeLayout) menuView
				.findViewById(R.id.high_stream_rtl);
		RelativeLayout low_stream_rtl = (RelativeLayout) menuView
				.findViewById(R.id.low_stream_rtl);
		TextView view1 = (TextView) menuView
				.findViewById(R.id.high_stream_size);
		TextView view2 = (TextView) menuView.findViewById(R.id.low_stream_size);
		ImageView high_stream_img = (ImageView) menuView
				.findViewById(R.id.high_stream_img);
		ImageView low_stream_img = (ImageView) menuView
				.findViewById(R.id.low_stream_img);
		// The high-quality row is hidden when the record has no high stream or its URL is empty or
		// the text "null"; otherwise the check mark follows currentStreamType, with 8 meaning GONE
		// and 0 meaning VISIBLE.
		if ("0".equals(s_high) || "".equals(highStreamURL)
				|| "null".equals(highStreamURL) || highStreamURL == null) {
			high_stream_rtl.setVisibility(8);
			low_stream_img.setVisibility(0);
		} else {
			high_stream_rtl.setVisibility(0);
			if (currentStreamType == 0) {
				low_stream_img.setVisibility(0);
				high_stream_img.setVisibility(8);
			} else {
				low_stream_img.setVisibility(8);
				high_stream_img.setVisibility(0);
			}

		}
		high_stream_rtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				streamPopupWindow.dismiss();
				// Downloads need a login. On mobile data the user confirms through
				// showNoticeDialog; on Wi-Fi the download starts at once. downstyle is set first
				// in every path so the thread builds the right filename.
				if (MsmediaApplication.uid.equals("-1")) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelPlayActivity.this, "请登录后下载");
					Intent intent = new Intent(NovelPlayActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else if (!NetWorkCondition
						.isWiFiActive(NovelPlayActivity.this)) {
					Log.i("voice", "iswifi:no");
					downstyle = 1;
					showNoticeDialog(highStreamURL);
				} else {
					downstyle = 1;
					startDownload(highStreamURL);
				}
			}
		});
		low_stream_rtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				streamPopupWindow.dismiss();
				if (MsmediaApplication.uid.equals("-1")) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelPlayActivity.this, "请登录后下载");
					Intent intent = new Intent(NovelPlayActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else if (!NetWorkCondition
						.isWiFiActive(NovelPlayActivity.this)) {
					Log.i("voice", "iswifi:no");
					downstyle = 0;
					showNoticeDialog(lowStreamURL);
				} else {
					downstyle = 0;
					startDownload(lowStreamURL);
				}
			}
		});
		streamPopupWindow.showAtLocation(novel_lly, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reads an integer field from a JSON object; for example {"ret":1} with key "ret" gives 1. A
	 * parse error or a missing key gives 0.
	 */
	protected int parseFavorJsondata(String jsondata, String ret) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			result = jsonObject.getInt(ret);
		} catch (JSONException e) {
			Log.e(TAG, "parseFavorJsondata", e);
		}
		return result;
	}

	/**
	 * Returns 1 when the "device" array exists and is non-empty, and 0 in every other case,
	 * including malformed JSON.
	 */
	protected int parseFavorJsondata(String jsondata) {
		int result = 0;
		try {
			JSONObject jsonObj = new JSONObject(jsondata);
			JSONArray jsonArr = jsonObj.getJSONArray("device");
			if (jsonArr != null && jsonArr.length() > 0) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (JSONException e) {
		}
		return result;
	}

	// /start thread download
	private void startDownload(final String strURL) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The thread gets its own Looper so that showSaveDir can build and show an
				// AlertDialog from it.
				Looper.prepare();
				boolean saveDirShown = false;
				String downloadurl = MsmediaApplication.URL
						+ "/segment/download/" + segmentID + "/0";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				BasicNameValuePair token = new BasicNameValuePair("token",
						MsmediaApplication.getToken());
				params.add(new BasicNameValuePair("token", MsmediaApplication
						.getToken()));
				BasicNameValuePair key = new BasicNameValuePair("apiSecretKey",
						MsmediaApplication.apiSecretKey);
				Log.i("len", new String(params.size() + ""));
				HttpPostClient httpPostClient = new HttpPostClient();
				// The download URL response is only logged. The actual file URL sent to
				// DownloadService is strURL, and RuntimeVariable.connectionStates being non-zero
				// counts as no server response.
				String downloadjson = httpPostClient
						.post(downloadurl, token, key);
				Log.i("download", "connectState:"
						+ RuntimeVariable.connectionStates);
				if (RuntimeVariable.connectionStates != 0) {
					myHandler.sendEmptyMessage(0);
				} else {
					Log.i("jsondata--download", downloadjson);
					String filename;
					if (downstyle == 0) {
						filename = novelname + "(标质).mp3";
					} else {
						filename = novelname + "(高质).mp3";
					}
					// 判断当前下载列表中是否已存此资源
					boolean isExist = false;
					boolean isDownloaded = false;// 判断当前是否下载过
					if (MsmediaApplication.downloadlist.size() != 0) {
						for (int k = 0; k < MsmediaApplication.downloadlist
								.size(); k++) {
							HashMap<String, Object> downloaditem = MsmediaApplication.downloadlist
									.get(k);
							if (downloaditem.get("name").toString()
									.equals(filename)) {
								isExist = true;
								break;
							}
						}
					}
					List<SongBean> songBeans = MsmediaApplication.songBeans;
					if (songBeans.size() != 0) {
						for (int k = 0; k < songBeans.size(); k++) {
							SongBean downloadeditem = songBeans.get(k);
							if (downloadeditem.getName().equals(filename)) {
								isDownloaded = true;
								break;
							}
						}
					}
					if (isExist) {
						myHandler.sendEmptyMessage(1);
					} else if (isDownloaded) {
						myHandler.sendEmptyMessage(2);
					} else
						// 下载列表为空，直接开始下载
					if (MsmediaApplication.downloadlist.size() == 0) {

						showSaveDir();
						saveDirShown = true;
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", filename);
						item.put("sname", "");
						item.put("progress", 0);
						item.put("strurl", strURL);
						item.put("downstate", 1);
						item.put("uid", MsmediaApplication.uid);
						item.put("version", MsmediaApplication.version);
						MsmediaApplication.downloadlist.add(item);
						Intent sintent = new Intent();
						sintent.setClass(NovelPlayActivity.this,
                                DownloadService.class);
						// 给service摆渡信息
						sintent.putExtra("MSG", MsmediaApplication.STARTDOWNLOAD_MSG);
						sintent.putExtra("strurl", strURL);
						sintent.putExtra("isFirst", 1);
						startService(sintent);
						MsmediaApplication.isSendbroadcast = 0;
					} else {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", filename);
						item.put("sname", "");
						item.put("progress", 0);
						item.put("strurl", strURL);
						item.put("downstate", 0);
						item.put("uid", MsmediaApplication.uid);
						item.put("version", MsmediaApplication.version);
						MsmediaApplication.downloadlist.add(item);
						myHandler.sendEmptyMessage(3);
					}
				}
				// If no dialog was shown, the Looper is quit before loop() so that loop() returns
				// at once and the thread ends. If the dialog was shown, loop() keeps the dialog
				// working until its dismiss listener quits the Looper.
				if (!saveDirShown) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		});
		thread.start();
	}

	// 当前wifi为假时用来提醒下载
	private void showNoticeDialog(final String strURL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("下载提示");
		builder.setMessage("现在不是Wifi环境，下载需耗大量流量，确定下载吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Log.i("download", "确定");
				dialog.dismiss();
				// Confirming starts a helper thread whose only job is to call startDownload, which
				// starts its own Looper thread; the helper quits its own Looper straight away.
				new Thread() {
					public void run() {
						Looper.prepare();
						startDownload(strURL);
						Looper.myLooper().quit();
						Looper.loop();
					}

				}.start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Log.i("download", "取消");
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	private void showSaveDir() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("文件保存路径");
		builder.setMessage("/sdcard/LinkerData/download");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Uses the Looper of the thread that shows the dialog, which is the download thread, and
		// quits it on dismiss so that thread's Looper.loop() can finish.
		final Looper looper = Looper.myLooper();
		AlertDialog saveDirDialog = builder.create();
		saveDirDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (looper != null) {
					looper.quit();
				}
			}
		});
		saveDirDialog.show();

	}

	// myhandler
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "服务器没有响应");
				break;
			case 1:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "已在下载列表中");

				break;
			case 2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "已经下载过,请到已下载列表查看");

				break;
			case 3:
				RomoteFileLoader.showMsg(NovelPlayActivity.this,
						"已加入下载列表，等待下载");
				break;

			case 4:
				// A new adapter over cList is bound after every comment fetch, whatever its
				// result, so commentLoadIndex also advances after each fetch.
				commentAdapter = new CommentAdapter(NovelPlayActivity.this,
						cList, playContentList);
				playContentList.setAdapter(commentAdapter);
				commentAdapter.notifyDataSetChanged();
				commentLoadIndex++;
				break;

			case 5:
				Log.i(TAG, "currentIndex:" + currentAdvIndex);
				AdvBean advBean = advBeans.get(currentAdvIndex);
				String picurl = advBean.getPic_upload_url();
				Log.i(TAG, "picurl:" + picurl);
				RomoteFileLoader.returnBitMap2(picurl);
				break;

			case 7:
				// Example: RelTime "00:01:30" with TrackDuration "00:03:00" sets the bar to 50.
				String timeStr = wifiStatusMap.get("RelTime");
				String totalStr = wifiStatusMap.get("TrackDuration");
				if (CollectionUtil.isNotEmptyString(timeStr)
						&& CollectionUtil.isNotEmptyString(totalStr)) {
					playTimeStr = timeStr;
					totalTime.setText(totalStr);
					progressBar
							.setProgress(formatWifiSeekbarProgress(timeStr,
									totalStr));
				}
				break;
			}

		}

	};

	public void unbind() {
		if (isConnected) {
			unbindService(conn);
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			isConnected = false;
		}

		// Marks the download service as bound so unbind() knows to release it.
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.MBinder binder = (DownloadService.MBinder) service;
			binder.getService();
			isConnected = true;
		}
	};

	/**
	 * On ret 1, turns each entry of "con" into a CommentBean: type "1" is text with style 0, "2" a
	 * picture with style 1, "3" music with style 2, and anything else text with style -1. Page 0
	 * replaces cList and later pages append. Any other ret returns early and leaves
	 * RuntimeVariable.commentBeans as it was. A JSON error still copies the partial cList into
	 * commentBeans.
	 */
	private int parseJson(String jsonDate) {
		int result = 0;
		try {
			JSONObject jsonObject1 = new JSONObject(jsonDate);
			result = jsonObject1.getInt("ret");
			if (result == 1) {
				JSONArray rlcommentjArray = jsonObject1.getJSONArray("con");
				MsmediaApplication.pastProgramID = MsmediaApplication.getidPlayID;
				if (commentLoadIndex == 0) {
					cList.clear();
				}
				for (int i = 0; i < rlcommentjArray.length(); i++) {
					JSONObject rlcommentoObject = (JSONObject) rlcommentjArray.get(i);
					CommentBean itemBean = new CommentBean();
					itemBean.setR_id(rlcommentoObject.getString("r_id"));
					itemBean.setR_uid(rlcommentoObject.getString("r_uid"));
					String type = rlcommentoObject.getString("type");
					if (type.equals("1")) {
						itemBean.setR_con(rlcommentoObject.getString("r_con"));
						itemBean.setCommentstyle(0);
					} else if (type.equals("2")) {
						itemBean.setPic_url(rlcommentoObject.getString("pic_url"));
						itemBean.setCommentstyle(1);
					} else if (type.equals("3")) {
						itemBean.setMusic_url(rlcommentoObject
								.getString("music_url"));
						itemBean.setCommentstyle(2);
					} else {
						itemBean.setR_con(rlcommentoObject.getString("r_con"));
						itemBean.setCommentstyle(-1);
					}
					itemBean.setSegmentID(rlcommentoObject
							.getString("segmentID"));
					itemBean.setItemID(rlcommentoObject.getString("itemID"));
					itemBean.setR_name(rlcommentoObject.getString("r_name"));
					itemBean.setR_headpic(rlcommentoObject.getString("r_headpic"));
					itemBean.setR_time(rlcommentoObject.getString("r_time"));
					cList.add(itemBean);
				}
			} else {
				return result;
			}
		} catch (JSONException e2) { Log.e(TAG, "exception", e2);
		}
		RuntimeVariable.commentBeans.clear();
		RuntimeVariable.commentBeans.addAll(cList);
		return result;
	}

	/**
	 * Returns the "ret" value of a comment-send response, or 0 when it cannot be read.
	 */
	private int parseSendJson(String jsonDate) {
		int result = 0;
		try {
			JSONObject jsonObject1 = new JSONObject(jsonDate);
			result = jsonObject1.getInt("ret");
		} catch (JSONException e2) { Log.e(TAG, "exception", e2);
		}
		return result;
	}

	/**
	 * createGridView runs first, so imageIds is filled before a tap reads it.
	 */
	private void createExpressionDialog() {
		builder = new Dialog(this);
		GridView gridView = createGridView();
		builder.setContentView(gridView);
		builder.setTitle("默认表情");
		builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageIds[position % imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(NovelPlayActivity.this,
						bitmap);
				String str;
				// Tags are always six characters for positions 0 to 106: 7 gives "[f007]", 42
				// gives "[f042]" and 105 gives "[f105]". That is why the image span covers
				// characters 0 to 6.
				if (position < 10) {
					str = "[f00" + position + "]";
				} else if (position < 100) {
					str = "[f0" + position + "]";
				} else {
					str = "[f" + position + "]";
				}
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, 6,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textEtxt.append(spannableString);
				builder.dismiss();
			}
		});
	}

	private GridView createGridView() {

		GridView view = new GridView(this);

		// 生成动态数组，加入数据
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Looks up R.drawable fields by name, padding to three digits: 5 gives "f005" and 42 gives
		// "f042". A missing field is logged and its grid cell gets id 0.
		for (int i = 0; i < 107; i++) {
			try {
				// 通过反射取得R.drawable中f000-f106对应的资源ID

				// i<10时资源名为f00X
				if (i < 10) {
					int abc = Integer.parseInt(R.drawable.class
							.getDeclaredField("f00" + i).get(null).toString());
					imageIds[i] = abc;
				}
				// 10<=i<100时资源名为f0XX
				else if (i < 100) {
					int abc = Integer.parseInt(R.drawable.class
							.getDeclaredField("f0" + i).get(null).toString());
					imageIds[i] = abc;
				} else {
					// i>=100时资源名为fXXX
					int abc = Integer.parseInt(R.drawable.class
							.getDeclaredField("f" + i).get(null).toString());
					imageIds[i] = abc;
				}

			} catch (NumberFormatException e) { Log.e(TAG, "exception", e);
			} catch (IllegalArgumentException e) { Log.e(TAG, "exception", e);

			} catch (IllegalAccessException e) { Log.e(TAG, "exception", e);
			} catch (NoSuchFieldException e) { Log.e(TAG, "exception", e);
			} catch (SecurityException e) { Log.e(TAG, "exception", e);
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}

		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell,// 展示单个表情的layout
				new String[] { "image" }, new int[] { R.id.image });
		// 每行6个表情
		view.setAdapter(simpleAdapter);
		// Six expressions per row with 1-pixel gaps on a light grey background.
		view.setNumColumns(6);
		view.setBackgroundColor(Color.rgb(214, 211, 214));
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(1);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * Converts milliseconds to HH:MM:SS. For example, 3725000 gives hour 1, minute 2 and second 5,
	 * so "01:02:05". Each part is zero-padded to two digits, and hours of 100 or more print with
	 * more digits.
	 */
	private String time2str(long time) {
		long hour = time / 1000 / 3600;
		long minute = (time - hour * 60 * 60 * 1000) / 1000 / 60;
		long second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (second >= 60) {
			second = second % 60;
			minute = minute + (second / 60);
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour = hour + (minute / 60);
		}
		String sh, sm, ss;
		if (hour < 10) {
			sh = "0" + String.valueOf(hour);
		} else {
			sh = String.valueOf(hour);
		}

		if (minute < 10) {
			sm = "0" + String.valueOf(minute);
		} else {
			sm = String.valueOf(minute);
		}

		if (second < 10) {
			ss = "0" + String.valueOf(second);
		} else {
			ss = String.valueOf(second);
		}
		return sh + ":" + sm + ":" + ss;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDiagLog();
		// Each of the five receivers registered in onCreate is released here; calling
		// unregisterReceiver on one that was never registered would throw.
		unregisterReceiver(completionListner);
		unregisterReceiver(progressBroadCastReceiver);
		unregisterReceiver(preparedBroadCastReceiver);
		unregisterReceiver(errorBroadCastReceiver);
		unregisterReceiver(flasBroadCastReceiver);
		if (app != null) {
			app.activities.remove(this);
		}
	}

	private void showVolumeControllerWindow() {
		// A new PopupWindow is created on each open around the same inflated view, so the bar
		// keeps its listener.
		volumControllerWindow = new PopupWindow(volumeControllerView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		volumControllerWindow
				.setTouchInterceptor(new View.OnTouchListener() {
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

							// A touch-down on or outside the view's screen bounds dismisses the
							// popup and resets the icon. Returning false lets the touch go on to
							// normal handling.
							if (x <= layX
									|| x >= layX
											+ volumeControllerView.getWidth()
									|| y <= layY
									|| y >= layY
											+ volumeControllerView.getHeight()) {
								volumControllerWindow.dismiss();
								imgVolumeController
										.setImageResource(R.drawable.volum_symbol);
								imgVolumeController.setTag(0);
							}
							break;
						}
						return false;
					}
				});
		volumControllerWindow.setOutsideTouchable(true);
		// The background drawable, together with outside-touchable and focusable, lets the popup
		// receive touches outside itself and the back key.
		volumControllerWindow.setBackgroundDrawable(new BitmapDrawable());
		volumControllerWindow.setFocusable(true);
		volumControllerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imgVolumeController.setImageResource(R.drawable.volum_symbol);
				imgVolumeController.setTag(0);
			}
		});
		volumControllerWindow.showAsDropDown(imgVolumeController, 30, 5);
		volumControllerWindow.update();
		// The bar starts at the current volume of whichever device is active.
		int volume = getVolume();
		volumebar.setProgress(volume);
	}

	private void showDiagLog(String s) {
		// Synchronized with dismissDiagLog because background tasks also call dismissDiagLog. Any
		// open dialog is closed first so only one is shown, and it cannot be cancelled by the
		// user.
		synchronized (this) {
			dismissDiagLog();
			progressDialog = ProgressDialog
					.show(NovelPlayActivity.this, null, s, true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private class VolumeOnSeekBarChangeListener implements
			VerticalSeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar vBar) {
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar vBar) {
		}

		@Override
		public void onProgressChanged(VerticalSeekBar vBar, int progress,
				boolean fromUser) {
			// A remote device gets the raw bar value. For the phone the value is scaled to the
			// music stream's range: with a bar max of 100 and a stream max of 15, progress 60
			// gives 9. FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent.
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				LPlayDeviceConnection connection = (LPlayDeviceConnection) RuntimeVariable.currentDevice
						.getDevice().connection;
				connection.setVolume(progress);
				break;
			default:
				float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int i = (int) (progress * (maxVolume / (float) vBar.getMax()));
				am.setStreamVolume(AudioManager.STREAM_MUSIC, i,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				break;
			}
		}
	}

	private class AddFavorAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... strurl) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair key = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(token);
			String jsondata = new HttpPostClient().post(strurl[0], token, key);
			int result;
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
			} else {
				Log.i("favor", "connectstate: "
						+ RuntimeVariable.connectionStates);
				if (jsondata == null) {
					result = 2;
				} else {
					dismissDiagLog();
					Log.i("favor", jsondata);
					if (parseFavorJsondata(jsondata, "ret") == 1) {
						result = 1;
					} else {
						result = -1;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "已经收藏过");
				break;
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "网络请求失败");
				break;
			case 1:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "收藏成功");
				playfavorImg.setImageResource(R.drawable.like_unpress);
				favorState = true;
				break;
			}
		}
	}

	private class ChangePlayInfoAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		/**
		 * load() sets MsmediaApplication.favorBean, so all values are read from there. This path
		 * always plays the low stream.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:// 获取成功
				s_high = MsmediaApplication.favorBean.getS_high();
				s_introtype = MsmediaApplication.favorBean.getS_lrc();
				s_intro = MsmediaApplication.favorBean.getS_intro();
				s_vote = MsmediaApplication.favorBean.getS_vote();
				s_favor = MsmediaApplication.favorBean.getS_favor();
				Log.i(TAG, "s_intro    ===============" + s_intro);
				// A lyric file is downloaded only when s_lrc is "1". Its local name is the part of
				// s_intro after the last "/", so ".../x/a.lrc" gives "a.lrc".
				if ("1".equals(s_introtype) && !"null".equals(s_introtype)) {
					lrc_name = s_intro.substring(s_intro.lastIndexOf("/") + 1);
					LrcHttpDownloader local_lrcDownloader = new LrcHttpDownloader();
					local_lrcDownloader.downFile(s_intro, "LinkerData/Cach/mp3/",
							lrc_name);
				}
				lowStreamURL = MsmediaApplication.favorBean.getS_addr();
				if ("0".equals(s_high)) {
					highStreamURL = "http://203.0.113.10/uploads/news/audios/201301101320297908.mp3";
				} else {
					highStreamURL = MsmediaApplication.favorBean.getS_h_addr();
				}
				urlCurrent = lowStreamURL;
				Log.i(TAG, "urlCurrent:" + urlCurrent);
				if (urlCurrent.contains("http://") && !urlCurrent.equals("null")) {// url是否有效
					MsmediaApplication.playingName = novelname;
					MsmediaApplication.currentPlay = 1;
					playButton.setImageResource(R.drawable.playcontrol_pause);
					// pastSegmentID and currentPosition are updated before showIsContinueDialog,
					// so the next switch stores positions under this segment and the prev/next
					// bounds follow the new item.
					MsmediaApplication.pastSegmentID = MsmediaApplication.segmentID;
					currentPosition = tempPosition;
					showIsContinueDialog();
					if ("-1".equals(MsmediaApplication.uid)) {
						playfavorImg.setImageResource(R.drawable.like_pressed);
					} else {
						if ("0".equals(s_favor)) {
							playfavorImg.setImageResource(R.drawable.like_pressed);
							favorState = false;
						} else {
							playfavorImg.setImageResource(R.drawable.like_unpress);
							favorState = true;
						}
					}
					if (MsmediaApplication.isLogined()) {
						try {
							Integer iVote = Integer.parseInt(s_vote);
							switch (iVote) {
							case 0:
								isVoteAble = true;
								break;
							default:
								isVoteAble = false;
								break;
							}
						} catch (Exception ex) {
							isVoteAble = false;
						}
					}

					long play_time = System.currentTimeMillis();
					String uid = MsmediaApplication.uid;
					String pciUrl = MsmediaApplication.favorBean.getS_pic();
					// The play-history row stores the picture's file name after the last "/"
					// together with the current time in milliseconds.
					String s_pic = pciUrl.substring(pciUrl.lastIndexOf("/") + 1);
					PlayListBean playListBean = new PlayListBean(uid,
							MsmediaApplication.favorBean.getSegmentID(),
							MsmediaApplication.favorBean.getS_name(),
							s_pic, play_time);
					playstateDatabase.updatePlayList(playListBean);

					// The comment list restarts at page 0 with type "1", so a successful fetch
					// also clears the input box.
					commentLoadIndex = 0;
					GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
					getCommentlistAsyncTask.execute(new String[] { "1",
							String.valueOf(commentLoadIndex) });
					introLoadIndex = 0;
				} else {
					// Any failure releases the shared MediaPlayer, sets it to null and closes the
					// screen.
					RomoteFileLoader.showMsg(NovelPlayActivity.this, "网络错误，无法播放该资讯！");
					MsmediaApplication.playingName = "";
					if (MediaPlayService.mediaPlayer != null) {
						MediaPlayService.mediaPlayer.reset();
						MediaPlayService.mediaPlayer.release();
						MediaPlayService.mediaPlayer = null;
					}
					finish();
				}
				break;
			case -1:// 获取失败
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "未找到该资讯，无法播放");
				MsmediaApplication.playingName = "";
				if (MediaPlayService.mediaPlayer != null) {
					MediaPlayService.mediaPlayer.reset();
					MediaPlayService.mediaPlayer.release();
					MediaPlayService.mediaPlayer = null;
				}
				finish();
				break;
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "未找到该资讯，无法播放");
				MsmediaApplication.playingName = "";
				if (MediaPlayService.mediaPlayer != null) {
					MediaPlayService.mediaPlayer.reset();
					MediaPlayService.mediaPlayer.release();
					MediaPlayService.mediaPlayer = null;
				}
				finish();
				break;
			case -2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "余额不足，无法播放");
				MsmediaApplication.playingName = "";
				if (MediaPlayService.mediaPlayer != null) {
					MediaPlayService.mediaPlayer.reset();
					MediaPlayService.mediaPlayer.release();
					MediaPlayService.mediaPlayer = null;
				}
				finish();
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("切换中...");
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			int result = load(strURL[0]);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	private class DelFavorAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		/**
		 * Same result codes as AddFavorAsyncTask. On success it also sets
		 * RuntimeVariable.favorRefresh so other screens know the favorite list changed.
		 */
		@Override
		protected Integer doInBackground(String... strurl) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair key = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(token);
			String jsondata = new HttpPostClient().post(strurl[0], token, key);
			int result;
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
			} else {
				Log.i("favor", "connectstate: "
						+ RuntimeVariable.connectionStates);
				if (jsondata == null) {
					result = 2;
				} else {
					dismissDiagLog();
					Log.i("favor", jsondata);
					if (parseFavorJsondata(jsondata, "ret") == 1) {
						result = 1;
					} else {
						result = -1;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "您没有收藏过这个资讯");
				break;
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "网络请求失败");
				break;
			case 1:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "取消收藏成功");
				playfavorImg.setImageResource(R.drawable.like_pressed);
				RuntimeVariable.favorRefresh = true;
				favorState = false;
				break;
			}
		}
	}

	private class GetCommentlistAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		private String type;
		private String commentJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * params[0] is the type ("1" clears the input box on success) and params[1] is the page
		 * number. REPLAY segments use the replay comment URL plus a "jmid" of channelID; other
		 * types use /comment/list/.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			type = params[0];
			String index = params[1];
			int result = -1;
			RuntimeVariable.CurrentPlayType playType = RuntimeVariable.currentPlayType;
			BasicNameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair key = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			String url_list;
			switch (playType) {
			case REPLAY:
				BasicNameValuePair param = new BasicNameValuePair("jmid",
						channelID);
				url_list = RuntimeVariable.GET_REPLAY_COMMENTS_URL + segmentID
						+ "/" + index;
				jsonData = new HttpPostClient().post(url_list, token, param,
						key);
				break;
			default:
				url_list = MsmediaApplication.URL + "/comment/list/" + segmentID
						+ "/" + index;
				jsonData = new HttpPostClient().post(url_list, token, key);
				break;
			}
			// -1 means connectionStates is non-zero, 0 means no body, and 1 means a body arrived.
			// onPostExecute turns 1 into 2 when parseJson does not report ret 1.
			if (RuntimeVariable.connectionStates != 0) {
				result = -1;
			} else {
				if (jsonData == null) {
					result = 0;
				} else {
					result = 1;
					if (jsonData != null) {
						Log.i("json-comment", jsonData);
						commentJson = jsonData;
						if (result == 1) {
							result = 1;
						} else {
							result = 2;
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Closes any progress dialog whatever the outcome, including the buffering dialog from
			// onCreate.
			dismissDiagLog();
			if (result == 1 && parseJson(commentJson) != 1) {
				result = 2;
			}
			switch (result) {
			case 1:
				if ("1".equals(type)) {
					showDialog();
				}
				Log.i(TAG, "len:" + cList.size());
				break;
			case -1:
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "获取评论列表失败！");
				break;
			}
			myHandler.sendEmptyMessage(4);
			isRefreshing = false;
		}
	}

	private void loadLiveIntros() {
		LiveIntroAsnysAsyncTask task = new LiveIntroAsnysAsyncTask();
		task.execute(new String[] {});
	}

	/**
	 * Reads the intro list: for ret 1, each item's "con" is itself a JSON string whose "MTit" and
	 * "Link" become title and html_url. Page 0 clears introList first. A null body or a parse
	 * error gives 0.
	 */
	private int parsePushInfoJsondata(String jsondata) {
		int result = 0;
		if (jsondata != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				result = jsonObject.getInt("ret");
				if (result == 1) {
					if (introLoadIndex == 0) {
						introList.clear();
					}
					JSONArray jsonObject2 = jsonObject.getJSONArray("con");
					if (jsonObject2.length() != 0) {
						for (int i = 0; i < jsonObject2.length(); i++) {
							JSONObject getvotedataJSONObject = (JSONObject) jsonObject2
									.get(i);
							String type = getvotedataJSONObject.getString("type");
							String id = getvotedataJSONObject.getString("id");
							String sid = getvotedataJSONObject.getString("sid");
							String contentString = getvotedataJSONObject
									.getString("con");
							JSONObject getinfoCon = new JSONObject(contentString);
							String title = getinfoCon.getString("MTit");// 获取节目名
							String link = getinfoCon.getString("Link");
							HashMap<String, String> itemHashMap = new HashMap<String, String>();
							itemHashMap.put("id", id);
							itemHashMap.put("title", title);
							itemHashMap.put("html_url", link);
							introList.add(itemHashMap);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "json parse error", e);
				result = 0;
			}
		}
		return result;
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private class LiveIntroAsnysAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			showDiagLog("加载中...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Requests the intro page for introLoadIndex with "jmid" set to channelID; only a
			// parse result of 1 refreshes the adapter and moves to the next page.
			String url = RuntimeVariable.GET_REPLAY_INFO_URL + segmentID + "/"
					+ introLoadIndex;
			Map<String, String> p = new HashMap<String, String>();
			p.put("jmid", channelID);
			String jsondata = httpService.getReplayIntros(url, p);
			int pushresult = parsePushInfoJsondata(jsondata);
			return pushresult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissDiagLog();
			switch (result) {
			case 1:
				rlIntroAdapter.notifyDataSetChanged();
				introLoadIndex++;
				break;
			}
			super.onPostExecute(result);
			isRefreshing = false;
		}
	}

	private class GetPlayInfoAsyncTask extends
			AsyncTask<String, Integer, Integer> {
           /**
            * "0" means the first full load and "1" means a refresh after login. It is set in
            * doInBackground and read in onPostExecute.
            */
           private String type ;
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A refresh closes the dialog at once; a first load leaves the buffering dialog for
			// the playback path.
			if("1".equals(type)){
			  dismissDiagLog();
			
			}
			FavorBean favorBean;
			switch (result) {
			case 1:// 获取成功
				favorBean = MsmediaApplication.favorBean;
				s_vote = favorBean.getS_vote();
				s_high = favorBean.getS_high();
				s_favor = favorBean.getS_favor();
				s_introtype = favorBean.getS_lrc();
				s_intro = favorBean.getS_intro();
				if ("-1".equals(MsmediaApplication.uid)) {
					playfavorImg.setImageResource(R.drawable.like_pressed);
				} else {
					if ("0".equals(s_favor)) {
						playfavorImg.setImageResource(R.drawable.like_pressed);
						favorState = false;
					} else {
						playfavorImg.setImageResource(R.drawable.like_unpress);
						favorState = true;
					}
				}
				// Voting is allowed only for a logged-in user whose s_vote parses to 0; any parse
				// failure disables it.
				if (MsmediaApplication.isLogined()) {
					try {
						Integer iVote = Integer.parseInt(s_vote);
						switch (iVote) {
						case 0:
							isVoteAble = true;
							break;
						default:
							isVoteAble = false;
							break;
						}
					} catch (Exception ex) {
						isVoteAble = false;
					}
				}
				// Only the first load picks a stream and starts playback; a refresh stops after
				// updating the favorite and vote state.
				if ("0".equals(type)) {
					if ("1".equals(s_introtype) && !"null".equals(s_introtype)) {
						String s1 = s_intro;
						lrc_name = s_intro.substring(s_intro.lastIndexOf("/") + 1);
						LrcHttpDownloader local_lrcDownloader = new LrcHttpDownloader();
						local_lrcDownloader.downFile(s_intro,
								Environment.getExternalStorageDirectory().getPath()
										+ "/LinkerData/Cach/mp3/", lrc_name);
					}
					lowStreamURL = MsmediaApplication.favorBean.getS_addr();
					if ("0".equals(s_high)) {
						highStreamURL = "";
					} else {
						highStreamURL = MsmediaApplication.favorBean.getS_h_addr();
					}
					Log.i(TAG, "高低码流：" + config.getVoice() + ",s_high:"
							+ s_high + ",url:" + highStreamURL);
					// The high stream is used only when the voice setting is on, s_high is "1" and
					// the high URL is non-empty. For example, with the setting off the low stream
					// plays even when a high URL exists.
					if (config.getVoice() && "1".equals(s_high) && CollectionUtil.isNotEmptyString(highStreamURL)) {
						urlCurrent = highStreamURL;
					} else {
						urlCurrent = lowStreamURL;
					}
					switch (currentPlayType) {
					case 1:
						RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.ON_DEMAND;
						break;
					case 3:
						RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.LOCAL;
						break;
					case 4:
						RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.REPLAY;
						break;
					}
					Log.i(TAG, "urlCurrent:" + urlCurrent);
					if (urlCurrent.contains("http://") && CollectionUtil.isNotEmptyString(urlCurrent)){// url是否有效
						MsmediaApplication.playingName = novelname;
						MsmediaApplication.currentPlay = 1;
						playButton.setImageResource(R.drawable.playcontrol_pause);
						// With no player, the new segment becomes pastSegmentID and the resume
						// check runs. With a player on a different segment, the old position is
						// saved under the old pastSegmentID first, and only then is the key
						// advanced. The same segment either resumes through playnew or sends
						// "replaying" when it is already playing.
						if (MediaPlayService.mediaPlayer == null) {
							MsmediaApplication.pastSegmentID = MsmediaApplication.segmentID;
							showIsContinueDialog();
						} else {
							if (!(MsmediaApplication.segmentID
									.equals(MsmediaApplication.pastSegmentID))) {
								Log.i(TAG, "保存上个音频的进度："
										+ MediaPlayService.mediaPlayer
												.getCurrentPosition());
								playstateDatabase.saveData(
										MsmediaApplication.pastSegmentID,
										String.valueOf(MediaPlayService.mediaPlayer
												.getCurrentPosition()));
								MsmediaApplication.pastSegmentID = MsmediaApplication.segmentID;
								showIsContinueDialog();
							} else {
								if (!MediaPlayService.mediaPlayer.isPlaying()) {
									if (!(MsmediaApplication.segmentID
											.equals(MsmediaApplication.pastSegmentID))) {
										showIsContinueDialog();
									} else {
										playnew(urlCurrent);
										dismissDiagLog();
									}
								} else {
									dismissDiagLog();
									Intent intent = new Intent(NovelPlayActivity.this,
											MediaPlayService.class);
									intent.putExtra("play", "replaying");
									intent.putExtra("url", urlCurrent);
									startService(intent);
								}
							}
						}

					} else {
						RomoteFileLoader.showMsg(NovelPlayActivity.this, "网络错误，无法播放该资讯！");
						MsmediaApplication.playingName = "";
						dismissDiagLog();
						if (MediaPlayService.mediaPlayer != null) {
							MediaPlayService.mediaPlayer.reset();
							MediaPlayService.mediaPlayer.release();
							MediaPlayService.mediaPlayer = null;
						}
						finish();
					}
				}
				break;
			case -1:// 获取失败
			case 0:
			case 2:
				// A failed refresh (type "1") is ignored so the screen stays open; only a failed
				// first load releases the player and finishes.
				if("0".equals(type)){
					RomoteFileLoader.showMsg(NovelPlayActivity.this, "未找到该资讯，无法播放");
					MsmediaApplication.playingName = "";
					dismissDiagLog();
					if (MediaPlayService.mediaPlayer != null) {
						MediaPlayService.mediaPlayer.reset();
						MediaPlayService.mediaPlayer.release();
						MediaPlayService.mediaPlayer = null;
					}
					finish();
				}
				break;
			case -2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "余额不足，无法播放");
				MsmediaApplication.playingName = "";
				MsmediaApplication.currentPlay = 0;
				dismissDiagLog();
				if (MediaPlayService.mediaPlayer != null) {
					MediaPlayService.mediaPlayer.reset();
					MediaPlayService.mediaPlayer.release();
					MediaPlayService.mediaPlayer = null;
				}
				finish();
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if("1".equals(type)){
				showDiagLog("正在刷新...");
			}
			
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			type = strURL[1];
			int result = load(strURL[0]);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * POSTs to url plus segmentID with token, phone, segment name, consume type and API key, and
	 * parses the body with Gson. An empty response gives null.
	 */
	private OnDemandBean loadFromService(String url) {
		OnDemandBean odb = null;
		String requestURL = url + MsmediaApplication.segmentID;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair token = new BasicNameValuePair("token",
				MsmediaApplication.getToken());
		BasicNameValuePair uname = new BasicNameValuePair("uname",
				MsmediaApplication.getPhone());
		BasicNameValuePair sname = new BasicNameValuePair("sname", novelname);
		BasicNameValuePair type = new BasicNameValuePair("type",
				MsmediaApplication.consumeType);
		BasicNameValuePair key = new BasicNameValuePair("apiSecretKey",
				MsmediaApplication.apiSecretKey);
		params.add(token);
		jsonData = new HttpPostClient().post(requestURL, token, uname, sname,
				type, key);
		if (CollectionUtil.isNotEmptyString(jsonData)) {
			odb = gson.fromJson(jsonData, new TypeToken<OnDemandBean>() {
			}.getType());
		}
		return odb;
	}

	/**
	 * Schedules a single run with no delay on a Timer thread, which fetches the record again and
	 * stores it without blocking the caller.
	 */
	private void startTimerTask(final String url) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				OnDemandBean odb = loadFromService(url);
				saveToDb(odb);
			}
		}, 0);
	}

	private void saveToDb(OnDemandBean odb) {
		if (odb != null) {
			dbOperator.insertOrUpdateOndemandBean(odb);
		}
	}

	/**
	 * Cache first. On a miss the record is fetched synchronously and stored. On a hit the cached
	 * copy is used now and a background refresh updates the database for next time. Returns 1 with
	 * favorBean set, or -1 when no record was found. It runs inside doInBackground.
	 */
	private int load(String url) {
		odb = dbOperator.getOndemandBean(MsmediaApplication.segmentID);
		if (odb == null) {
			odb = loadFromService(url);
			saveToDb(odb);
		} else {
			startTimerTask(url);
		}
		int i;
		if (odb == null) {
			i = -1;
		} else {
			MsmediaApplication.favorBean = odb.getCon();
			i = 1;
		}
		return i;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Copies the comments into the shared list sorted newest first by "yyyy-MM-dd HH:mm:ss"
		// r_time. When a1 is earlier than a2 the comparator returns 1, so a2 goes first; an
		// unparsable time returns -1.
		RuntimeVariable.commentBeans.clear();
		RuntimeVariable.commentBeans.addAll(cList);
		Collections.sort(RuntimeVariable.commentBeans,
				new Comparator<CommentBean>() {
					@Override
					public int compare(CommentBean a1, CommentBean a2) {
						int result = -1;
						try {
							SimpleDateFormat f = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date dt1 = f.parse(a1.getR_time());
							Date dt2 = f.parse(a2.getR_time());
							if (dt1.before(dt2)) {
								result = 1;
							} else if (dt1.after(dt2)) {
								result = -1;
							} else {
								result = 0;
							}
						} catch (Exception e) {
							result = -1;
						}
						return result;
					}
				});
		int vol = getVolume();
		// Opens the play-control dialog with the online flag, the current volume, a type of 2 and
		// the segment ID.
		playControlView.createDialog(this, isOnLine,vol,
				2, segmentID);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A horizontal move of more than 70 pixels flips pages. For example, from x 300 to x 200
		// is a leftward move of 100, which goes back from page 1 to page 0. The comment list or
		// the empty placeholder is shown depending on whether cList has entries.
		if (e1.getX() - e2.getX() > 70) {
			if (infoPage == 1) {
				Animation an = AnimationUtils.loadAnimation(this,
						R.anim.play_push_right_in);
				Animation an1 = AnimationUtils.loadAnimation(this,
						R.anim.play_push_left_out);
				vFliper.setInAnimation(an);
				vFliper.setOutAnimation(an1);
				vFliper.showPrevious();
				img_left.setImageResource(R.drawable.page_choose);
				img_right.setImageResource(R.drawable.page_unchoose);
				if (cList.size() > 0) {
					playContentList.setVisibility(View.VISIBLE);
					noCommentlly.setVisibility(View.GONE);
				} else {
					playContentList.setVisibility(View.GONE);
					noCommentlly.setVisibility(View.VISIBLE);
				}
				infoPage = 0;
				return true;
			} else {
				return false;
			}
		} else if (e2.getX() - e1.getX() > 70) {
			if (infoPage == 0) {
				Animation an = AnimationUtils.loadAnimation(this,
						R.anim.play_push_left_in);
				Animation an1 = AnimationUtils.loadAnimation(this,
						R.anim.play_push_right_out);
				vFliper.setInAnimation(an);
				vFliper.setOutAnimation(an1);
				vFliper.showNext();
				if (cList.size() > 0) {
					playContentList.setVisibility(View.VISIBLE);
					noCommentlly.setVisibility(View.GONE);
				} else {
					playContentList.setVisibility(View.GONE);
					noCommentlly.setVisibility(View.VISIBLE);

				}
				img_left.setImageResource(R.drawable.page_unchoose);
				img_right.setImageResource(R.drawable.page_choose);
				infoPage = 1;
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Mirrors onScroll. Because onScroll has usually already flipped infoPage during the drag,
		// the fling at the end finds the page already changed and returns false.
		if (e1.getX() - e2.getX() > 70) {
			if (infoPage == 1) {
				Animation an = AnimationUtils.loadAnimation(this,
						R.anim.play_push_right_in);
				Animation an1 = AnimationUtils.loadAnimation(this,
						R.anim.play_push_left_out);
				vFliper.setInAnimation(an);
				vFliper.setOutAnimation(an1);
				vFliper.showPrevious();
				if (cList.size() > 0) {
					playContentList.setVisibility(View.VISIBLE);
					noCommentlly.setVisibility(View.GONE);
				} else {
					playContentList.setVisibility(View.GONE);
					noCommentlly.setVisibility(View.VISIBLE);
				}
				img_left.setImageResource(R.drawable.page_choose);
				img_right.setImageResource(R.drawable.page_unchoose);
				infoPage = 0;
				return true;
			} else {
				return false;
			}
		} else if (e2.getX() - e1.getX() > 70) {
			if (infoPage == 0) {
				Animation an = AnimationUtils.loadAnimation(this,
						R.anim.play_push_left_in);
				Animation an1 = AnimationUtils.loadAnimation(this,
						R.anim.play_push_right_out);
				vFliper.setInAnimation(an);
				vFliper.setOutAnimation(an1);
				vFliper.showNext();
				if (cList.size() > 0) {
					playContentList.setVisibility(View.VISIBLE);
					noCommentlly.setVisibility(View.GONE);
				} else {
					playContentList.setVisibility(View.GONE);
					noCommentlly.setVisibility(View.VISIBLE);
				}
				img_left.setImageResource(R.drawable.page_unchoose);
				img_right.setImageResource(R.drawable.page_choose);
				infoPage = 1;
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private int getPhoneVolume() {
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Phone music volume as a percentage; for example, stream volume 9 of 15 gives 60.
		int volume = (int) (am.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100);
		return volume;
	}

	private class SendCommentAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.i(TAG, "result:" + result);
			switch (result) {
			case 1:
				commentLoadIndex = 0;
				GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
				getCommentlistAsyncTask.execute(new String[] { "1",
						String.valueOf(commentLoadIndex) });
				break;
			case 0:
				dismissDiagLog();
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "服务器没有响应！");
				break;
			case 2:
				dismissDiagLog();
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "发送失败！");
				break;
			case -1:
				dismissDiagLog();
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "网络错误，请稍后再发！");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("请稍候...");

		}

		/**
		 * Appends segmentID to the send URL and posts the text through postPic with an empty
		 * "afile" part plus "con", "token" and the API key.
		 */
		@Override
		protected Integer doInBackground(String... strings) {
			int result = -1;
			String sendcommenturl = strings[0] + segmentID;
			Log.i(TAG, "sendcommenturl:" + sendcommenturl);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			BasicNameValuePair content = new BasicNameValuePair("con",
					textEtxt.getText().toString());
			BasicNameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			params1.add(content);
			params1.add(token);
			jsonData = new HttpPostClient().postPic(sendcommenturl, "afile",
					"", "con", textEtxt.getText().toString(), "token",
					MsmediaApplication.getToken(), "apiSecretKey",
					MsmediaApplication.apiSecretKey);
			Log.i(TAG, "con:" + textEtxt.getText().toString());

			// Returns -1 when connectionStates is non-zero, 0 for no body, 1 when ret is 1 and 2
			// otherwise. On 1 the list reloads from page 0, and that fetch closes the dialog and
			// clears the box.
			if (RuntimeVariable.connectionStates != 0) {
				result = -1;
			} else {

				if (jsonData == null) {
					result = 0;
				} else {
					result = 1;
					if (jsonData != null) {
						Log.i("json-send-comment", jsonData);
						result = parseSendJson(jsonData);
						if (result == 1) {
							result = 1;
						} else {
							result = 2;
						}
					}
				}
			}
			return result;
		}
	}

	private class VoteAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		private String type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("请稍候...");
		}

		@Override
		protected Integer doInBackground(String... strurl) {
			// strurl[1] is both the type and the last path segment of the vote URL. A successful
			// vote blocks further voting; a rejected one (-1) shows no message.
			type = strurl[1];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair token = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair segment = new BasicNameValuePair("segmentID",
					segmentID);
			BasicNameValuePair key = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(token);
			Log.i(TAG, "url:" + strurl[0] + "/" + strurl[1] + ",segmentID:"
					+ segmentID);
			String jsondata = new HttpPostClient().post(strurl[0] + "/"
					+ strurl[1], token, segment, key);
			int result;
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
			} else {
				Log.i(TAG, "vote-connectstate: "
						+ RuntimeVariable.connectionStates);
				if (jsondata == null) {
					result = 2;
				} else {
					dismissDiagLog();
					Log.i(TAG, "vote-json" + jsondata);
					if (parseFavorJsondata(jsondata, "ret") == 1) {
						result = 1;
					} else {
						result = -1;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelPlayActivity.this, "操作失败");
				break;
			case 1:
				isVoteAble = false;
				break;
			}
		}
	}

	private void loadPicture() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The logo is fetched off the main thread. The bitmap is only handed to the UI
				// through message 801, and only when it is not null.
				programIcon = RomoteFileLoader
						.returnBitMap(RuntimeVariable.currentProgramLogo);
				if (programIcon != null) {
					Message msg = new Message();
					msg.what = 801;
					flashHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	// 居中显示设备列表弹窗，宽为屏幕60%，高为屏幕28%
	private void showWifiListWindow() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1080 by 1920 screen gives a 648 by 537 popup, because integer division
		// truncates 537.6.
		int pwith = screenWidth * 60 / 100;
		int pheight = screenHeight * 28 / 100;
		wifiMusicBoxPopupWindow = new PopupWindow(wifiListView, pwith, pheight);
		wifiMusicBoxPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		wifiMusicBoxPopupWindow.setOutsideTouchable(true);
		wifiMusicBoxPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		wifiMusicBoxPopupWindow.setFocusable(true);
		wifiMusicBoxPopupWindow.setTouchable(true);
		wifiMusicBoxPopupWindow
				.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							int x = (int) event.getRawX();
							int y = (int) event.getRawY();

							int[] location = new int[2];
							wifiListView.getLocationOnScreen(location);
							int layX = location[0];
							int layY = location[1];

							// Same outside-touch rule as the volume popup: a touch-down on or
							// beyond the list view's edges closes it.
							if (x <= layX
									|| x >= layX + wifiListView.getWidth()
									|| y <= layY
									|| y >= layY + wifiListView.getHeight()) {
								wifiMusicBoxPopupWindow.dismiss();
							}
							break;
						}
						return false;
					}
				});
		wifiMusicBoxPopupWindow.showAtLocation(novel_lly, Gravity.CENTER, 0, 0);
		wifiMusicBoxPopupWindow.update();
	}

	// Programicon数据更新
	public Handler flashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 801:
				Bitmap bp = programIcon;
				playImg.setImageBitmap(bp);
				try {
					// The displayed logo is also saved under the segment ID; a failure only logs
					// and does not affect the displayed image.
					RomoteFileLoader.savePic(bp,
							RuntimeVariable.currentProgramLogo,
							segmentID);
				} catch (Exception e) {
					Log.e(TAG, "save hoistory picture failed!");
				}
				break;
			}
		}
	};

	private class MyCompletionListner extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When a track ends the UI is reset, and in playlist mode the next item is started
			// unless this was the last one. isSaveProgress is false, so changePlay does not store
			// the finished track's end position.
			isSaveProgress = false;
			playButton.setImageResource(R.drawable.playcontrol_play);
			MsmediaApplication.isPlaying = false;
			progressBar.setProgress(0);
			playTimeStr = "00:00:00";
			isRestart = true;
			MsmediaApplication.currentPlay = 0;
			if (MsmediaApplication.isSpecialCurrent) {
				if (currentPosition < (playListSize - 1)) {
					isSaveProgress = false;
					gotoPlay(currentPosition + 1);
				}
			}
		}
	}

	private class FlashBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the visible comments with the shared list, which onSingleTapUp fills sorted
			// newest first, and refreshes the adapter built by MyHandler case 4.
			cList.clear();
			cList.addAll(RuntimeVariable.commentBeans);
			commentAdapter.notifyDataSetChanged();
		}
	}

	private class MyPreparedBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Playback is ready. The segment is published as the current program, play_status is
			// set to 1, and LIVE_PLAY_URL is set so device switching replays this URL. The switch
			// flags are cleared and the buffering dialog closes.
			Log.i(TAG, "价钱：" + MsmediaApplication.favorBean.getS_price());
			MsmediaApplication.currentChannelID = MsmediaApplication.clickChannelID;
			RuntimeVariable.CurrentLiveChannelID = MsmediaApplication.clickChannelID;
			RuntimeVariable.CurrentLiveProgramID = segmentID;
			RuntimeVariable.CurrentLiveProgramName = novelname;
			RuntimeVariable.play_status = 1;
			RuntimeVariable.LIVE_PLAY_URL = urlCurrent;
			isChange = false;
			isRestart = false;
			isSaveProgress = true;
			dismissDiagLog();
		}
	}

	private class MyErrorBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A playback error releases the shared player, sets the play type to NO_PLAY, clears
			// the current program and channel, and closes the screen.
			RomoteFileLoader.showMsg(NovelPlayActivity.this, "网络错误");
			dismissDiagLog();
			MsmediaApplication.playingName = "";
			if (MediaPlayService.mediaPlayer != null) {
				MediaPlayService.mediaPlayer.reset();
				MediaPlayService.mediaPlayer.release();
				MediaPlayService.mediaPlayer = null;
			}
			RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.NO_PLAY;
			RuntimeVariable.CurrentLiveProgramID = "";
			RuntimeVariable.CurrentLiveProgramName = "";
			MsmediaApplication.currentChannelID = "";
			finish();

		}
	}

	private class MyProgressBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Position and total are in milliseconds. For example, 30000 of 120000 gives 25 on the
			// 0 to 100 bar. While isChange is set the labels stay at zero so the old track's times
			// do not show.
			int position = intent.getIntExtra("position", 0);
			int total = intent.getIntExtra("total", 0);
			int progress = position * 100 / total;
			if (isChange) {
				playTimeStr = "00:00:00";
				totalTime.setText("00:00:00");
			} else {
				playTimeStr = time2str(position);
				totalTime.setText(time2str(total));
			}
			progressBar.setProgress(progress);
			progressBar.invalidate();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so it can be called from any
	 * path without checking.
	 */
	private void dismissDiagLog() {
		synchronized (this) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	private class WifiStatusTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (CollectionUtil.isNotEmptyMap(wifiStatusMap)) {
					wifiStatusMap.clear();
				}
				if (CollectionUtil.isNotEmptyMap(wifiStatusMap)) {
					myHandler.sendEmptyMessage(7);
				}
			} catch (Exception e) {
				Log.e(TAG, "WifiStatusTask.run", e);
			}
		}
	}

	/**
	 * Turns two HH:MM:SS strings into a truncated percentage. For example, "00:01:30" of
	 * "00:03:00" gives 90000 of 180000 ms, which is 50. Both strings need three colon-separated
	 * numeric fields.
	 */
	private int formatWifiSeekbarProgress(String timeStr, String totalTimeStr) {
		String[] timeStrArr = timeStr.split(":");
		String[] totalTimeArr = totalTimeStr.split(":");
		Double current = Double
				.parseDouble(timeStrArr[2]) * 1000;
		current = current
				+ (Double.parseDouble(timeStrArr[1]) * 60 * 1000);
		current = current
				+ (Double.parseDouble(timeStrArr[0]) * 60
				* 60 * 1000);
		Double total = Double
				.parseDouble(totalTimeArr[2]) * 1000;
		total = total
				+ (Double.parseDouble(totalTimeArr[1]) * 60 * 1000);
		total = total
				+ (Double.parseDouble(totalTimeArr[0]) * 60
				* 60 * 1000);
		return (int) (current * 100.0 / total);
	}

	private int getVolume() {
		int volume;
		// A remote device reports its own volume through getPlaybackInfo; for the phone, the music
		// stream is read as a percentage.
		switch (RuntimeVariable.currentDevice.getType()) {
		case 2:
			PlaybackInfo playbackInfo = WifiCommond.getInstance()
					.getPlaybackInfo(RuntimeVariable.currentDevice.getDevice());
			volume = (int) (playbackInfo.volume);
			break;
		default:
			volume = getPhoneVolume();
			break;
		}
		return volume;
	}

}
