/*
 * Drives one audio-segment player screen. It loads the segment's metadata (cached in the local
 * database and refreshed from the server), picks a stream URL, and sends play, pause and seek
 * commands to MediaPlayService through intents, or to a networked speaker when the selected device
 * has type 2. The service reports back through four broadcasts (progress, finish, prepared,
 * error), whose receivers update the labels, the seek bar and the global playback state in
 * MsmediaApplication and RuntimeVariable, and may advance to the next entry of the favor list. The
 * side panels show a lyrics view, a web or list introduction, or a paged comment list, each filled
 * by an AsyncTask and refreshed through pull-to-refresh callbacks. Favoring, voting, commenting
 * and downloading post to URLs built from MsmediaApplication.URL and are guarded by a login check.
 * Many fields are shared between background tasks and the UI thread, so the order in which the
 * tasks finish decides what the screen shows.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.msmedia.LiveInfoWebActivity;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.WifiMusicBoxListActivity;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.bean.OnDemandBean;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.solvitor.msmedia.coreservice.McppDataBaseOperator;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.CommentAdapter;
import com.welmemex.msmedia.adapter.RLIntroAdapter;
import com.welmemex.msmedia.bean.AdvBean;
import com.welmemex.msmedia.bean.CommentBean;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.LrcReadBean;
import com.welmemex.msmedia.bean.LyricContentBean;
import com.welmemex.msmedia.bean.LyricViewBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.download.LrcHttpDownloader;
import com.welmemex.msmedia.downloadversion.ConfigManager;
import com.welmemex.msmedia.pulltorefresh.PullToRefreshView;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
 * The activity is its own click listener for the controls wired in onCreate and initView. It is
 * also the pull-to-refresh listener for both the comment list and the replay-introduction list;
 * currentTag decides which list a refresh applies to.
 */
public class NovelListenActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	// *************************	控件通用控件 ***************************/
	public static boolean isRestart = false;
	protected final String TAG = getClass().getSimpleName();
	private Boolean isConnected = false;

	MsmediaApplication app;
	private Dialog builder;
	private ProgressDialog progressDialog;
	/**
	 * Resource ids of the 107 expression drawables, filled by createGridView through reflection;
	 * an entry whose lookup fails stays 0.
	 */
	private int[] imageIds = new int[107];

	/**
	 * Zero-based page number of the next comment request; 0 means the next result replaces cList
	 * instead of being appended. Only MyHandler message 4 advances it, and every
	 * GetCommentlistAsyncTask sends that message when it finishes.
	 */
	private int commentLoadIndex;
	/**
	 * Page number of the next replay-introduction request. A header refresh or a segment change
	 * resets it to 0, and each successful load advances it by one.
	 */
	private int introLoadIndex;

	/**
	 * Guard set by the pull-to-refresh callbacks and cleared in the tasks' onPostExecute, so a
	 * second pull while a load is running does nothing.
	 */
	private boolean isRefreshing;
	private WebView webview;
	private PullToRefreshView pullvReplayIntros;

	private AlwaysMarqueeTextView nameTxt;
	private EditText textEtxt;
	private Button sendbtn;
	private ImageView backimg;
	private ImageView playButton;
	private ImageView supporttxt;
	private ImageView pressiontxt;
	private ImageView opposetxt;
	private ImageView preImg;
	private ImageView nextImg;
	private ImageView favorImg;
	private ImageView hideImg;
	private ImageView InteractiveImg;
	private ImageView introImg;
	private ImageView imgVolumeController;
	private ImageView imgWifiMusicBox;

	private TextView nlprofiletxt;
	private TextView playTime;
	private TextView totalTime;
	private SeekBar progressBar;

	private View volumeControllerView;
	private PopupWindow volumControllerWindow;
	private VolumeOnSeekBarChangeListener volumeOnSeekBarChangeListener;
	private VerticalSeekBar volumebar;
	private View wifiListView;

	private ListView interactlistview;
	CommentAdapter commentAdapter;
	/**
	 * Backing list of commentAdapter; it is changed only on the UI thread, in
	 * GetCommentlistAsyncTask.onPostExecute.
	 */
	List<CommentBean> cList = new ArrayList<CommentBean>();
	/**
	 * Filled by parseJson on a background thread and copied into the running task right after, so
	 * its value depends on which comment task parsed last.
	 */
	private List<CommentBean> loadedComments;

	private PullToRefreshView interactivertl;
	private ListView lstInfos;
	private RLIntroAdapter rlIntroAdapter;
	private ListView lstWifiList;
	private PopupWindow wifiMusicBoxPopupWindow;
	private Button btnWifiList;

	private RelativeLayout Realative12;
	private RelativeLayout bottombarll;

	private MyCompletionListner completionListner;
	private MyPreparedBroadCastReceiver preparedBroadCastReceiver;
	private MyProgressBroadCastReceiver progressBroadCastReceiver;
	private MyErrorBroadCastReceiver errorBroadCastReceiver;

	protected McppDataBaseOperator dbOperator;
	private HttpClientService httpService;

	private LinearLayout programll;
	private LinearLayout introll;
	/**
	 * Id of the segment shown here. It starts from MsmediaApplication.segmentID and is replaced by
	 * changePlay, and it is part of the comment, favor, vote, download and play-state keys.
	 */
	private String segmentID;
	/**
	 * Index into MsmediaApplication.favorBeans of the entry being played. Previous and next use
	 * it, and ChangePlayInfoAsyncTask copies tempPosition into it only once the new entry has
	 * loaded.
	 */
	private int currentPosition;

	private AudioManager am;

	private String channelID;
	/**
	 * Broadcast sent in onCreate when a live program is still marked as playing.
	 */
	private Intent broadCastIntent;
	private Gson gson;
	ConfigManager config;
	
	// *************************	歌词 ****************************************/
	private LrcReadBean mLrcRead;
	private LyricViewBean mLyricView;
	/**
	 * Lyric lines in time order, as returned by LrcReadBean; Index() walks this list every 100 ms.
	 */
	private List<LyricContentBean> LyricList = new ArrayList<LyricContentBean>();
	/**
	 * Last chosen lyric line. Index() keeps this value when no line matches, so the highlight
	 * stays put between lines.
	 */
	private int index = 0;
	/**
	 * Player position and duration in milliseconds, sampled by Index() only while the player is
	 * playing; the last sample is kept while playback is paused.
	 */
	private int CurrentTime = 0;
	private int CountTime = 0;
	private boolean isHide = false;
	/**
	 * Favor-list position requested by gotoPlay, kept so that a login started by changePlay can
	 * retry the same entry from onActivityResult.
	 */
	private int tempPosition;
	private OnDemandBean odb;

	private Resources r;
	/**
	 * Set when a login screen is opened from a favor, vote or comment action; onResume then reruns
	 * GetPlayInfoAsyncTask in refresh mode once a uid is present.
	 */
	private boolean isToLogin;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main_novellisten);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		
		httpService = app.getHttpService();
		dbOperator = app.getDbOperator();
		r = getResources();
		gson = new Gson();
		config = new ConfigManager(this);
		
		// The caller must set both values in MsmediaApplication before this screen starts;
		// initView also reads novelName.
		segmentID = MsmediaApplication.segmentID;
		novelname = MsmediaApplication.novelName;
		// initView must run before anything below touches a view field; it also selects the
		// introduction tab through onClick.
		initView();
		showDiagLog("正在缓冲...");
		am = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Allows network calls on the UI thread, which uploadFileClient and the speaker play call
		// make.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		broadCastIntent = new Intent("broadcast.originator.ondemandpage");
		// When a live program is playing, its channel ids are cleared and the value 21 is
		// broadcast under play_states on the on-demand page action.
		switch (RuntimeVariable.currentPlayType) {
		case LIVE:
			switch (RuntimeVariable.play_status) {
			case 1:
				RuntimeVariable.CurrentLiveChannelID = "";
				RuntimeVariable.LivePastChannelID = "";
				HashMap<String, Object> contents = new HashMap<String, Object>();
				contents.put("play_states", 21);
				broadCastIntent.putExtra("broadcast_key", contents);
				sendBroadcast(broadCastIntent);
				break;
			}
			break;
		}

		// Opening a different segment than the last one played pauses the shared player and blanks
		// both time labels, so stale progress is not shown before the new stream reports.
		if (!MsmediaApplication.pastSegmentID.equals(MsmediaApplication.segmentID)) {
			if (MediaPlayService.mediaPlayer != null
					&& MediaPlayService.mediaPlayer.isPlaying()) {
				MediaPlayService.mediaPlayer.pause();
				playTime.setText("00:00:00");
				totalTime.setText("00:00:00");
			}
		}

		// The adapter is given cList itself, so later clear and addAll calls followed by
		// notifyDataSetChanged update the list.
		commentAdapter = new CommentAdapter(this, cList, interactlistview);
		interactlistview.setAdapter(commentAdapter);
		playButton.setOnClickListener(this);
		imgVolumeController.setOnClickListener(this);
		hideImg.setOnClickListener(this);
		favorImg.setOnClickListener(this);
		introImg.setOnClickListener(this);
		InteractiveImg.setOnClickListener(this);
		supporttxt.setOnClickListener(this);
		opposetxt.setOnClickListener(this);
		pressiontxt.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		imgWifiMusicBox.setOnClickListener(this);
		
		Intent i = getIntent();
		// When the first load completes, this extra is mapped to RuntimeVariable.currentPlayType:
		// 1 on demand, 3 local, 4 replay; any other value leaves the type unchanged.
		currentPlayType = i.getIntExtra("playType", 0);
		channelID = i.getStringExtra("channelID");
		
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek is sent only for device type 1, as a broadcast carrying the bar's
				// progress, and the button then shows the pause image.
				switch (RuntimeVariable.currentDevice.getType()) {
				case 1:
					Intent intent = new Intent("com.welmemex.msmedia.seekBar");
					intent.putExtra("seekBarPosition", seekBar.getProgress());
					sendBroadcast(intent);
					playButton.setImageResource(R.drawable.button_pause_selector);
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// Type "0" is the first load: it chooses the stream and starts or resumes playback, and
		// the buffering dialog shown above is dismissed on that path.
		GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
		getPlayInfoAsyncTask.execute(getInfoURL,"0");

		// Each receiver registered here is unregistered in onDestroy, so adding a receiver means
		// adding its unregister call there too.
		progressBroadCastReceiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter("com.welmemex.msmedia.progress");
		registerReceiver(progressBroadCastReceiver, filter);

		completionListner = new MyCompletionListner();
		IntentFilter filter1 = new IntentFilter("com.welmemex.msmedia.finish");
		registerReceiver(completionListner, filter1);

		preparedBroadCastReceiver = new MyPreparedBroadCastReceiver();
		IntentFilter filter2 = new IntentFilter("com.welmemex.msmedia.prepared");
		registerReceiver(preparedBroadCastReceiver, filter2);

		errorBroadCastReceiver = new MyErrorBroadCastReceiver();
		IntentFilter filter3 = new IntentFilter("com.welmemex.msmedia.error");
		registerReceiver(errorBroadCastReceiver, filter3);

		preImg.setOnClickListener(this);
		// Previous is enabled only inside a favor list of two or more entries and not on the first
		// entry; for example, with 3 entries at position 0, previous is off and next is on.
		preImg.setClickable(MsmediaApplication.isSpecialCurrent && playListSize > 1 && currentPosition != 0);
		nextImg.setOnClickListener(this);
		nextImg.setClickable(MsmediaApplication.isSpecialCurrent && playListSize > 1 && currentPosition != playListSize - 1);

		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Created after initView; startDownload and GetCommentlistAsyncTask post to this handler.
		myHandler = new MyHandler();

		volumeControllerView = getLayoutInflater().inflate(
				R.layout.volume_controller_popup_window, null);
		volumebar = (VerticalSeekBar) volumeControllerView
				.findViewById(R.id.volumebar);
		volumeOnSeekBarChangeListener = new VolumeOnSeekBarChangeListener();
		volumebar.setOnSeekBarChangeListener(volumeOnSeekBarChangeListener);

		wifiListView = getLayoutInflater().inflate(R.layout.wifi_pop_window,
				null);
		// The device list adapter is shared from RuntimeVariable, and the wifi icon appears only
		// when it holds more than one device.
		deviceAdapter = RuntimeVariable.deviceAdapter;
		if (deviceAdapter.getCount() > 1) {
			imgWifiMusicBox.setVisibility(View.VISIBLE);
		}
		lstWifiList = (ListView) wifiListView.findViewById(R.id.lstWifiList);
		lstWifiList.setAdapter(deviceAdapter);
		lstWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one row stays red: the row tapped before is reset to white before the new
				// one is colored.
				if (lastSelectedDevice != null) {
					lastSelectedDevice.setTextColor(r.getColor(R.color.white));
				}
				TextView textView = (TextView) view;
				textView.setTextColor(r.getColor(R.color.red));
				lastSelectedDevice = textView;

				DeviceDisplay selectedDevice = deviceAdapter.getItem(position);
				// Nothing happens when the tapped device is already current; otherwise
				// currentDevice is switched before playback is moved.
				if (!RuntimeVariable.currentDevice.equals(selectedDevice)) {
					DeviceDisplay lastDevice = RuntimeVariable.currentDevice;
					RuntimeVariable.currentDevice = selectedDevice;

					// The label texts are captured before switching, so a failed speaker hand-off
					// can seek the phone player back to the same percentage.
					String playTimeStr = playTime.getText().toString();
					String totalTimeStr = totalTime.getText().toString();
					switch (selectedDevice.getType()) {
					case 1:
						// Going from a speaker back to the phone stops the speaker, stops status
						// polling and restarts the phone service on LIVE_PLAY_URL.
						if (lastDevice.getType() == 2) {
							((LPlayDeviceConnection) lastDevice.getDevice().connection).stop();
							stopGetWifiStatusTask();
							imgWifiMusicBox
									.setImageResource(R.drawable.button_wifi_top_selector);

							Intent intent = new Intent();
					        intent.setClass(NovelListenActivity.this, MediaPlayService.class);
					        intent.putExtra("play", "playing");
					        intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
					        startService(intent);
						}

						RuntimeVariable.currentDevice = selectedDevice;
						break;
					case 2:
						// Going from the phone to a speaker pauses the phone service first.
						if (lastDevice.getType() == 1) {
							Intent intent = new Intent();
					        intent.setClass(NovelListenActivity.this, MediaPlayService.class);
					        intent.putExtra("play", "pause");
					        intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
					        startService(intent);
						}

						boolean wifiPlayResult = ((LPlayDeviceConnection) selectedDevice
								.getDevice().connection).play(RuntimeVariable.LIVE_PLAY_URL);
						// On success, playback is marked active and status polling starts every
						// second. On failure, the phone service resumes and is sought to the
						// percentage from formatWifiSeekbarProgress; for example, "00:01:30" of
						// "00:05:00" gives 30.
						if (wifiPlayResult) {
							RuntimeVariable.play_status = 1;

							imgWifiMusicBox
									.setImageResource(R.drawable.wifi_top_onair);
							RuntimeVariable.currentDevice = selectedDevice;
							startGetWifiStatusTask();
						} else {
							Intent intent = new Intent();
					        intent.setClass(NovelListenActivity.this, MediaPlayService.class);
					        intent.putExtra("play", "playing");
					        intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
					        startService(intent);
					        
							Intent intent1 = new Intent(
									"com.welmemex.msmedia.seekBar");
							intent1.putExtra("seekBarPosition",
									formatWifiSeekbarProgress(playTimeStr,
											totalTimeStr));
							sendBroadcast(intent1);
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
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		switch (requestCode){
		// A successful login started by changePlay retries the same paid entry.
		case MsmediaApplication.LOGIN:
			if(resultCode==MsmediaApplication.LOGIN_SUCCESS){
				changePlay(tempPosition);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Refresh mode, type "1", only updates favor and vote state; it does not restart playback.
		if (isToLogin && !"-1".equals(MsmediaApplication.uid)) {
			GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
			getPlayInfoAsyncTask.execute(getInfoURL,"1");
			isToLogin = false;
		}
		// A uid of "-1" means logged out: favor shows as disabled, both vote images are reset, and
		// voting is blocked until the next load.
		if ("-1".equals(MsmediaApplication.uid)) {
			favorImg.setImageResource(R.drawable.favor_unable);
			supporttxt.setImageResource(R.drawable.img_sup);
			opposetxt.setImageResource(R.drawable.img_opp);
			isVoteAble = false;
		}else {
			Log.i(TAG, "onresume:"+s_favor);
			if ("0".equals(s_favor)) {
				favorImg.setImageResource(R.drawable.favor_normal);
				this.favorState = false;
			} else {
				favorImg.setImageResource(R.drawable.novel_scroll_favor_pressed);
				this.favorState = true;
			}
		}
		Log.i(TAG, "onresume-isPlaying:"+MsmediaApplication.isPlaying);
		// The finish receiver clears MsmediaApplication.isPlaying, so returning after playback
		// ended shows the play image.
		if(!MsmediaApplication.isPlaying){
			playButton.setImageResource(R.drawable.button_play_selector);
		}
	}

	/**
	 * Loads html_url into the web view and then selects the introduction tab; html_url must be set
	 * first, as showIntro does.
	 */
	private void showIntroductionHtml() {
		Log.i(TAG, "html_url：" + html_url);
		loadIntroduction();
		onClick(introImg);
	}
	
	private void loadIntroduction() {
		// Links clicked inside the page are loaded back into the same web view with the same
		// settings instead of leaving the screen.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
		loadurl(webview, html_url);
	}

	/**
	 * The settings are applied to the webview field on every load: JavaScript and zoom are on, and
	 * the cache follows normal HTTP rules.
	 */
	private void loadurl(WebView view, String url) {
		WebSettings websetting = webview.getSettings();
		websetting.setDefaultTextEncodingName("utf-8");
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setBuiltInZoomControls(true);
		websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		view.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open volume or device popup and stops there. Only with no popup
		// open and a first, non-repeated press does it finish the screen.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (volumControllerWindow != null
					&& volumControllerWindow.isShowing()) {
				volumControllerWindow.dismiss();
				volumControllerWindow = null;
				return result;
			}
			if (wifiMusicBoxPopupWindow != null
					&& wifiMusicBoxPopupWindow.isShowing()) {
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
			// While playing with the volume popup open (tag 1), a volume key only re-reads the
			// phone volume into the bar and returns true, which consumes the key.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (RuntimeVariable.play_status == 1){
					int tagInt = Integer.parseInt(String
							.valueOf(imgVolumeController.getTag()));
					switch (tagInt) {
					case 1:
						volumebar.setProgress(getPhoneVolume());
						return result;
					}
				}
			}
			break;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Resume prompt. The play-state table holds a saved position per segment id, and a value above
	 * 0 triggers the question, except on a speaker (type 2), which plays at once. Answering no
	 * stores "0" before playing, and "0" is also stored when no position was saved.
	 */
	protected void showIsContinueDialog() {
		int position = playstateDatabase.fetchDataByURL(segmentID);
		Log.i(TAG, "position:" + position + ",segmentID:" + segmentID);
		if (position>0) {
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
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								playnew(urlCurrent);
							}
						});

				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								playstateDatabase.saveData(segmentID, "0");
								playnew(urlCurrent);
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				break;
			}
		} else {
			playstateDatabase.saveData(segmentID, "0");
			playnew(urlCurrent);
		}
	}
	
	/**
	 * Only device type 1 starts MediaPlayService with the play command and urlCurrent; for other
	 * devices only the shared state below is updated. The current program id is also copied into
	 * the past ids.
	 */
	public void playnew(String url) {
		Log.i(TAG, "urlCurrent:"+urlCurrent);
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
		
		// Tag "1" tells the play button handler that playback is running, so the next tap pauses.
		playButton.setTag("1");
		MsmediaApplication.novel_currentUrl = urlCurrent;
		MsmediaApplication.isPlaying = true;
		MsmediaApplication.currentSpecialId = currentPosition;
		RuntimeVariable.CurrentLiveProgramName = novelname;
	}

	private void showDialog() {
		textEtxt.setText("");
	}

	/**
	 * Posts the text and the token as a multipart form to the comment URL of the current segment,
	 * synchronously on the calling thread. The reply is only logged, and the input box is cleared
	 * when a body came back. Encoding and network exceptions are logged and swallowed.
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
		try {
			HttpResponse response = httpclient.execute(httpPost);
			Log.i(TAG, "statusCode is " + response.getStatusLine().getStatusCode());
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
	 * Reads the lyric file at the given path, hands its lines to the lyric view and restarts the
	 * 100 ms refresh loop. Removing the pending callback first keeps a single loop running. A
	 * missing file is logged, and the view gets whatever GetLyricContent then returns.
	 */
	private void AboutLyrics(String Uri) {
		Log.i(TAG, "歌词  -----Uri = " + Uri);
		try {
			mLrcRead.Read(Uri);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "exception", e);
		} catch (IOException e) {
			Log.e(TAG, "exception", e);
		}
		LyricList = mLrcRead.GetLyricContent();
		mLyricView.setSentenceEntities(LyricList);
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
		for (int i = 0; i < mLrcRead.GetLyricContent().size(); i++) {
			Log.i(TAG, mLrcRead.GetLyricContent().get(i).getLyricTime() + "-");
			Log.i(TAG, mLrcRead.GetLyricContent().get(i).getLyric() + "----");
		}
	}
	
	private void initView() {
		nlprofiletxt = (TextView) findViewById(R.id.nlprofiletxt);
		webview = (WebView) findViewById(R.id.novellisten_intro_webview);
		Realative12 = (RelativeLayout) findViewById(R.id.Realative12);

		backimg = (ImageView) findViewById(R.id.backimg);
		playTime = (TextView) findViewById(R.id.runtime);

		// 播放进度条显示
		progressBar = (SeekBar) findViewById(R.id.novel_progressBar);
		progressBar.setThumb(MsmediaApplication.context.getResources()
				.getDrawable(R.drawable.novellisten_seekbar_thumb));
		progressBar.setThumbOffset(1);

		totalTime = (TextView) findViewById(R.id.totaltime);
		playButton = (ImageView) findViewById(R.id.novel_play_pause);
		bottombarll = (RelativeLayout) findViewById(R.id.bottombarll);

		interactlistview = (ListView) findViewById(R.id.interactlistview);
		preImg = (ImageView) findViewById(R.id.preImg);
		nextImg = (ImageView) findViewById(R.id.nextImg);
		// Outside a favor list both arrows are disabled. Inside one, the first entry disables
		// previous, the last disables next, and a list of one disables both; size 1 fails the
		// first two tests because they require more than one entry.
		if (!MsmediaApplication.isSpecialCurrent) {
			preImg.setImageResource(R.drawable.pre_program_unable);
			preImg.setClickable(false);
			nextImg.setImageResource(R.drawable.next_program_unable);
			nextImg.setClickable(false);
		} else {
			currentPosition = MsmediaApplication.currentSpecialId;
			if (currentPosition == 0 && playListSize > 1) {
				preImg.setImageResource(R.drawable.pre_program_unable);
				preImg.setClickable(false);
			} else if (currentPosition == playListSize - 1 && playListSize > 1) {
				nextImg.setImageResource(R.drawable.next_program_unable);
				nextImg.setClickable(false);
			} else if (playListSize < 2) {
				preImg.setImageResource(R.drawable.pre_program_unable);
				preImg.setClickable(false);
				nextImg.setImageResource(R.drawable.next_program_unable);
				nextImg.setClickable(false);
			}
		}
		imgVolumeController = (ImageView) findViewById(R.id.imgVolumeController);
		nameTxt = (AlwaysMarqueeTextView) findViewById(R.id.nameTxt);
		nameTxt.setText(MsmediaApplication.novelName);
		textEtxt = (EditText) findViewById(R.id.textEtxt);
		favorImg = (ImageView) findViewById(R.id.favorImg);
		mLrcRead = new LrcReadBean();
		mLyricView = (LyricViewBean) findViewById(R.id.lrctext);

		programll = (LinearLayout) findViewById(R.id.programll);
		hideImg = (ImageView) findViewById(R.id.hideImg);
		InteractiveImg = (ImageView) findViewById(R.id.InteractiveImg);
		introImg = (ImageView) findViewById(R.id.introImg);
		interactivertl = (PullToRefreshView) findViewById(R.id.interactive);
		interactivertl.setOnFooterRefreshListener(this);
		interactivertl.setOnHeaderRefreshListener(this);

		pullvReplayIntros = (PullToRefreshView) findViewById(R.id.pullvReplayIntros);
		pullvReplayIntros.setOnFooterRefreshListener(this);
		pullvReplayIntros.setOnHeaderRefreshListener(this);

		introll = (LinearLayout) findViewById(R.id.introll);
		supporttxt = (ImageView) findViewById(R.id.supporttxt);
		opposetxt = (ImageView) findViewById(R.id.opposetxt);
		pressiontxt = (ImageView) findViewById(R.id.pressiontxt);
		sendbtn = (Button) findViewById(R.id.sendbtn);
		imgWifiMusicBox = (ImageView) findViewById(R.id.imgTopWifiMusicBox);

		lstInfos = (ListView) findViewById(R.id.lstInfos);
		// introList is shared with the adapter, so LiveIntroAsnysAsyncTask can update it in place.
		rlIntroAdapter = new RLIntroAdapter(this, introList);
		lstInfos.setAdapter(rlIntroAdapter);
		lstInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) rlIntroAdapter
						.getItem(arg2);
				String url = item.get("html_url");
				// An item without an html_url shows a notice; any other item opens in
				// LiveInfoWebActivity with its trimmed title.
				if (!CollectionUtil.isNotEmptyString(url)) {
					RomoteFileLoader.showMsg(NovelListenActivity.this, "信息暂不可用");
				} else {
					Intent i = new Intent(NovelListenActivity.this,
							LiveInfoWebActivity.class);
					i.putExtra("url", url);
					i.putExtra("title", item.get("title").toString().trim());
					startActivity(i);
				}
			}
		});
		// Starts on the introduction tab; currentTag is 0 until this call, so the tab switch
		// always runs.
		onClick(introImg);
	}

	public int Index() {
		if (MediaPlayService.mediaPlayer != null&& MediaPlayService.mediaPlayer.isPlaying()) {
			CurrentTime = MediaPlayService.mediaPlayer.getCurrentPosition();
			CountTime = MediaPlayService.mediaPlayer.getDuration();
		}
		if (CurrentTime < CountTime) {
			for (int i = 0; i < LyricList.size(); i++) {
				if (i < LyricList.size() - 1) {
					if (CurrentTime < LyricList.get(i).getLyricTime() && i == 0) {
						index = i;
					}
					if (CurrentTime > LyricList.get(i).getLyricTime()
							&& CurrentTime < LyricList.get(i + 1).getLyricTime()) {
						index = i;
					}
				}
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
	 * A priced entry shows its fee, and changePlay runs only after confirmation; a free entry
	 * switches at once. The position indexes MsmediaApplication.favorBeans.
	 */
	private void gotoPlay(final int position) {
		FavorBean favorBean = MsmediaApplication.favorBeans.get(position);
		tempPosition = position;
		if (favorBean.isPriceAble()) {
			android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(
					this);
			View view = getLayoutInflater()
					.inflate(R.layout.show_fee_price, null);
			dialog.setView(view);
			dialog.setTitle("扣费提醒");
			TextView txtFee = (TextView) view
					.findViewById(R.id.show_fee_txt);

			txtFee.setText("即将播放的咨询需要扣除" + favorBean.getS_price() + "金币");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							changePlay(position);
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		} else {
			changePlay(position);
		}

	}
	
	/**
	 * A logged-out user asking for a priced entry is sent to login for result instead;
	 * onActivityResult then calls back with tempPosition.
	 */
	private void changePlay(int position){
		FavorBean favorBean = MsmediaApplication.favorBeans.get(position);
		if ("-1".equals(MsmediaApplication.uid)&&favorBean.isPriceAble()) {
			RomoteFileLoader.showMsg(getApplicationContext(), "请您先登录!");
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, MsmediaApplication.LOGIN);
		}else {
			novelname = favorBean.getS_name();
			segmentID = favorBean.getSegmentID();
			MsmediaApplication.segmentID = segmentID;
			MsmediaApplication.novelName = novelname;
			nameTxt.setText(novelname);
			
			// Before switching, the old player's position is stored under pastSegmentID so it can
			// be offered for resume later. This is skipped on a speaker, and right after a track
			// finished, when isSaveProgress is false.
			if (isSaveProgress&&RuntimeVariable.currentDevice.getType()!=2) {
				if (MediaPlayService.mediaPlayer.isPlaying()) {
					MediaPlayService.mediaPlayer.pause();
				}
				Log.i(TAG, "保存上个音频的进度："+MediaPlayService.mediaPlayer.getCurrentPosition());
				playstateDatabase.saveData(MsmediaApplication.pastSegmentID, String.valueOf(MediaPlayService.mediaPlayer.getCurrentPosition()));
			}
			playTime.setText("00:00:00");
			totalTime.setText("00:00:00");
			// isChange makes the progress receiver show zeros until the prepared broadcast clears
			// it.
			isChange = true;
			// Sets the arrow states for the new position; for example, with 3 entries, 0 disables
			// previous, 2 disables next, and 1 enables both.
			if (position == 0) {
				preImg.setImageResource(R.drawable.pre_program_unable);
				preImg.setClickable(false);
				if (playListSize>1) {
					nextImg.setImageResource(R.drawable.next_program);
					nextImg.setClickable(true);
				}
			}else if(position == playListSize-1){
				nextImg.setImageResource(R.drawable.next_program_unable);
				nextImg.setClickable(false);
				if (playListSize>1) {
					preImg.setImageResource(R.drawable.pre_program);
					preImg.setClickable(true);
				}
			}else {
				nextImg.setImageResource(R.drawable.next_program);
				nextImg.setClickable(true);
				preImg.setImageResource(R.drawable.pre_program);
				preImg.setClickable(true);
			}
			
			// The entry's data loads off the UI thread; currentPosition moves to tempPosition only
			// when that load succeeds.
			ChangePlayInfoAsyncTask changePlayInfoAsyncTask = new ChangePlayInfoAsyncTask();
			changePlayInfoAsyncTask.execute(getInfoURL);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch runs inside one catch-all, so an exception in any handler is logged instead
		// of reaching the framework.
		try {
			switch (v.getId()) {
			case R.id.advertisementimg:
				Log.i(TAG, "currentAdvIndex:"+currentAdvIndex);
				AdvBean advBean = advBeans.get(currentAdvIndex);
				String url = advBean.getUrl();
				String from_typeString = advBean.getFrom_type();
				if (url!=null&&!"".equals(url)) {
					if ("1".equals(from_typeString)) {
						Uri u= Uri.parse(url);
						Intent it= new Intent(Intent.ACTION_VIEW,u);
						startActivity(it);
					}else {
						GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
						getPlayInfoAsyncTask.execute(getInfoURL+url);
					}
				}
				break;
			case R.id.imgTopWifiMusicBox:
				showWifiListWindow();
				break;
			case R.id.hideImg:
				// Toggles the panel above and swaps the arrow image to match.
				if (!isHide) {
					hideImg.setImageResource(R.drawable.button_exp_selector);
					Realative12.setVisibility(View.GONE);
					isHide = true;
				} else {
					hideImg.setImageResource(R.drawable.button_spout_selector);
					Realative12.setVisibility(View.VISIBLE);
					isHide = false;
				}
				break;
			case R.id.favorImg:
				// Favor is ignored on a speaker. Otherwise favorState decides between adding and
				// removing, and both post to the segment's favor URL.
				switch (RuntimeVariable.currentDevice.getType()) {
				case 2:
					break;
				default:
					if ("-1".equals(MsmediaApplication.uid)) {
						isToLogin = true;
						RomoteFileLoader.showMsg(NovelListenActivity.this, "请先登录！");
						Intent intent = new Intent(NovelListenActivity.this, LoginActivity.class);
						intent.putExtra("fromwhere", 1);
						startActivity(intent);
					} else {
						showDiagLog("请稍候...");
						if (!favorState) {
							String favorURL = MsmediaApplication.URL
									+ "/favor/add/" + segmentID;
							AddFavorAsyncTask task = new AddFavorAsyncTask();
							task.execute(favorURL);
						} else {
							String favorURL = MsmediaApplication.URL
									+ "/favor/dele/" + segmentID;
							DelFavorAsyncTask task = new DelFavorAsyncTask();
							task.execute(favorURL);
						}
					}
					break;
				}
				break;
			case R.id.preImg:// 上一集
				gotoPlay(currentPosition-1);
				break;
			case R.id.novel_play_pause:
				// The tag holds "0" when paused and "1" when playing. The service is commanded
				// only for device type 1, but the tag flips for every device.
				int tagInt = Integer.parseInt(String.valueOf(playButton.getTag()));
				int deviceType = RuntimeVariable.currentDevice.getType();
				switch (tagInt) {
				case 0:
					switch (deviceType) {
					case 1:
						Intent intent = new Intent(this, MediaPlayService.class);
						playButton.setImageResource(R.drawable.button_pause_selector);
						Log.i(TAG, "playurl:"+urlCurrent);
						intent.putExtra("play", "playing");
						intent.putExtra("url", urlCurrent);
				        startService(intent);
				        RuntimeVariable.play_status = 1;
						break;
					}
					playButton.setTag("1");
					break;
				case 1:
					switch (deviceType) {
					case 1:
						Intent intent = new Intent(this, MediaPlayService.class);
						playButton.setImageResource(R.drawable.button_play_selector);
						Log.i(TAG, "playurl:"+urlCurrent);
						intent.putExtra("play", "pause");
						intent.putExtra("url", urlCurrent);
				        startService(intent);
						RuntimeVariable.play_status = 0;
						break;
					}
					playButton.setTag("0");
					break;
				}
				break;
			case R.id.nextImg:// 下一集
				gotoPlay(currentPosition+1);
				break;
			case R.id.imgVolumeController:
				showVolumeControllerWindow();
				imgVolumeController.setImageResource(R.drawable.volum_symbol_checked);
				// Tag 1 marks the volume popup as open; the popup's dismiss listener sets it back
				// to 0.
				imgVolumeController.setTag(1);
				break;
			case R.id.introImg:
				// Tab 1 shows the introduction and hides the comment list and the input bar.
				if (1 != currentTag) {
					currentTag = 1;
					introImg.setImageResource(R.drawable.img_introdution_checked);
					InteractiveImg.setImageResource(R.drawable.img_comments);
					introll.setVisibility(View.VISIBLE);
					interactivertl.setVisibility(View.GONE);
					bottombarll.setVisibility(View.GONE);
				}
				break;
			case R.id.InteractiveImg:
				if (2 != currentTag) {
					currentTag = 2;
					introImg.setImageResource(R.drawable.img_introdution);
					InteractiveImg.setImageResource(R.drawable.img_comments_checked);
					introll.setVisibility(View.GONE);
					// When commenting is allowed, the list is placed below the top bar with a
					// bottom margin equal to the input bar's height, so the bar does not cover the
					// last rows.
					if (RuntimeVariable.ondemandCommentable) {
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT);
						params2.addRule(RelativeLayout.BELOW,R.id.topbarll);
						int height = GetParams.getViewHeight(bottombarll);
						params2.bottomMargin = height;
						interactivertl.setLayoutParams(params2);
						bottombarll.setVisibility(View.VISIBLE);
					} else {
						bottombarll.setVisibility(View.GONE);
					}

					interactivertl.setVisibility(View.VISIBLE);

					// Comments load the first time the tab opens; later visits keep the list until
					// a pull refresh.
					if (commentLoadIndex == 0) {
						GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
						getCommentlistAsyncTask.execute("0",String.valueOf(commentLoadIndex));
					}
				}
				break;

			case R.id.supporttxt:
				if (!MsmediaApplication.isLogined()) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelListenActivity.this, "请先登录！");
					Intent intent = new Intent(NovelListenActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				}else {
					// A second vote is blocked by isVoteAble, which is true only when the loaded
					// vote value is 0.
					if (isVoteAble) {
						VoteAsyncTask voteAsyncTask = new VoteAsyncTask();
						// The second argument is appended to the vote URL: "1" supports and "2"
						// opposes.
						voteAsyncTask.execute(sendVoteURL,"1");
					}
				}
				break;
			case R.id.opposetxt:
				if (!MsmediaApplication.isLogined()) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelListenActivity.this, "请先登录！");
					Intent intent = new Intent(NovelListenActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				}else {
					if (isVoteAble) {
						VoteAsyncTask voteAsyncTask = new VoteAsyncTask();
						voteAsyncTask.execute(sendVoteURL,"2");
					}
				}
				break;
			case R.id.pressiontxt:
				createExpressionDialog();
				break;
			case R.id.sendbtn:
				if ("-1".equals(MsmediaApplication.uid)) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelListenActivity.this, "请登录后发评论");
					Intent intent = new Intent(NovelListenActivity.this, LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else {
					// Only the exact empty string is rejected; text made of whitespace is sent.
					if ("".equals(textEtxt.getText().toString())) {
						RomoteFileLoader.showMsg(NovelListenActivity.this, "评论内容不能为空");
					} else {
						SendCommentAsyncTask sendCommentAsyncTask = new SendCommentAsyncTask();
						sendCommentAsyncTask.execute(sendCommentURL);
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

	private void showSelectedHLStreamDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(
				R.layout.novel_playset_pupowin, null, true);
		RelativeLayout high_stream_rtl = (RelativeLayout) menuView
				.findViewById(R.id.high_stream_rtl);
		RelativeLayout low_stream_rtl = (RelativeLayout) menuView
				.findViewById(R.id.low_stream_rtl);
		TextView view1 = (TextView) menuView
				.findViewById(R.id.high_stream_size);
		TextView view2 = (TextView) menuView
				.findViewById(R.id.low_stream_size);

		ImageView high_stream_img = (ImageView) menuView
				.findViewById(R.id.high_stream_img);
		ImageView low_stream_img = (ImageView) menuView
				.findViewById(R.id.low_stream_img);

		if ("0".equals(s_high) || "".equals(highStreamURL)
				|| "null".equals(highStreamURL) || highStreamURL == null) {
			high_stream_rtl.setVisibility(View.GONE);
			low_stream_img.setVisibility(View.VISIBLE);
		} else {
			high_stream_rtl.setVisibility(View.VISIBLE);
			if (currentStreamType == 0) {
				low_stream_img.setVisibility(View.VISIBLE);
				high_stream_img.setVisibility(View.GONE);
			} else {
				low_stream_img.setVisibility(View.GONE);
				high_stream_img.setVisibility(View.VISIBLE);
			}
		}

		high_stream_rtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MsmediaApplication.uid.equals("-1")) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelListenActivity.this, "请登录后下载");
					Intent intent = new Intent(NovelListenActivity.this,
							LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else {
					if (!NetWorkCondition
							.isWiFiActive(NovelListenActivity.this)) {
						Log.i("voice", "iswifi:no");
						downstyle = 1;
						showNoticeDialog(highStreamURL);
					} else {
						downstyle = 1;
						startDownload(highStreamURL);
					}
				}
			}
		});

		low_stream_rtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MsmediaApplication.uid.equals("-1")) {
					isToLogin = true;
					RomoteFileLoader.showMsg(NovelListenActivity.this, "请登录后下载");
					Intent intent = new Intent(NovelListenActivity.this,
							LoginActivity.class);
					intent.putExtra("fromwhere", 1);
					startActivity(intent);
				} else {
					if (!NetWorkCondition
							.isWiFiActive(NovelListenActivity.this)) {
						Log.i("voice", "iswifi:no");
						downstyle = 0;
						showNoticeDialog(lowStreamURL);
					} else {
						downstyle = 0;
						startDownload(lowStreamURL);
					}
				}
			}
		});
	}

	/**
	 * Reads one integer field from a JSON object; for example, {"ret":1} with key "ret" gives 1.
	 * Malformed JSON or a missing key is logged and gives 0.
	 */
	@SuppressWarnings("unused")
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

	protected int parseFavorJsondata(String jsondata) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			JSONArray jsonArr = jsonObject.getJSONArray("device");
			if (jsonArr != null && jsonArr.length() > 0) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Result codes: 0 when the shared connection state is not 0, 2 when no body came back, 1 when
	 * ret is 1, and -1 for any other ret, which onPostExecute reports as already favored.
	 */
	private class AddFavorAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... strurl) {
			Integer returnresult = 0;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair pair1 = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(pair);
			String jsondata = new HttpPostClient().post(strurl[0], pair, pair1);
			if (RuntimeVariable.connectionStates != 0) {
				return 0;
			} else {
				Log.i("favor", "connectstate: " + RuntimeVariable.connectionStates);
				if (jsondata != null) {
					dismissDiagLog();
					Log.i("favor", jsondata);
					int result = parseFavorJsondata(jsondata, "ret");

					if (result == 1) {
						returnresult = 1;
					} else {
						returnresult = -1;
					}
				} else {
					return 2;
				}
			}
			return returnresult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "网络请求失败");
				break;
			case 1:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "收藏成功");
				favorImg
						.setImageResource(R.drawable.novel_scroll_favor_pressed);
				// favorState decides whether the next tap adds or removes.
				favorState = true;
				break;
			case -1:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "已经收藏过");
				break;
			}
		}
	}

	/**
	 * Uses the same result codes as AddFavorAsyncTask; success also raises
	 * RuntimeVariable.favorRefresh and clears favorState.
	 */
	private class DelFavorAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... strurl) {
			Integer returnresult = 0;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair pair1 = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			params.add(pair);
			String jsondata = new HttpPostClient().post(strurl[0], pair, pair1);
			if (RuntimeVariable.connectionStates != 0) {
				return 0;
			} else {
				Log.i("favor", "connectstate: " + RuntimeVariable.connectionStates);
				if (jsondata != null) {
					dismissDiagLog();
					Log.i("favor", jsondata);
					int result = parseFavorJsondata(jsondata, "ret");

					if (result == 1) {
						returnresult = 1;
					} else {
						returnresult = -1;
					}
				} else {
					return 2;
				}
			}
			return returnresult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "网络请求失败");
				break;
			case 1:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "取消收藏成功");
				favorImg.setImageResource(R.drawable.favor_normal);
				RuntimeVariable.favorRefresh = true;
				favorState = false;
				break;
			case -1:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "您没有收藏过这个资讯");
				break;
			}
		}
	}

	/**
	 * Runs on its own thread with a Looper so that showSaveDir can build a dialog there, and it
	 * reports to the UI through myHandler codes 0 to 3. The server request comes first; the file
	 * name is then checked against the pending download list and after that against the finished
	 * songs.
	 */
	private void startDownload(final String downloadURL) {
		Thread thread = new Thread(new Runnable() {
			@SuppressWarnings({ "unused" })
			@Override
			public void run() {
				Looper.prepare();
				boolean saveDirShown = false;
				String downloadurl = MsmediaApplication.URL
						+ "/segment/download/" + segmentID + "/0";
				NameValuePair pair, pair1;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				pair = new BasicNameValuePair("token",
						MsmediaApplication.getToken());
				params.add(new BasicNameValuePair("token",
						MsmediaApplication.getToken()));
				pair1 = new BasicNameValuePair("apiSecretKey",
						MsmediaApplication.apiSecretKey);
				Log.i("len", String.valueOf(params.size()));
				String downloadjson = new HttpPostClient().post(downloadurl,
						pair, pair1);
				Log.i("download", "connectState:"
						+ RuntimeVariable.connectionStates);
				if (RuntimeVariable.connectionStates != 0) {
					myHandler.sendEmptyMessage(0);
				} else {
					Log.i("jsondata--download", downloadjson);
					String filename;
					// downstyle 0 adds the standard-quality suffix and 1 the high-quality one; the
					// resulting .mp3 name is the duplicate key in both lists.
					if (downstyle == 0) {
						filename = novelname + "(标质).mp3";
					} else {
						filename = novelname + "(高质).mp3";
					}
					boolean isExist = false;
					boolean isDownloaded = false;
					int j = 0;
					if (MsmediaApplication.downloadlist.size() != 0) {
						for (j = 0; j < MsmediaApplication.downloadlist.size(); j++) {
							HashMap<String, Object> downloaditem = MsmediaApplication.downloadlist
									.get(j);
							if (downloaditem.get("name").toString()
									.equals(filename)) {
								isExist = true;
								break;
							}
						}
					}
					List<SongBean> songBeans = MsmediaApplication.songBeans;
					if (songBeans.size()!=0) {
						for(j = 0;j<songBeans.size();j++){
							SongBean downloadeditem = songBeans.get(j);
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
					} else {
						// The first item in an empty list is marked downstate 1 and starts
						// DownloadService with isFirst 1; later items get downstate 0 and only
						// wait in the shared list.
						if (MsmediaApplication.downloadlist.size() == 0) {
							showSaveDir();
							saveDirShown = true;
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("name", filename);
							item.put("sname", "");
							item.put("progress", 0);
							item.put("strurl", downloadURL);
							item.put("downstate", 1);
							item.put("uid", MsmediaApplication.uid);
							item.put("version", MsmediaApplication.version);

							MsmediaApplication.downloadlist.add(item);
							Intent sintent = new Intent();
							sintent.setClass(NovelListenActivity.this,
									DownloadService.class);
							sintent.putExtra("MSG", MsmediaApplication.STARTDOWNLOAD_MSG);
							sintent.putExtra("strurl", downloadURL);
							sintent.putExtra("isFirst", 1);
							startService(sintent);
							MsmediaApplication.isSendbroadcast = 0;
						} else {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("name", filename);
							item.put("sname", "");
							item.put("progress", 0);
							item.put("strurl", downloadURL);
							item.put("downstate", 0);
							item.put("uid", MsmediaApplication.uid);
							item.put("version", MsmediaApplication.version);
							MsmediaApplication.downloadlist.add(item);
							myHandler.sendEmptyMessage(3);
						}
					}
				}
				// If the save-path dialog was not shown, the looper is quit before loop(), so
				// loop() returns at once and the thread ends; otherwise loop() runs until the
				// dialog's dismiss listener quits it.
				if (!saveDirShown) {
					Looper.myLooper().quit();
				}
				Looper.loop();
			}
		});
		thread.start();
	}

	/**
	 * Asks for confirmation before downloading off Wi-Fi. On OK, a short-lived thread calls
	 * startDownload, which starts the worker thread itself.
	 */
	private void showNoticeDialog(final String strURL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("下载提示");
		builder.setMessage("现在不是Wifi环境，下载需耗大量流量，确定下载吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("download", "确定");
				dialog.dismiss();
				new Thread() {
					@Override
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

	/**
	 * Must run on a thread with a prepared Looper. The looper captured here is quit when the
	 * dialog closes, which ends the Looper.loop() in startDownload.
	 */
	private void showSaveDir() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("文件保存路径");
		builder.setMessage("/sdcard/LinkerData/download");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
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

	public void unbind() {
		if (isConnected) {
			unbindService(conn);
		}
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.MBinder mBinder = (DownloadService.MBinder) service;
			mBinder.getService();
			isConnected = true;
		}
	};
	
	/**
	 * Returns ret, or 0 on malformed JSON. With ret 1 it rebuilds loadedComments from con: type
	 * "1" is text (style 0), "2" a picture (style 1), "3" music (style 2), and any other type is
	 * text with style -1. A missing field in an entry throws and is logged, and the list keeps
	 * only the entries before it.
	 */
	private int parseJson(String jsonDate) {
		int result = 0;
		try {
			JSONObject jsonObject1;
			jsonObject1 = new JSONObject(jsonDate);
			result = jsonObject1.getInt("ret");
			if (result == 1) {
				JSONArray rlcommentjArray = jsonObject1.getJSONArray("con");
				MsmediaApplication.pastProgramID = MsmediaApplication.getidPlayID;

				loadedComments = new ArrayList<CommentBean>();
				for (int i = 0; i < rlcommentjArray.length(); i++) {
					JSONObject rlcommentoObject = (JSONObject) rlcommentjArray
							.get(i);
					CommentBean itemBean = new CommentBean();
					itemBean.setR_id(rlcommentoObject.getString("r_id"));
					itemBean.setR_uid(rlcommentoObject.getString("r_uid"));
					String type = rlcommentoObject.getString("type");
					if (type.equals("1")) {
						itemBean.setR_con(rlcommentoObject.getString("r_con"));
						itemBean.setCommentstyle(0);
					} else if (type.equals("2")) {
						itemBean.setPic_url(rlcommentoObject
								.getString("pic_url"));
						itemBean.setCommentstyle(1);
					} else if (type.equals("3")) {
						itemBean.setMusic_url(rlcommentoObject
								.getString("music_url"));
						itemBean.setCommentstyle(2);
					} else {
						itemBean.setR_con(rlcommentoObject.getString("r_con"));
						itemBean.setCommentstyle(-1);
					}
					itemBean.setSegmentID(rlcommentoObject.getString("segmentID"));
					itemBean.setItemID(rlcommentoObject.getString("itemID"));
					itemBean.setR_name(rlcommentoObject.getString("r_name"));
					itemBean.setR_headpic(rlcommentoObject.getString("r_headpic"));
					itemBean.setR_time(rlcommentoObject.getString("r_time"));
					loadedComments.add(itemBean);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return result;
	}
	
	/**
	 * Returns the ret field, or 0 when the body is not JSON or has no ret.
	 */
	private int parseSendJson(String jsonDate) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonDate);
			result = jsonObject.getInt("ret");
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return result;
	}
	
	/**
	 * Each tap inserts a code such as "[f005]", "[f042]" or "[f106]", always six characters and
	 * covered by an image span of the same drawable, then closes the picker.
	 */
	private void createExpressionDialog() {
		builder = new Dialog(this);
		GridView gridView = createGridView();
		builder.setContentView(gridView);
		builder.setTitle("默认表情");
		builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The modulo keeps the index inside the 107-entry table.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageIds[arg2 % imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(NovelListenActivity.this, bitmap);
				String str;
				if (arg2 < 10) {
					str = "[f00" + arg2 + "]";
				} else if (arg2 < 100) {
					str = "[f0" + arg2 + "]";
				} else {
					str = "[f" + arg2 + "]";
				}
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, 6,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textEtxt.append(spannableString);
				builder.dismiss();
			}
		});
	}

	/**
	 * Finds each drawable by building its field name from the zero-padded index (5 gives f005, 42
	 * gives f042) and reading that static field of R.drawable; the 107 entries go into a
	 * six-column grid.
	 */
	private GridView createGridView() {
		final GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 107; i++) {
			try {
				if (i < 10) {
					Field field = R.drawable.class.getDeclaredField("f00" + i);
					int resourceId = Integer.parseInt(field.get(null)
							.toString());
					imageIds[i] = resourceId;
				} else if (i < 100) {
					Field field = R.drawable.class.getDeclaredField("f0" + i);
					int resourceId = Integer.parseInt(field.get(null)
							.toString());
					imageIds[i] = resourceId;
				} else {
					Field field = R.drawable.class.getDeclaredField("f" + i);
					int resourceId = Integer.parseInt(field.get(null)
							.toString());
					imageIds[i] = resourceId;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "exception", e);
			} catch (SecurityException e) {
				Log.e(TAG, "exception", e);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "exception", e);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "exception", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "exception", e);
			}

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell, new String[] {"image" },new int[] { R.id.image });
		view.setAdapter(simpleAdapter);
		view.setNumColumns(6);
		view.setBackgroundColor(Color.rgb(214,211,214));
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(1);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		return view;
	}
	
	/**
	 * Formats milliseconds as zero-padded hours, minutes and seconds; for example, 3725000 gives 1
	 * hour, 2 minutes and 5 seconds, "01:02:05". Hours are not limited to two digits.
	 */
	private String time2str(long time) {
		long hour = time / (1000 * 60 * 60);
		long minute = (time - hour * 60 * 60 * 1000) / (1000 * 60);
		long second = (time - hour * 60 * 60 * 1000 - minute * 1000 * 60) / 1000;
		if (second >= 60) {
			second = second % 60;
			minute += second / 60;
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour += minute / 60;
		}
		String sh = null, sm = null, ss = null;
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

	/**
	 * Unregisters the four receivers from onCreate, removes this activity from the application's
	 * list and stops the lyric loop, which would otherwise keep reposting itself.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDiagLog();
		unregisterReceiver(completionListner);
		unregisterReceiver(progressBroadCastReceiver);
		unregisterReceiver(preparedBroadCastReceiver);
		unregisterReceiver(errorBroadCastReceiver);
		if (app!=null) {
			app.activities.remove(this);
		}
		commentAdapter.voiceBeforeOndestory();
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * Loads the next page of the active tab: tab 1 reads introLoadIndex and tab 2 reads
	 * commentLoadIndex.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isRefreshing) {
			isRefreshing = true;
			showDiagLog("加载中...");
			switch (currentTag) {
			case 1:
				LiveIntroAsnysAsyncTask task = new LiveIntroAsnysAsyncTask();
				task.execute();
				break;
			case 2:
				GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
				getCommentlistAsyncTask.execute("0",String.valueOf(commentLoadIndex));
				break;

			}
		}
	}

	/**
	 * Resets the active tab's page index to 0 first, which makes the finished task replace its
	 * list instead of appending.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!isRefreshing) {
			isRefreshing = true;
			showDiagLog("加载中...");
			switch (currentTag) {
			case 1:
				introLoadIndex = 0;
				LiveIntroAsnysAsyncTask task = new LiveIntroAsnysAsyncTask();
				task.execute();
				break;
			case 2:
				commentLoadIndex = 0;
				GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
				getCommentlistAsyncTask.execute("0",String.valueOf(commentLoadIndex));
				break;
			}
		}
	}

	/**
	 * Maps bar progress to the music stream's steps; for example, progress 50 on a bar with max
	 * 100 and a stream with 15 steps gives 7. Speaker devices are left unchanged.
	 */
	private class VolumeOnSeekBarChangeListener implements
			VerticalSeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(VerticalSeekBar seekBar,
				int Progress, boolean fromUser) {
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				break;
			default:
				float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int i = (int) (Progress * (maxVolume / seekBar.getMax()));
				am.setStreamVolume(AudioManager.STREAM_MUSIC, i,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				break;
			}
		}

		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}
	}

	/**
	 * A new popup is built on each call from the same inflated view. A touch down outside the
	 * view's screen rectangle dismisses it, and returning false lets the touch continue.
	 */
	private void showVolumeControllerWindow() {
		volumControllerWindow = new PopupWindow(volumeControllerView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		volumControllerWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						int[] location = new int[2];
						volumeControllerView.getLocationOnScreen(location);
						int layX = location[0];
						int layY = location[1];
						if (x > layX
								&& x < layX + volumeControllerView.getWidth()
								&& y > layY
								&& y < layY + volumeControllerView.getHeight()) {
							// 点击在popwindow上
						} else {
							// 点击在popwindow外
							volumControllerWindow.dismiss();
							imgVolumeController.setImageResource(R.drawable.volum_symbol);
							imgVolumeController.setTag(0);
						}
						break;
				}
				return false;
			}
		});
		volumControllerWindow.setOutsideTouchable(true);
		volumControllerWindow.setBackgroundDrawable(new BitmapDrawable());
		volumControllerWindow.setFocusable(true);
		volumControllerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imgVolumeController.setImageResource(R.drawable.volum_symbol);
				imgVolumeController.setTag(0);
			}
		});
		// The bar starts at getVolume: 100 for a speaker, otherwise the phone's music volume as a
		// percentage.
		volumControllerWindow.showAsDropDown(imgVolumeController, 30, 5);
		volumControllerWindow.update();
		int volume = getVolume();
		volumebar.setProgress(volume);
	}

	/**
	 * Shows a fixed-size device popup centered over the screen; the same outside-touch test closes
	 * it.
	 */
	private void showWifiListWindow() {
		wifiMusicBoxPopupWindow = new PopupWindow(wifiListView,
				235, 237);
		wifiMusicBoxPopupWindow
				.setAnimationStyle(R.style.PopupAnimation);
		wifiMusicBoxPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();

						int[] location = new int[2];
						wifiListView.getLocationOnScreen(location);
						int layX = location[0];
						int layY = location[1];

						if (x > layX
								&& x < layX + wifiListView.getWidth()
								&& y > layY
								&& y < layY
										+ wifiListView.getHeight()) {
							// 点击在popwindow上
						} else {
							// 点击在popwindow外
							wifiMusicBoxPopupWindow.dismiss();
						}
						break;
				}
				return false;
			}
		});
		wifiMusicBoxPopupWindow.setOutsideTouchable(true);
		wifiMusicBoxPopupWindow
				.setBackgroundDrawable(new BitmapDrawable());
		wifiMusicBoxPopupWindow.setFocusable(true);
		wifiMusicBoxPopupWindow.setTouchable(true);
		wifiMusicBoxPopupWindow.showAtLocation(webview,Gravity.CENTER, 0, 0);
		wifiMusicBoxPopupWindow.update();
	}
	
	
	/**
	 * Closes any open progress dialog before showing a new, non-cancelable one. It is synchronized
	 * because dismissDiagLog is also called from doInBackground of several tasks.
	 */
	private void showDiagLog(String massage) {
		synchronized (this) {
			dismissDiagLog();
			progressDialog = ProgressDialog.show(this, null, massage, true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private int getVolume() {
		int volume;
		switch (RuntimeVariable.currentDevice.getType()) {
		case 2:
			volume = 100;
			break;
		default:
			volume = getPhoneVolume();
			break;
		}
		return volume;
	}
	
	private Timer timer;
	/**
	 * Polls every second starting now. stopGetWifiStatusTask must be called before another start,
	 * or the older timer stays running.
	 */
	private void startGetWifiStatusTask() {
		timer = new Timer();
		WifiStatusTask task = new WifiStatusTask();
		timer.scheduleAtFixedRate(task, 0, 1000);
	}

	private void stopGetWifiStatusTask() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Turns two "hh:mm:ss" strings into a 0-100 percentage; for example, "00:02:00" of "00:08:00"
	 * gives 120000 × 100 / 480000 = 25. Each string must have three colon-separated numbers.
	 */
	private int formatWifiSeekbarProgress(String timeStr, String totalTimeStr) {
		String[] timeStrArr = timeStr.split(":");
		String[] totalTimeArr = totalTimeStr.split(":");

		Double current = Double.parseDouble(timeStrArr[2]) * 1000d;
		current += Double.parseDouble(timeStrArr[1]) * 60d * 1000d;
		current += Double.parseDouble(timeStrArr[0]) * 60d * 60d * 1000d;
		Double total = Double.parseDouble(totalTimeArr[2]) * 1000d;
		total += Double.parseDouble(totalTimeArr[1]) * 60d * 1000d;
		total += Double.parseDouble(totalTimeArr[0]) * 60d * 60d * 1000d;
		return (int) (current * 100d / total);
	}

	private class WifiStatusTask extends TimerTask {
		@Override
		public void run() {

		}
	}
	
	private Map<String, String> wifiStatusMap;
	private TextView lastSelectedDevice;
	private ArrayAdapter<DeviceDisplay> deviceAdapter;
	/**
	 * Returns the music volume as a truncated percentage; for example, 7 of 15 gives 46.
	 */
	private int getPhoneVolume() {
		float maxVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = (int) ((float) am.getStreamVolume(AudioManager.STREAM_MUSIC)/ maxVolume * 100);
		return volume;
	}
	
	private void dismissDiagLog() {
		synchronized (this) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Runs on the UI thread for work posted from background code: 0 to 3 are download outcomes, 4
	 * finishes a comment load, 5 fetches the current advert picture, and 7 shows the speaker
	 * position from wifiStatusMap.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "服务器没有响应");
				break;
			case 1:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "已在下载列表中");
				break;
			case 2:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "已经下载过,请到已下载列表查看");
				break;
			case 3:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "已加入下载列表，等待下载");
				break;
			case 4:
				if (commentAdapter!=null) {
					commentAdapter.notifyDataSetChanged();
				}
				// Scrolls to the first row of the page just loaded, using 20 rows per page, and
				// advances the page; after page 1 it selects row 20. This runs for every outcome
				// of the comment task.
				interactlistview.setSelection(commentLoadIndex*20);
				commentLoadIndex++;
				break;
			case 5:
				Log.i(TAG, "currentIndex:"+currentAdvIndex);
				AdvBean advBean = advBeans.get(currentAdvIndex);
				String picurl = advBean.getPic_upload_url();
				Log.i(TAG, "picurl:"+picurl);
				RomoteFileLoader.returnBitMap2(picurl);
				break;
			case 7:
				// Both values must be non-empty before the labels and the bar are updated.
				String timeStr = wifiStatusMap.get("RelTime");
				String totalStr = wifiStatusMap
						.get("TrackDuration");
				if (CollectionUtil.isNotEmptyString(timeStr)
						&& CollectionUtil.isNotEmptyString(totalStr)) {
					playTime.setText(timeStr);
					totalTime.setText(totalStr);
					progressBar.setProgress(formatWifiSeekbarProgress(timeStr,totalStr));
				}
				break;
			}
		}
	};
	private MyHandler myHandler;
	
	
	Handler mHandler = new Handler();
	/**
	 * Recomputes the lyric line, redraws, and reposts itself every 100 ms until onDestroy or
	 * AboutLyrics removes it.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mLyricView.SetIndex(Index());
			mLyricView.invalidate();
			mHandler.postDelayed(mRunnable, 100);
		}

	};

	/**
	 * On demand, the string "null" in s_intro shows a placeholder text, s_introtype "1" shows the
	 * lyric panel with the file saved under external storage, and anything else loads
	 * MsmediaApplication.URL plus s_intro in the web view. Replay shows the introduction list, and
	 * other play types change nothing.
	 */
	private void showIntro() {
		switch (RuntimeVariable.currentPlayType) {
		case ON_DEMAND:
			if ("null".equals(s_intro)) {
				programll.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				pullvReplayIntros.setVisibility(View.GONE);
				nlprofiletxt.setVisibility(View.VISIBLE);
				nlprofiletxt.setText("暂无简介信息");
			} else {
				if ("1".equals(s_introtype)) {
					Log.i(TAG, "s_introtype");
					nlprofiletxt.setVisibility(View.GONE);
					webview.setVisibility(View.GONE);
					pullvReplayIntros.setVisibility(View.GONE);
					programll.setVisibility(View.VISIBLE);
					if (!s_intro.equals(null)) {
						AboutLyrics(Environment.getExternalStorageDirectory().getPath()+ "/LinkerData/Cach/mp3/"+ lrc_name);
					}
				} else {
					nlprofiletxt.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
					programll.setVisibility(View.GONE);
					pullvReplayIntros.setVisibility(View.GONE);
					html_url = MsmediaApplication.URL + s_intro;
					showIntroductionHtml();
				}
			}
			break;
		case REPLAY:
			programll.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			pullvReplayIntros.setVisibility(View.VISIBLE);
			nlprofiletxt.setVisibility(View.GONE);
			loadLiveIntros();
			break;
		}
	}

	private void loadLiveIntros() {
		LiveIntroAsnysAsyncTask task = new LiveIntroAsnysAsyncTask();
		task.execute();
	}

	/**
	 * Returns ret, or 0 for null or malformed data. Each con entry carries its own con value as a
	 * JSON string, which is parsed again for the title (MTit) and the link (Link); the rows go
	 * into loadedIntros.
	 */
	private int parsePushInfoJsondata(String jsondata) {
		int result = 0;
		if (jsondata != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				result = jsonObject.getInt("ret");
				if (result == 1) {
					loadedIntros = new ArrayList<HashMap<String, String>>();
					JSONArray jsonObject2 = jsonObject.getJSONArray("con");
					if (jsonObject2.length() != 0) {
						for (int i = 0; i < jsonObject2.length(); i++) {
							JSONObject getvotedataJSONObject = (JSONObject) jsonObject2
									.get(i);
							String vtype = getvotedataJSONObject
									.getString("type");
							String id = getvotedataJSONObject.getString("id");
							String sid = getvotedataJSONObject.getString("sid");
							String contentString = getvotedataJSONObject
									.getString("con");
							JSONObject getinfoCon = new JSONObject(contentString);
							String title = getinfoCon.getString("MTit");
							String link = getinfoCon.getString("Link");
							HashMap<String, String> itemHashMap = new HashMap<String, String>();
							itemHashMap.put("id", id);
							itemHashMap.put("title", title);
							itemHashMap.put("html_url", link);
							loadedIntros.add(itemHashMap);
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

	/**
	 * Loads one page of replay introductions for the current segment and channel; page 0 replaces
	 * introList, and later pages append.
	 */
	private class LiveIntroAsnysAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		private List<HashMap<String, String>> intros;

		@Override
		protected void onPreExecute() {
			showDiagLog("加载中...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			String url = RuntimeVariable.GET_REPLAY_INFO_URL + segmentID + "/"
					+ introLoadIndex;
			Map<String, String> p = new HashMap<String, String>();
			p.put("jmid", channelID);
			String jsondata = httpService.getReplayIntros(url, p);
			int pushresult = parsePushInfoJsondata(jsondata);
			// Copies the shared field right away, so a later parse cannot swap the list this task
			// shows.
			intros = loadedIntros;
			return pushresult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissDiagLog();
			switch (result) {
			case 1:
				if (introLoadIndex == 0) {
					introList.clear();
				}
				if (intros != null) {
					introList.addAll(intros);
				}
				rlIntroAdapter.notifyDataSetChanged();
				introLoadIndex += 1;
				break;
			}
			super.onPostExecute(result);
			// Both refresh headers are completed and the guard is cleared on every outcome, so the
			// list does not stay stuck refreshing.
			isRefreshing = false;
			pullvReplayIntros.onHeaderRefreshComplete();
			pullvReplayIntros.onFooterRefreshComplete();
		}
	}

	/**
	 * Last raw reply, shared by loadFromService, the comment tasks and the send task; each reads
	 * it right after its own request.
	 */
	private String jsonDate;
	
	/**
	 * One-shot background refresh: it fetches the segment again and overwrites the cached row, so
	 * the next open sees newer data while this one uses the cached copy.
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
	
	/**
	 * Posts the token, phone, name, consume type and key to the info URL for
	 * MsmediaApplication.segmentID and maps the reply to OnDemandBean with Gson; an empty or null
	 * reply gives null.
	 */
	private OnDemandBean loadFromService(String url){
		OnDemandBean odb = null;
		String requestURL = url+MsmediaApplication.segmentID;
		NameValuePair pair, pair1, pair2, pair3, pair4;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		pair = new BasicNameValuePair("token", MsmediaApplication.getToken());
		pair1 = new BasicNameValuePair("uname", MsmediaApplication.getPhone());
		pair2 = new BasicNameValuePair("sname", novelname);
		pair3 = new BasicNameValuePair("type", MsmediaApplication.consumeType);
		pair4 = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
		params.add(pair);
		jsonDate = new HttpPostClient().post(requestURL, pair, pair1, pair2,pair3,pair4);
		if (CollectionUtil.isNotEmptyString(jsonDate)) {
			odb = gson.fromJson(jsonDate, new TypeToken<OnDemandBean>(){}.getType());
		}
		return odb;
	}
	
	private void saveToDb(OnDemandBean odb){
		if (odb!=null) {
			dbOperator.insertOrUpdateOndemandBean(odb);
		}
	}

	/**
	 * Cache first: a row in the local table is used as is and refreshed in the background; without
	 * one, the server is asked synchronously and the reply is stored. Returns 1 and sets
	 * MsmediaApplication.favorBean when data exists, otherwise -1.
	 */
	private int load(String url) {
		 
		 odb = dbOperator.getOndemandBean(MsmediaApplication.segmentID);
		 if (odb==null) {
			odb = loadFromService(url);
			saveToDb(odb);
		} else {
			startTimerTask(url);
		}
		 
		if (odb == null) {
			return -1;
		} else {
			MsmediaApplication.favorBean = odb.getCon();
			return 1;
		}
	}

	/**
	 * The second argument is the mode: "0" is the first load, which picks the stream and starts or
	 * resumes playback, and "1" is a refresh after login, which only updates favor and vote state.
	 */
	private class GetPlayInfoAsyncTask extends AsyncTask<String, Integer, Integer> {
		private String type;
		@Override
		protected Integer doInBackground(String... strURL) {
			type = strURL[1];
			return load(strURL[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if ("1".equals(type)) {
				dismissDiagLog();
			}
			switch (result) {
			case 1:
				FavorBean favorBean = MsmediaApplication.favorBean;

				s_vote = favorBean.getS_vote();
				s_high = favorBean.getS_high();
				s_favor = favorBean.getS_favor();
				s_introtype = favorBean.getS_lrc();
				s_intro = favorBean.getS_intro();
				if ("-1".equals(MsmediaApplication.uid)) {
					favorImg.setImageResource(R.drawable.favor_unable);
				} else {
					if ("0".equals(s_favor)) {
						favorImg.setImageResource(R.drawable.favor_normal);
						favorState = false;
					} else {
						favorImg.setImageResource(R.drawable.novel_scroll_favor_pressed);
						favorState = true;
					}
				}

				// Vote value 0 means not voted, 1 supported and 2 opposed. Voting stays allowed
				// only for 0, and a value that is not a number disables it.
				if (MsmediaApplication.isLogined()) {
					try {
						Integer iVote = Integer.parseInt(s_vote);
						switch (iVote) {
							case 0:
								supporttxt.setImageResource(R.drawable.img_sup);
								opposetxt.setImageResource(R.drawable.img_opp);
								break;
							case 1:
								supporttxt.setImageResource(R.drawable.img_sup_checked);
								break;
							case 2:
								opposetxt.setImageResource(R.drawable.img_opp_checked);
								break;
						}
						isVoteAble = iVote == 0;
					} catch (Exception e) {
						isVoteAble = false;
					}
				}

				if ("0".equals(type)) {
					Log.i(TAG, "价钱："+MsmediaApplication.favorBean.getS_price());
					// A paid entry broadcasts fee.succeed when the consume type is not "1" and the
					// price description is not "0".
					if (!("1".equals(MsmediaApplication.consumeType))
							&& MsmediaApplication.favorBean.isPriceAble()&&!"0".equals(MsmediaApplication.priceDes)){
						Intent intent = new Intent("fee.succeed");
						sendBroadcast(intent);
					}

					// When the intro is a lyric file, its name is the part after the last slash
					// (a/b/c.lrc gives c.lrc), and it is downloaded under external storage for
					// showIntro to read.
					if ("1".equals(s_introtype)&& !"null".equals(s_introtype)) {
						String s = s_intro;
						lrc_name = s_intro.substring(s_intro.lastIndexOf("/") + 1);
						LrcHttpDownloader downloader = new LrcHttpDownloader();
						downloader.downFile(s_intro,new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/LinkerData/Cach/mp3/").toString(),lrc_name);
					}

					lowStreamURL = MsmediaApplication.favorBean.getS_addr();
					if ("0".equals(s_high)) {
						highStreamURL = "";
					} else {
						highStreamURL = MsmediaApplication.favorBean.getS_h_addr();
					}
					Log.i(TAG,"高低码流："+config.getVoice()+",s_high:"+s_high+",url:"+highStreamURL);
					// High quality is used only when the setting is on, s_high is "1" and a high
					// URL exists; otherwise the low URL plays.
					if (config.getVoice()&&"1".equals(s_high)&&CollectionUtil.isNotEmptyString(highStreamURL)) {
						urlCurrent = highStreamURL;
					}else {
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
					default:
						break;
					}

					Log.i(TAG, "urlCurrent:"+urlCurrent);
					// Only an http URL plays. With no player, the segment becomes the past one and
					// the resume prompt runs; with a player on another segment, the old position
					// is first saved under the old id. For the same segment, a paused player
					// restarts through playnew and a playing one gets the replaying command.
					if (urlCurrent.contains("http://")&&CollectionUtil.isNotEmptyString(urlCurrent)) {
						MsmediaApplication.playingName = novelname;
						MsmediaApplication.currentPlay = 1;
						playButton.setImageResource(R.drawable.button_pause_selector);
						if (MediaPlayService.mediaPlayer == null) {
							MsmediaApplication.pastSegmentID = MsmediaApplication.segmentID;
							showIsContinueDialog();
						}else {
							if (!MsmediaApplication.segmentID.equals(MsmediaApplication.pastSegmentID)) {
								Log.i(TAG, "保存上个音频的进度："+MediaPlayService.mediaPlayer.getCurrentPosition());
								playstateDatabase.saveData(MsmediaApplication.pastSegmentID, String.valueOf(MediaPlayService.mediaPlayer.getCurrentPosition()));
								MsmediaApplication.pastSegmentID = MsmediaApplication.segmentID;
								showIsContinueDialog();
							} else {
								if (!MediaPlayService.mediaPlayer.isPlaying()) {
									
									if (!MsmediaApplication.segmentID.equals(MsmediaApplication.pastSegmentID)) {
										showIsContinueDialog();
									} else {
										playnew(urlCurrent);
										dismissDiagLog();
									}
								} else {
									dismissDiagLog();
									Intent intent = new Intent(NovelListenActivity.this, MediaPlayService.class);
									intent.putExtra("play", "replaying");
									intent.putExtra("url", urlCurrent);
									startService(intent);
								}
							}
						}
						showIntro();
					} else {
						// Any other URL ends the screen after releasing the shared player.
						RomoteFileLoader.showMsg(NovelListenActivity.this,"网络错误，无法播放该资讯！");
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
			case 0:
			case 2:
			case -1:
				if ("0".equals(type)) {
					RomoteFileLoader.showMsg(NovelListenActivity.this, "未找到该资讯，无法播放");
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
				RomoteFileLoader.showMsg(NovelListenActivity.this, "余额不足，无法播放");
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
			if ("1".equals(type)) {
				showDiagLog("正在刷新...");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Selected tab: 0 before initView, 1 for the introduction and 2 for comments; the refresh
	 * callbacks use it.
	 */
	private int currentTag;
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Stream URL chosen by the last successful load; playnew, play and pause, and the prepared
	 * receiver use it.
	 */
	private String urlCurrent;
	private String html_url;
	/**
	 * The finish receiver clears it and the prepared receiver sets it again; changePlay saves the
	 * old position only while it is true.
	 */
	private boolean isSaveProgress = true;
	private String novelname;
	/**
	 * Favor flag from the server, where "0" means not favored; onResume reads it again.
	 */
	private String s_favor = "0";
	private boolean favorState;
	private int currentStreamType = 0;
	private String highStreamURL = "";
	private String lowStreamURL = "";
	private String s_high = "0"; 
	
	private String getInfoURL = MsmediaApplication.URL+"/segment/view/";
	private String lrc_name = "";

	private String sendCommentURL = MsmediaApplication.URL + "/comment/add/";
	private boolean isChange = false;
	private String s_intro;
	private String s_vote;
	private List<AdvBean> advBeans = new ArrayList<AdvBean>();
	private int currentAdvIndex = 0;
	private boolean isVoteAble;
	private String sendVoteURL = MsmediaApplication.URL + "/segment/vote";
	private int downstyle = 0;

	/**
	 * Read once when the activity object is created, so this screen does not see later changes to
	 * the favor list.
	 */
	private int playListSize = MsmediaApplication.favorBeans.size();

	private List<HashMap<String, String>> introList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> loadedIntros;

	private int currentPlayType;

	private String s_introtype;
	
	/**
	 * Created together with the activity object; it stores the saved position per segment id and
	 * the play history.
	 */
	private PlaystateDatabase playstateDatabase = new PlaystateDatabase(this);
	
	/**
	 * Loads the entry chosen by changePlay. Unlike the first load, it always plays the low-quality
	 * URL, records the play in history, and reloads the comments and introductions.
	 */
	private class ChangePlayInfoAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... strURL) {
			return load(strURL[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:
				s_high = MsmediaApplication.favorBean.getS_high();
				s_introtype = MsmediaApplication.favorBean.getS_lrc();
				s_intro = MsmediaApplication.favorBean.getS_intro();
				s_vote = MsmediaApplication.favorBean.getS_vote();
				s_favor = MsmediaApplication.favorBean.getS_favor();
				
				Log.i(TAG, "价钱："+MsmediaApplication.favorBean.getS_price());
				if (!("1".equals(MsmediaApplication.consumeType))
						&& MsmediaApplication.favorBean.isPriceAble()&&!"0".equals(MsmediaApplication.priceDes)) {
					Intent intent = new Intent("fee.succeed");
					sendBroadcast(intent);
				}
				Log.i(TAG, "s_intro    ==============="+s_intro);
				if ("1".equals(s_introtype)&&!"null".equals(s_introtype)) {
					lrc_name = s_intro.substring(s_intro.lastIndexOf("/")+1);
					LrcHttpDownloader downloader=new LrcHttpDownloader();
					downloader.downFile(s_intro, "LinkerData/Cach/mp3/", lrc_name);
				}

				lowStreamURL = MsmediaApplication.favorBean.getS_addr();
				if ("0".equals(s_high)) {
					highStreamURL = "http://203.0.113.48/uploads/news/audios/201301101320297908.mp3";
				} else {
					highStreamURL = MsmediaApplication.favorBean.getS_h_addr();
				}
				urlCurrent = lowStreamURL;

				Log.i(TAG, "urlCurrent:"+urlCurrent);
				if (urlCurrent.contains("http://")&&!urlCurrent.equals("null")) {
					MsmediaApplication.playingName = novelname;
					MsmediaApplication.currentPlay = 1;
					playButton.setImageResource(R.drawable.button_pause_selector);
					MsmediaApplication.pastSegmentID = MsmediaApplication.segmentID;
					
					// The position moves only here, once the new entry has loaded.
					currentPosition = tempPosition;
					showIsContinueDialog();
					if ("-1".equals(MsmediaApplication.uid)) {
						favorImg.setImageResource(R.drawable.favor_unable);
					} else {
						if ("0".equals(s_favor)) {
							favorImg.setImageResource(R.drawable.favor_normal);
							favorState = false;
						} else {
							favorImg
									.setImageResource(R.drawable.novel_scroll_favor_pressed);
							favorState = true;
						}
					}

					if (MsmediaApplication.isLogined()) {
						try {
							Integer iVote = Integer.parseInt(s_vote);
							switch (iVote) {
							case 0:
								supporttxt.setImageResource(R.drawable.img_sup);
								opposetxt.setImageResource(R.drawable.img_opp);
								break;
							case 1:
								supporttxt
										.setImageResource(R.drawable.img_sup_checked);
								
								opposetxt.setImageResource(R.drawable.img_opp);
								break;
							case 2:
								supporttxt.setImageResource(R.drawable.img_sup);
								opposetxt
										.setImageResource(R.drawable.img_opp_checked);
								break;
							}
							isVoteAble = iVote == 0;
						} catch (Exception e) {
							isVoteAble = false;
						}
					}

					long play_time = System.currentTimeMillis();
					String uid = MsmediaApplication.uid;
					String pciUrl = MsmediaApplication.favorBean.getS_pic();
					// Only the picture's file name, the part after the last slash, is stored in
					// the play-history row along with the current time.
					String s_pic = pciUrl.substring(pciUrl.lastIndexOf("/")+1);
					PlayListBean playListBean = new PlayListBean(uid,MsmediaApplication.favorBean.getSegmentID(), 
							MsmediaApplication.favorBean.getS_name(), s_pic, play_time);
					playstateDatabase.updatePlayList(playListBean);
					commentLoadIndex = 0;
					GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
					// Type "1" clears the comment input when the reload finishes.
					getCommentlistAsyncTask.execute("1",String.valueOf(commentLoadIndex));
					introLoadIndex = 0;
					showIntro();
				} else {
					RomoteFileLoader.showMsg(NovelListenActivity.this, "网络错误，无法播放该资讯！");
					MsmediaApplication.playingName="";
					if (MediaPlayService.mediaPlayer != null) {
						MediaPlayService.mediaPlayer.reset();
						MediaPlayService.mediaPlayer.release();
						MediaPlayService.mediaPlayer = null;
					}
					finish();
				}
				break;
			case 0:
			case 2:
			case -1:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "未找到该资讯，无法播放");
				MsmediaApplication.playingName = "";
				if (MediaPlayService.mediaPlayer != null) {
					MediaPlayService.mediaPlayer.reset();
					MediaPlayService.mediaPlayer.release();
					MediaPlayService.mediaPlayer = null;
				}
				finish();
				break;
			case -2:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "余额不足，无法播放");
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
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * The arguments are the mode ("1" clears the input box afterwards) and the page index. Replay
	 * segments use the replay comment URL with the channel id, and others use the comment list
	 * URL. Results: -1 when the connection state is not 0, 0 for no reply, 2 when ret is not 1,
	 * and 1 for success.
	 */
	private class GetCommentlistAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		private String type;
		private List<CommentBean> comments;

		@Override
		protected Integer doInBackground(String... params) {
			type = params[0];
			String index = params[1];
			RuntimeVariable.CurrentPlayType playType = RuntimeVariable.currentPlayType;
			
			String url_list;
			NameValuePair pair, pair1;
			pair = new BasicNameValuePair("token", MsmediaApplication.getToken());
			pair1 = new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
			switch (playType) {
			case REPLAY:
				NameValuePair pair2 = new BasicNameValuePair("jmid",channelID);
				url_list = RuntimeVariable.GET_REPLAY_COMMENTS_URL
						+ segmentID + "/" + index;
				jsonDate = new HttpPostClient().post(url_list, pair, pair2, pair1);
				break;
			default:
				url_list = MsmediaApplication.URL + "/comment/list/"+ segmentID + "/" + index;
				jsonDate = new HttpPostClient().post(url_list, pair, pair1);
				break;
			}

			Integer integer;
			if (RuntimeVariable.connectionStates != 0) {
				integer = -1;
			} else if (jsonDate == null) {
				integer = 0;
			} else {
				if (jsonDate != null) {
					Log.i("json-comment", jsonDate);
					int result = parseJson(jsonDate);
					comments = loadedComments;

					if (result == 1) {
						integer = 1;
					} else {
						return 2;
					}
				} else {
					integer = 0;
				}
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case -1:
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "获取评论列表失败！");
				break;
			case 1:
				// Page 0 replaces the list; later pages append.
				if (commentLoadIndex == 0) {
					cList.clear();
				}
				if (comments != null) {
					cList.addAll(comments);
				}
				commentAdapter.notifyDataSetChanged();
				if ("1".equals(type)) {
					showDialog();
				}
				Log.i(TAG, "len:" + cList.size());
				break;
			}
			// Sent for every outcome; the handler scrolls the list and advances commentLoadIndex.
			myHandler.sendEmptyMessage(4);
			isRefreshing = false;
			interactivertl.onHeaderRefreshComplete();
			interactivertl.onFooterRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Posts the input text with the token and key as a multipart form with an empty afile part;
	 * the result codes match GetCommentlistAsyncTask.
	 */
	private class SendCommentAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... strings) {
			String sendcommenturl = strings[0] + segmentID;
			Log.i(TAG, "sendcommenturl:" + sendcommenturl);

			NameValuePair pair, pair1;
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			pair = new BasicNameValuePair("con", textEtxt.getText().toString());
			pair1 = new BasicNameValuePair("token", MsmediaApplication.getToken());
			params1.add(pair);
			params1.add(pair1);
			jsonDate = new HttpPostClient().postPic(sendcommenturl, "afile", "","con", textEtxt.getText().toString(), "token",MsmediaApplication.getToken(), "apiSecretKey",MsmediaApplication.apiSecretKey);
			Log.i(TAG, "con:" + textEtxt.getText().toString());

			Integer integer;
			if (RuntimeVariable.connectionStates != 0) {
				integer = -1;
			} else if (jsonDate == null) {
				integer = 0;
			} else {
				if (jsonDate != null) {
					Log.i("json-send-comment", jsonDate);
					int result = parseSendJson(jsonDate);

					if (result == 1) {
						integer = 1;
					} else {
						return 2;
					}
				} else {
					integer = 0;
				}
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.i(TAG, "result:" + result);
			switch (result) {
			case -1:
				dismissDiagLog();
				RomoteFileLoader.showMsg(NovelListenActivity.this, "网络错误，请稍后再发！");
				break;
			case 0:
				dismissDiagLog();
				RomoteFileLoader.showMsg(NovelListenActivity.this, "服务器没有响应！");
				break;
			case 1:
				// On success the progress dialog stays up while page 0 reloads; that task
				// dismisses it and clears the input.
				commentLoadIndex = 0;
				GetCommentlistAsyncTask getCommentlistAsyncTask = new GetCommentlistAsyncTask();
				getCommentlistAsyncTask.execute("1", String.valueOf(commentLoadIndex));
				break;
			case 2:
				dismissDiagLog();
				RomoteFileLoader.showMsg(NovelListenActivity.this, "发送失败！");
				break;

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("请稍候...");
		}
	}

	/**
	 * Posts to the vote URL plus "/1" or "/2". On success, the matching image is checked and
	 * further votes are blocked; a ret other than 1 shows nothing.
	 */
	private class VoteAsyncTask extends AsyncTask<String, Integer, Integer> {
		private String type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDiagLog("请稍候...");

		}

		@Override
		protected Integer doInBackground(String... strurl) {
			type = strurl[1];
			Integer returnresult = 0;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair pair1 = new BasicNameValuePair("segmentID", segmentID);
			NameValuePair pair2 = new BasicNameValuePair("apiSecretKey",MsmediaApplication.apiSecretKey);
			params.add(pair);
			Log.i(TAG, "url:" + strurl[0] + "/" + strurl[1] + ",segmentID:"+ segmentID);
			String jsondata = new HttpPostClient().post(strurl[0] + "/" + strurl[1], pair, pair1, pair2);
			if (RuntimeVariable.connectionStates != 0) {
				return 0;
			} else {
				Log.i(TAG, "vote-connectstate: " + RuntimeVariable.connectionStates);
				if (jsondata != null) {
					dismissDiagLog();
					Log.i(TAG, "vote-json" + jsondata);
					int result = parseFavorJsondata(jsondata, "ret");

					if (result == 1) {
						returnresult = 1;
					} else {
						returnresult = -1;
					}
				} else {
					return 2;
				}
			}
			return returnresult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissDiagLog();
			switch (result) {
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelListenActivity.this, "操作失败");
				break;
			case 1:
				if ("1".equals(type)) {
					supporttxt.setImageResource(R.drawable.img_sup_checked);
				} else {
					opposetxt.setImageResource(R.drawable.img_opp_checked);
				}
				isVoteAble = false;
				break;
			case -1:
				break;
			}
		}
	}
	
	/**
	 * On a player error, the shared player is released, the current play state and program ids are
	 * cleared, and the screen finishes.
	 */
	private class MyErrorBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			RomoteFileLoader.showMsg(NovelListenActivity.this, "网络错误");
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
	
	/**
	 * When a track ends, the UI is reset to stopped, and inside a favor list that is not at its
	 * last entry the next entry starts through gotoPlay. isSaveProgress is false, so changePlay
	 * does not store the finished track's position.
	 */
	private class MyCompletionListner extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isSaveProgress = false;
			playButton.setImageResource(R.drawable.button_play_selector);
			MsmediaApplication.isPlaying = false;
			progressBar.setProgress(0);
			playTime.setText("00:00:00");
			NovelListenActivity.isRestart = true;
			MsmediaApplication.currentPlay = 0;
			if (MsmediaApplication.isSpecialCurrent && currentPosition < playListSize-1) {
				isSaveProgress = false;
				gotoPlay(currentPosition+1);
			} 
		}
	}

	/**
	 * When the new stream is ready, paid entries report the charge and broadcast fee.succeed, and
	 * the current channel, program and URL are published to the shared state. isChange is then
	 * cleared so the progress labels show real times, and the buffering dialog closes.
	 */
	private class MyPreparedBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "价钱："+MsmediaApplication.favorBean.getS_price());
			if (!("1".equals(MsmediaApplication.consumeType))
					&& MsmediaApplication.favorBean.isPriceAble()&&!"0".equals(MsmediaApplication.priceDes)) {
				RomoteFileLoader.showMsg(NovelListenActivity.this,"已成功扣除" + MsmediaApplication.priceDes + "金币");
				Intent intent1 = new Intent("fee.succeed");
				sendBroadcast(intent1);
			}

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
	}// end of PreparedBroadCastReceiver

	/**
	 * Converts position and total in milliseconds to a percentage; for example, 30000 of 120000
	 * gives 25. The labels stay at zeros while isChange is set.
	 */
	private class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", 0);
			int total = intent.getIntExtra("total", 0);
			int progress = position * 100 / total;
			if (isChange) {
				playTime.setText("00:00:00");
				totalTime.setText("00:00:00");
			} else {
				playTime.setText(time2str(position));
				totalTime.setText(time2str(total));
			}
			progressBar.setProgress(progress);
			progressBar.invalidate();
		}
	}// end of ProgressBroadCastReceiver
	
}
