/*
 * Runs the app's main screen. It embeds the program page in a view flipper and adds a slide-out
 * menu and a bottom player bar with play/pause, a volume popup and a picker that routes audio to
 * the phone speaker or to a network box. Playback state is shared through static RuntimeVariable
 * fields (play_status, currentDevice, currentPlayType). The play button either commands the box's
 * connection directly or drives local playback with "broadcast.originator.mainpage" broadcasts or
 * MediaPlayService intents. PlayerMessageReciver updates the bar from the replies. Device-listener
 * callbacks keep the picker's adapter in step, and onCreate starts a version check that may lead
 * to a download shown in a dialog and an ongoing notification.
 */
package com.solvitor.msmedia;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.service.DeviceListener;
import com.solvitor.lplay.service.LPlayService;
import com.solvitor.msmedia.adapter.MenuListViewAdapter;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.bean.MenuBean;
import com.solvitor.msmedia.bean.SplashBean;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.DownFavorActivity;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelListActivity;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.PsInfoResultActivity;
import com.welmemex.msmedia.SettingActivity;
import com.welmemex.msmedia.TopicSubscriptionsActivity;
import com.welmemex.msmedia.bean.VersionBean;
import com.welmemex.msmedia.downloadversion.CacheFileManager;
import com.welmemex.msmedia.downloadversion.OfflineDownloadEvent;
import com.welmemex.msmedia.downloadversion.OfflineDownloadManager;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.Configure;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.view.VerticalSeekBar;
import com.welmemex.msmedia.wifi.WifiCommond;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity_1 extends ActivityGroup implements OnClickListener, OnTouchListener,
		OnGestureListener, DeviceListener {

	public static final String TAG = "MainActivity";
	/**
	 * Static handle to the activity, assigned at the start of onCreate so other classes can reach
	 * the most recently created instance.
	 */
	public static MainActivity_1 instants;
	private ImageView imgLogoView, imgMenu, imgPlayLogo, imgPlayController,
			imgDel,imgMainVolumeController;
	private Button btnWifiList;
	private AlwaysMarqueeTextView txtPlayingProgram;

	private MenuListViewAdapter adapter;
	private View wifiListView;
	private View volumeControllerView;
	private ListView lstMenu;
	private ListView lstWifiList;
	private RelativeLayout mainLLt,rlayDel, topRlayout;
	private LinearLayout linmenu, menullt;
	/**
	 * Singleton told which device is selected after each picker change, and asked for playback
	 * info when a box's volume is read or set.
	 */
	private WifiCommond wific = WifiCommond.getInstance();
	private RomoteFileLoader showMessage = new RomoteFileLoader();

	private ViewFlipper mainViewflipper;

	/**
	 * Registered in init and unregistered in onDestroy, so the activity only hears player
	 * broadcasts between those two calls.
	 */
	private PlayerMessageReciver receiver;
	/**
	 * One reusable intent with action "broadcast.originator.mainpage"; its "broadcast_key" extra
	 * is replaced with a fresh map before every send.
	 */
	private Intent broadcastIntent;
	private Animation aniDelUp, aniDelDown;
	private ImageView imgWifiMusicBox;
	private PopupWindow wifiMusicBoxPopupWindow;
	private PopupWindow volumControllerWindow;
	private ProgramGestureDetector mGestureDetector;
	/**
	 * Time of the last back press that showed the exit toast; dialogExit compares against it to
	 * detect a second press within 2000 ms.
	 */
	private long exitInterval;
	private MsmediaApplication application;
	private LayoutInflater mLayoutInflater;

	private ProgressDialog mProgressDialog;
	private AudioManager am; // 音量调节相关
	private Resources r;

	/**
	 * MainPage切换回调handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				RuntimeVariable.play_status = 1;
				imgPlayController.setImageDrawable(r.getDrawable(R.drawable.pause_img_selector));
				break;
			case 1:
				RuntimeVariable.play_status = 0;
				imgPlayController.setImageDrawable(r.getDrawable(R.drawable.play_img_selector));
				break;
			case 3:
				deviceAdapter.notifyDataSetChanged();
				// 0 is View.VISIBLE.
				imgWifiMusicBox.setVisibility(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	/** 进度条进度 */
	private int mProgressStatus = 0;
	/**
	 * Notification id shared by the progress updates (notify) and by cancelDownload and complete
	 * (cancel), so all of them act on the same notification.
	 */
	private int _ID = 273;
	/**
	 * Same object as RuntimeVariable.deviceAdapter. Index 0 always holds the phone-speaker entry,
	 * because initView adds it first and deviceRemoved only removes type-2 entries.
	 */
	private ArrayAdapter<DeviceDisplay> deviceAdapter;
	private VerticalSeekBar volumebar;
	private VolumeOnSeekBarChangeListener volumeOnSeekBarChangeListener;
	private LPlayService service;
	/**
	 * Picker row last painted red; the next selection paints it white again so only one row is
	 * highlighted.
	 */
	private TextView lastSelectedDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "oncreate()");
		instants = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_1);
		// initView builds the views, the volume bar and the device adapter that onResume and the
		// listeners set up in init rely on, so it runs first.
		initView();
		init();
	}

	@Override
	protected void onResume() {
		// The tag must be set to a number beforehand (the layout starts it at 0; opening the
		// volume popup sets 1). A null tag becomes the string "null" and parseInt throws. Tag 1
		// means the bar should mirror the current device's volume.
		int tagInt = Integer.parseInt(String.valueOf(imgMainVolumeController
				.getTag()));
		switch (tagInt) {
		case 1:
			int volume = getVolume();
			volumebar.setProgress(volume);
			break;
		}
		SplashBean splashData = MsmediaApplication.splashData;
		if (splashData != null
				&& CollectionUtil.isNotEmptyString(splashData.getPic())) {
			new RomoteFileLoader();
		}
		// An empty logo URL falls back to the no_play image; otherwise the bitmap is fetched by
		// RomoteFileLoader.returnBitMap.
		if (CollectionUtil.isNotEmptyString(RuntimeVariable.currentProgramLogo)) {
			imgPlayLogo.setImageBitmap(RomoteFileLoader
					.returnBitMap(RuntimeVariable.currentProgramLogo));
		} else {
			imgPlayLogo.setImageResource(R.drawable.no_play);
		}
		// The listener is added on every resume and removed only in onDestroy.
		service = LPlayService.getInstance();
		service.startService();
		service.addDeviceListener(this);
		// Type 2 is a network box and type 1 is the phone speaker. Only for a box does resume
		// rebuild the play icon and the clickability from play_status (1 playing, 0 or 2 not
		// playing).
		if (RuntimeVariable.currentDevice.getType() == 2) {
			switch (RuntimeVariable.play_status) {
			case 1:
				imgPlayController.setImageDrawable(r
						.getDrawable(R.drawable.pause_img_selector));
				imgWifiMusicBox.setImageResource(R.drawable.wifi_onair);
				imgLogoView.setClickable(true);
				txtPlayingProgram.setClickable(true);
				txtPlayingProgram.setText(RuntimeVariable.CurrentLiveProgramName);
				break;
			case 0:
			case 2:
				imgPlayController.setImageDrawable(r
						.getDrawable(R.drawable.play_img_selector));
				imgWifiMusicBox.setImageResource(R.drawable.button_wifi_selector);
				imgLogoView.setClickable(false);
				txtPlayingProgram.setClickable(false);
				break;
			}
		} else {
			imgWifiMusicBox.setImageResource(R.drawable.button_wifi_selector);
		}
		// Each resume closes the slide menu: out is cleared, the overlay is hidden and the main
		// layout is put back at x 0.
		out = false;
		menullt.setVisibility(View.INVISIBLE);
		mainLLt.layout(0, 0, mainLLt.getWidth(), mainLLt.getHeight());
		linmenu.setVisibility(View.INVISIBLE);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown order: leave the application's activity list, stop receiving broadcasts, stop
		// the box if it is the current output, then stop device callbacks.
		application.activities.remove(this);
		unregisterReceiver(receiver);
		if (RuntimeVariable.currentDevice.getType() == 2)
			((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection).stop();
		service.removeDeviceListener(this);
	}

	/**
	 * Menu rows are MenuBean items; clicks go to lis, which branches on the bean's type rather
	 * than on the row position.
	 */
	private void initMenu() {
		lstMenu = (ListView) findViewById(R.id.lstMenu);
		adapter = new MenuListViewAdapter(this);
		lstMenu.setAdapter(adapter);
		lstMenu.setOnItemClickListener(lis);
	}

	/**
	 * Type 1 opens login or profile depending on login state, 2 subscriptions, 3 the personal
	 * list, 4 settings, 5 exit, 6 downloads and favorites. Types 3 and 6 need a uid other than
	 * "-1". Any other type does nothing.
	 */
	private OnItemClickListener lis = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			MenuBean bean = (MenuBean) adapter.getItem(arg2);
			Log.i("in", arg2 + "");
			switch (bean.getType()) {
			//个人信息
			case 1: {
				Intent intent = null;
				if (!MsmediaApplication.isLogined()) {
					intent = new Intent(MainActivity_1.this, LoginActivity.class);
				} else
					intent = new Intent(MainActivity_1.this,
							PsInfoResultActivity.class);
				startActivity(intent);
				break;
			}
			//订阅
			case 2: {
				Intent intent = new Intent(MainActivity_1.this,
						TopicSubscriptionsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "订    阅");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			//我的
			case 3: {
				// A uid of "-1" is treated as not logged in, so the user gets a message and the
				// login page instead.
				if ("-1".equals(MsmediaApplication.uid)) {
					RomoteFileLoader.showMsg(getApplicationContext(), "请登录后查看");
					Intent intent = new Intent(MainActivity_1.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent mIntent = new Intent(MainActivity_1.this,
							NovelListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("channelID", null);
					bundle.putString("c_name", "我的");
					bundle.putString("icon", null);

					bundle.putInt("wheretonovellist", 134);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
				}
				break;
			}
			//设置
			case 4:
				Intent intent = new Intent(MainActivity_1.this,
						SettingActivity.class);
				startActivity(intent);
				break;
			case 5:
				// See exit(): it may show a dialog or, while a box is playing, do nothing.
				exit();

				break;

			case 6: {
				if ("-1".equals(MsmediaApplication.uid)) {
					RomoteFileLoader.showMsg(getApplicationContext(), "请登录后查看");
					Intent intent2 = new Intent(MainActivity_1.this,
							LoginActivity.class);
					startActivity(intent2);
				} else {
					Intent intent2 = new Intent(MainActivity_1.this,
							DownFavorActivity.class);
					intent2.putExtra("fromWhere", 12);
					intent2.putExtra("isSelector", 0);
					startActivity(intent2);
				}
				break;
			}

			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		switch (id) {
		// The logo and the program title open the player page for currentPlayType:
		// NovelPlayActivity for on-demand, local and replay, PlayerPageActivity for live. Other
		// types open nothing.
		case R.id.imgPlayLogo:
		case R.id.txtPlayingProgram:
			switch (RuntimeVariable.currentPlayType) {
			case ON_DEMAND:
			case LOCAL:
			case REPLAY:
				intent = new Intent(this, NovelPlayActivity.class);
				startActivity(intent);
				break;
			case LIVE:
				intent = new Intent(this, PlayerPageActivity.class);
				startActivity(intent);
				break;
			}
			break;
		case R.id.imgWifiMusicBox:
			showWifiListWindow();
			break;
		// Tag 1 marks the volume popup as open, so onResume and the volume keys keep the bar in
		// sync; the popup's outside-touch handler resets it to 0.
		case R.id.imgMainVolumeController:
			imgMainVolumeController.setTag(1);
			showVolumeControllerWindow();
			imgMainVolumeController.setImageResource(R.drawable.img_volume_controller);
			break;
		// For a box (type 2), play or pause goes straight to the connection, and the bar changes
		// only if the call returns true. For the phone, play_status 0 or 2 starts playback (LIVE
		// sends code 20 with the URL, other types start MediaPlayService with "playing") and 1
		// pauses (code 21 or "pause"). The handler flips the icon right away, and the receiver
		// later dismisses the loading dialog when code 20/25 or 21/26 comes back.
		case R.id.imgPlayController:
			boolean result;
			HashMap<String, Object> contents = new HashMap<String, Object>();
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				switch (RuntimeVariable.play_status) {
				case 0:
				case 2:
					showProgressDialog();
					result = ((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection)
							.play(RuntimeVariable.LIVE_PLAY_URL);
					if (result) {
						handler.sendEmptyMessage(0);
						dismissProgressDialog();
						imgWifiMusicBox.setImageResource(R.drawable.wifi_onair);
					}
					break;
				case 1:
					result = ((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection).pause();
					if (result) {
						handler.sendEmptyMessage(1);
						dismissProgressDialog();
						imgWifiMusicBox.setImageResource(R.drawable.button_wifi_selector);
					}
					break;
				}

				break;
			default:
				switch (RuntimeVariable.play_status) {
				case 0:
				case 2:
					showProgressDialog();
					switch (RuntimeVariable.currentPlayType) {
					case NO_PLAY:
						break;
					case LIVE:
						contents.put("play_states", 20);
						contents.put("url", RuntimeVariable.LIVE_PLAY_URL);
						broadcastIntent.putExtra("broadcast_key", contents);
						sendBroadcast(broadcastIntent);
						handler.sendEmptyMessage(0);
						break;
					default:
						intent = new Intent();
						intent.setClass(MainActivity_1.this, MediaPlayService.class);
						intent.putExtra("play", "playing");
						intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
						startService(intent);
						handler.sendEmptyMessage(0);
						break;
					}
					break;


				case 1:
					switch (RuntimeVariable.currentPlayType) {
					case NO_PLAY:
						break;
					case LIVE:
						contents.put("play_states", 21);
						broadcastIntent.putExtra("broadcast_key", contents);
						sendBroadcast(broadcastIntent);
						handler.sendEmptyMessage(1);
						break;
					default:
						intent = new Intent();
						intent.setClass(MainActivity_1.this, MediaPlayService.class);
						intent.putExtra("play", "pause");
						intent.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
						startService(intent);
						handler.sendEmptyMessage(1);
						break;
					}
					break;
				}
				break;
			}
			break;
		// 菜单
		case R.id.imgMenu:
			if (!out) {
				linmenu.setVisibility(View.VISIBLE);
				Animation an = AnimationUtils.loadAnimation(this,
						R.anim.push_right_in);
				an.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						menullt.setVisibility(View.VISIBLE);
						mainLLt.layout(-linmenu.getWidth(), 0,
								mainLLt.getWidth() - linmenu.getWidth(),
								linmenu.getHeight());
					}
				});
				mainLLt.startAnimation(an);
				out = true;
			}
			break;
		// menuLLt is the overlay over the shifted content; tapping it reverses the slide.
		// setFillAfter keeps the final frame, and layout() moves the view back to x 0 right away.
		case R.id.menuLLt:
			if (out) {
				menullt.setVisibility(View.INVISIBLE);
				Animation an = AnimationUtils.loadAnimation(this,
						R.anim.push_left_in);
				an.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						linmenu.setVisibility(View.INVISIBLE);
					}
				});
				an.setFillAfter(true);
				mainLLt.startAnimation(an);
				mainLLt.layout(0, 0, mainLLt.getWidth(), mainLLt.getHeight());
				out = false;
			}
			break;
		case R.id.btnWifiList:
			Intent i = new Intent(MainActivity_1.this, WifiMusicBoxListActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * True while the slide menu is open; onClick, dispatchKeyEvent and onResume read and reset it.
	 */
	boolean out = false;

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent me1, MotionEvent me2, float xVelocity,
			float yLength) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
			float arg2, float arg3) {
		// onScroll is the only gesture callback that returns true, so scrolls are the only
		// gestures the detector reports as consumed.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards raw touches to the gesture detector built in initView, with this activity as
		// its listener.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Must run after initView. Registers the receiver for the five sender actions, prepares the
	 * outgoing broadcast intent, starts AACPlayerService, builds the delete-bar animations and the
	 * download notification, then starts the version check.
	 */
	private void init() {
		application = (MsmediaApplication) MainActivity_1.this.getApplication();
		application.activities.add(this);
		Configure.init(this);
		receiver = new PlayerMessageReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		filter.addAction("broadcast.originator.accplayerservice");
		filter.addAction("broadcast.originator.ondemandpage");
		filter.addAction("broadcast.originator.programmainpage");
		filter.addAction("broadcast.originator.wifimusicbox.service");
		registerReceiver(receiver, filter);
		broadcastIntent = new Intent("broadcast.originator.mainpage");
		startService(AACPlayerService.class);
		// When del_up ends, the top bar is swapped for the delete bar, and the flipper is
		// re-anchored below rlayDel and above incPlayer so the content does not overlap it.
		aniDelUp = AnimationUtils.loadAnimation(this, R.anim.del_up);
		aniDelUp.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				topRlayout.setVisibility(View.GONE);
				rlayDel.setVisibility(View.VISIBLE);
				imgDel.setImageResource(R.drawable.del);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.rlayDel);
				params.addRule(RelativeLayout.ABOVE, R.id.incPlayer);
				mainViewflipper.setLayoutParams(params);
			}
		});

		// del_down reverses the swap at animation start, so the top bar is back before the delete
		// bar animates away, and the flipper is anchored below topRlayout again.
		aniDelDown = AnimationUtils.loadAnimation(this, R.anim.del_down);
		aniDelDown.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				topRlayout.setVisibility(View.VISIBLE);
				rlayDel.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.topRlayout);
				params.addRule(RelativeLayout.ABOVE, R.id.incPlayer);
				mainViewflipper.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});

		// 取得AudioManager对象
		am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		CacheFileManager.init(this);
		initNotification();
		System.out.println("RuntimeVariable.VERSION_URL==>>"
				+ RuntimeVariable.VERSION_URL);
		// Runs once per onCreate; its result decides between the update dialog and the login
		// check.
		new VersionTask().execute(RuntimeVariable.VERSION_URL);
	}

	/**
	 * Builds the download notification once. The progress callback later rewrites its RemoteViews
	 * and re-posts it under _ID. FLAG_ONGOING_EVENT keeps it shown until it is cancelled, and
	 * tapping it reopens this activity with FLAG_ACTIVITY_SINGLE_TOP.
	 */
	private void initNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		CharSequence tickerText = getString(R.string.app_name);
		int icon = android.R.drawable.stat_sys_download;
		notificationManager = (NotificationManager) getSystemService(ns);
		notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, this.getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		contentView = new RemoteViews(getPackageName(), R.layout.home_notification);
		contentView.setTextViewText(R.id.notificationTitle, tickerText);
		contentView.setTextViewText(R.id.notificationPercent, mProgressStatus
				+ "%");
		contentView.setProgressBar(R.id.notificationProgress, 100,
				mProgressStatus, false);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
	}

	/**
	 * Back is handled on ACTION_DOWN in priority order (open menu, wifi popup, volume popup, then
	 * the exit check) and is consumed for every action. Volume keys while playing let super change
	 * the system volume first and then sync the bar if the popup is open. Otherwise they fall
	 * through to the default handling. Menu is swallowed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		switch (code) {
		// 物理按键 --- 返回
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (out) {
					menullt.setVisibility(View.INVISIBLE);
					Animation an = AnimationUtils.loadAnimation(this,
							R.anim.push_left_in);
					an.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							linmenu.setVisibility(View.INVISIBLE);
						}
					});
					an.setFillAfter(true);
					mainLLt.startAnimation(an);
					mainLLt.layout(0, 0, mainLLt.getWidth(),
							mainLLt.getHeight());
					out = false;
				} else if (wifiMusicBoxPopupWindow != null
						&& wifiMusicBoxPopupWindow.isShowing()) {
					wifiMusicBoxPopupWindow.dismiss();
					// Cleared so the next open builds a fresh popup; showWifiListWindow always
					// constructs a new one.
					wifiMusicBoxPopupWindow = null;

				} else if (volumControllerWindow != null
						&& volumControllerWindow.isShowing()) {
					volumControllerWindow.dismiss();
					volumControllerWindow = null;
				} else {
					dialogExit();
				}
			}
			return true;
		// 音量控制
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& RuntimeVariable.play_status == 1) {
				// super must run before reading the volume so the bar shows the level after the
				// key's change.
				super.dispatchKeyEvent(event);
				int tagInt = Integer.parseInt(String
						.valueOf(imgMainVolumeController.getTag()));
				switch (tagInt) {
				case 1:
					volumebar.setProgress(getPhoneVolume());
					return true;
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The program page is started as an embedded child activity with id "Module1", and its decor
	 * view becomes the flipper's content. The volume popup and the device picker popup are
	 * inflated here once and reused for every showing.
	 */
	private void initView() {
		r = this.getResources();
		imgLogoView = (ImageView) findViewById(R.id.imgLogo);
		mGestureDetector = new MainActivity_1.ProgramGestureDetector(this, this);
		mainViewflipper = (ViewFlipper) findViewById(R.id.mainViewflipper);
		Intent i = new Intent(this, ProgramMainActivity.class);
		mainViewflipper.addView(getLocalActivityManager().startActivity(
				"Module1", i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
				.getDecorView());

		linmenu = (LinearLayout) findViewById(R.id.menu);
		imgMenu = (ImageView) findViewById(R.id.imgMenu);
		imgMenu.setClickable(true);
		imgMenu.setOnClickListener(this);

		imgPlayLogo = (ImageView) findViewById(R.id.imgPlayLogo);
		imgPlayLogo.setOnClickListener(this);
		imgPlayLogo.setClickable(false);

		imgPlayController = (ImageView) findViewById(R.id.imgPlayController);
		imgPlayController.setOnClickListener(this);
		imgPlayController
				.setImageResource(R.drawable.img_play_controller_no_play);

		txtPlayingProgram = (AlwaysMarqueeTextView) findViewById(R.id.txtPlayingProgram);
		txtPlayingProgram.setOnClickListener(this);
		imgPlayLogo.setClickable(false);

		imgDel = (ImageView) findViewById(R.id.imgDel);
		topRlayout = (RelativeLayout) findViewById(R.id.topRlayout);
		rlayDel = (RelativeLayout) findViewById(R.id.rlayDel);
		mainLLt = (RelativeLayout) findViewById(R.id.mainLLt);
		menullt = (LinearLayout) findViewById(R.id.menuLLt);
		menullt.setOnClickListener(this);
		menullt.setVisibility(View.INVISIBLE);

		imgMainVolumeController = (ImageView) findViewById(R.id.imgMainVolumeController);
		imgMainVolumeController.setOnClickListener(this);

		imgWifiMusicBox = (ImageView) findViewById(R.id.imgWifiMusicBox);
		imgWifiMusicBox.setClickable(true);
		imgWifiMusicBox.setOnClickListener(this);
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		wifiListView = mLayoutInflater.inflate(R.layout.wifi_pop_window, null);

		volumeControllerView = mLayoutInflater.inflate(
				R.layout.volume_controller_popup_window, null);
		volumebar = (VerticalSeekBar) volumeControllerView
				.findViewById(R.id.volumebar);
		volumeOnSeekBarChangeListener = new VolumeOnSeekBarChangeListener();
		volumebar
				.setOnSeekBarChangeListener(volumeOnSeekBarChangeListener);

		// The shared adapter is created here. The phone speaker is always added first with a null
		// device and type 1, and it starts as currentDevice.
		RuntimeVariable.deviceAdapter = new ArrayAdapter<DeviceDisplay>(this,
				R.layout.mms_simple_list_item);

		initMenu();
		deviceAdapter = RuntimeVariable.deviceAdapter;
		DeviceDisplay phone = new DeviceDisplay(null);
		phone.setName("手机喇叭");
		phone.setType(1);
		deviceAdapter.add(phone);
		RuntimeVariable.currentDevice = phone;
		lstWifiList = (ListView) wifiListView.findViewById(R.id.lstWifiList);
		lstWifiList.setAdapter(deviceAdapter);
		// A row click highlights it, and nothing else happens if it is already current. Choosing
		// the phone while a box plays stops the box and resumes local playback (LIVE code 20 or
		// "playing"). Choosing a box while nothing plays just makes it current. In every
		// non-returning path currentDevice and wific are updated at the end; for the phone the
		// device passed is null.
		lstWifiList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (lastSelectedDevice != null)
					lastSelectedDevice.setTextColor(r
							.getColor(R.color.white));

				TextView textView = (TextView) view;
				textView.setTextColor(r.getColor(R.color.red));
				lastSelectedDevice = textView;
				DeviceDisplay selectedDevice = RuntimeVariable.deviceAdapter
						.getItem(position);
				if (!RuntimeVariable.currentDevice.equals(selectedDevice)) {
					HashMap<String, Object> contents;
					boolean ret;
					switch (selectedDevice.getType()) {
					case 1:
						if (RuntimeVariable.play_status == 1
								&& RuntimeVariable.currentDevice.getType() == 2) {
							if (wific != null) {
								ret = ((LPlayDeviceConnection) RuntimeVariable.currentDevice.getDevice().connection)
										.stop();
								System.out.println("ret=" + ret);
							}
							imgWifiMusicBox
									.setImageResource(R.drawable.button_wifi_selector);
							Intent intent;
							switch (RuntimeVariable.currentPlayType) {
							case LIVE:
								contents = new HashMap<String, Object>();
								contents.put("play_states", 20);
								contents.put("url",
										RuntimeVariable.LIVE_PLAY_URL);
								broadcastIntent.putExtra("broadcast_key",
										contents);
								sendBroadcast(broadcastIntent);
								break;
							default:
								intent = new Intent();
								intent.setClass(MainActivity_1.this,
										MediaPlayService.class);
								intent.putExtra("play", "playing");
								intent.putExtra("url",
										RuntimeVariable.LIVE_PLAY_URL);
								startService(intent);
								break;
							}

						}
						RuntimeVariable.currentDevice = selectedDevice;
						break;
					case 2:
						// Switching to a box while playing: a box that plays is stopped and local
						// playback is paused first, then the box is told to play. On success the box
						// becomes current and the method returns early. On failure local playback is
						// restarted and the phone becomes current.
						if (RuntimeVariable.play_status == 1) {
							if (RuntimeVariable.currentDevice.getType() == 2)
								((LPlayDeviceConnection) RuntimeVariable.currentDevice.getDevice().connection).stop();
							Intent intent;
							switch (RuntimeVariable.currentPlayType) {
							case LIVE:
								contents = new HashMap<String, Object>();
								contents.put("play_states", 21);
								contents.put("url",
										RuntimeVariable.LIVE_PLAY_URL);
								broadcastIntent.putExtra("broadcast_key",
										contents);
								sendBroadcast(broadcastIntent);
								break;
							default:
								intent = new Intent();
								intent.setClass(MainActivity_1.this,
										MediaPlayService.class);
								intent.putExtra("play", "pause");
								intent.putExtra("url",
										RuntimeVariable.LIVE_PLAY_URL);
								startService(intent);
								break;
							}
							// The else branch never runs here, because selectedDevice was already
							// dereferenced by getType above.
							if (selectedDevice != null)
								ret = ((LPlayDeviceConnection) selectedDevice.getDevice().connection)
										.play(RuntimeVariable.LIVE_PLAY_URL);
							else
								ret = false;
							if (ret) {
								RuntimeVariable.play_status = 1;
								imgPlayController.setClickable(true);
								imgPlayController.setImageDrawable(r.getDrawable(R.drawable.pause_img_selector));
								imgWifiMusicBox.setImageResource(R.drawable.wifi_onair);
								RuntimeVariable.currentDevice = selectedDevice;
								wific.setDevice(selectedDevice.getDevice());
								return;
							}
							switch (RuntimeVariable.currentPlayType) {
							case NO_PLAY:
								break;
							case LIVE:
								contents = new HashMap<String, Object>();
								contents.put("play_states", 20);
								contents.put("url",
										RuntimeVariable.LIVE_PLAY_URL);
								broadcastIntent.putExtra("broadcast_key",
										contents);
								sendBroadcast(broadcastIntent);
								break;
							default:
								intent = new Intent();
								intent.setClass(MainActivity_1.this,
										MediaPlayService.class);
								intent.putExtra("play", "playing");
								intent.putExtra("url",
										RuntimeVariable.LIVE_PLAY_URL);
								startService(intent);
								break;
							}
							imgWifiMusicBox
									.setImageResource(R.drawable.button_wifi_selector);
							// Falls back to index 0, the phone-speaker entry, so the common code
							// below makes the phone current after a failed switch.
							selectedDevice = RuntimeVariable.deviceAdapter.getItem(0);
						}
						break;
					}
					RuntimeVariable.currentDevice = selectedDevice;
					wific.setDevice(selectedDevice.getDevice());
				}

			}
		});

		btnWifiList = (Button) wifiListView.findViewById(R.id.btnWifiList);
		btnWifiList.setOnClickListener(this);
	}

	/**
	 * The first press only shows a toast and records the time. A second press within 2000 ms
	 * exits, or asks first if playing. Example: presses at 10000 and 11500 ms differ by 1500, so
	 * the app exits. A press at 12500 instead shows the toast again and resets the clock. Because
	 * exitInterval starts at 0, the first press always toasts.
	 */
	private void dialogExit() {
		if (System.currentTimeMillis() - exitInterval < 2000) {
			switch (RuntimeVariable.play_status) {
			case 1:
				playStatusNotifacation();
				break;
			default:
				MsmediaApplication.getInstance().exit(this);
				break;
			}
		} else {
			showToast("再按一次退出程序");
			exitInterval = System.currentTimeMillis();
		}
	}

	/**
	 * Menu exit: while playing on the phone it asks whether to exit or go to background. While
	 * playing on a box nothing happens. When not playing a plain confirmation is shown.
	 */
	private void exit() {
		switch (RuntimeVariable.play_status) {
		case 1:
			if (RuntimeVariable.currentDevice.getType() != 2)
				playStatusNotifacation();
			break;
		default:
			this.exitdialog();
			break;
		}

	}

	private void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exitapp);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.login_app_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MsmediaApplication.getInstance().exit(
								MainActivity_1.this);
					}
				});
		builder.setNegativeButton(R.string.versioncancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Every sender must put a map under "broadcast_key"; the keys are checked in order and only
	 * the first match is handled. play_states 20/25 mean play succeeded, 21/26 pause succeeded, 50
	 * failure. Success and pause codes are ignored while a box is current. A pause arriving after
	 * a login change resets the bar to "no play" and clears the flag. img_del_state 1 raises the
	 * delete bar, 2 and 3 toggle its dark state, and 4 and 5 lower it.
	 */
	private class PlayerMessageReciver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			Map<String, Object> contents = (HashMap<String, Object>) intent.getExtras().get("broadcast_key");
			if (contents.containsKey("play_states")) {
				Object values = contents.get("play_states");
				if (values != null) {
					Integer v = (Integer) values;
					switch (v) {
					// 直播播放成功
					case 20:
					case 25:
						if (RuntimeVariable.currentDevice.getType() == 2)
							break;
						dismissProgressDialog();
						
						imgPlayController.setImageDrawable(r.getDrawable(R.drawable.pause_img_selector));
						txtPlayingProgram.setText(RuntimeVariable.CurrentLiveProgramName);
						txtPlayingProgram.setClickable(true);
						imgPlayLogo.setClickable(true);
						break;
					// 直播暂停成功
					case 21:
					case 26:
						if (RuntimeVariable.currentDevice.getType() == 2)
							break;
						dismissProgressDialog();
						if (RuntimeVariable.loginStatusChanged) {
							imgPlayController.setImageDrawable(r.getDrawable(R.drawable.img_play_controller_no_play));
							txtPlayingProgram.setText(r.getString(R.string.noplay));
							RuntimeVariable.loginStatusChanged = false;
						} else {
							imgPlayController.setImageDrawable(r.getDrawable(R.drawable.play_img_selector));
						}

						break;
					case 50:
						dismissProgressDialog();
						RomoteFileLoader.showMsg(MainActivity_1.this, "播放失败");
						imgPlayController.setImageDrawable(r.getDrawable(R.drawable.img_play_controller_no_play));
						txtPlayingProgram.setText(r.getString(R.string.noplay));
						txtPlayingProgram.setClickable(false);
						imgPlayLogo.setClickable(false);
						break;
					default:
						break;
					}
				}

			} else if (contents.containsKey("program_updated")) {
				txtPlayingProgram.setText(RuntimeVariable.CurrentLiveProgramName);
				imgPlayLogo.setImageBitmap(RomoteFileLoader
						.returnBitMap(RuntimeVariable.currentProgramLogo));
			} else if (contents.containsKey("img_del_state")) {
				Object values = contents.get("img_del_state");
				Integer v = (Integer) values;
				switch (v) {
				case 1:
					rlayDel.startAnimation(aniDelUp);
					break;
				case 2:
					imgDel.setImageResource(R.drawable.del_check);
					Configure.isDelDark = true;
					break;
				case 3:
					imgDel.setImageResource(R.drawable.del);
					Configure.isDelDark = false;
					break;
				case 4:
					rlayDel.startAnimation(aniDelDown);
					break;
				case 5:
					rlayDel.startAnimation(aniDelDown);
					break;
				}
			} else if (contents.containsKey("wifimusicbox_status")) {
				Integer status = (Integer) contents.get("wifimusicbox_status");
				int visible = View.INVISIBLE;
				// Any status other than 1 hides the icon. Status 2 also resumes local playback.
				switch (status) {
				case 1:
					visible = View.VISIBLE;
					break;
				case 2:
					imgWifiMusicBox
							.setImageResource(R.drawable.button_wifi_selector);
					Intent i;
					switch (RuntimeVariable.currentPlayType) {
					case NO_PLAY:
						break;
					case LIVE:
						HashMap<String, Object> cMap = new HashMap<String, Object>();
						cMap.put("play_states", 20);
						cMap.put("url", RuntimeVariable.LIVE_PLAY_URL);
						broadcastIntent.putExtra("broadcast_key", cMap);
						sendBroadcast(broadcastIntent);
						break;
					default:
						i = new Intent();
						i.setClass(MainActivity_1.this, MediaPlayService.class);
						i.putExtra("play", "playing");
						i.putExtra("url", RuntimeVariable.LIVE_PLAY_URL);
						startService(i);
						break;
					}
					break;
				}
				imgWifiMusicBox.setVisibility(visible);
			}
		}
	}

	/**
	 * 切换到登录界面
	 */
	private void changeToLoginActivity() {
		// Redirects to login only when the app is the Zf version and no user is logged in;
		// otherwise it does nothing.
		if (MsmediaApplication.isZfVersion() && !MsmediaApplication.isLogined()) {
			RomoteFileLoader.showMsg(getApplicationContext(), "请您先登录!");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 版本Dialog
	 */
	private void showVersionDialog(final String addr) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.versiontitle);
		alert.setMessage(R.string.versioncon);
		alert.setCancelable(false);
		alert.setNegativeButton(R.string.versioncancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						changeToLoginActivity();
					}
				});
		alert.setPositiveButton(R.string.versionrenew,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						startDownload(MainActivity_1.this, addr);
					}
				});
		alert.create().show();
	}

	/**
	 * 下载
	 */
	public void startDownload(final Context context, final String addr) {
		initDownload(context, addr);
	}

	/**
	 * 初始化下载
	 */
	private void initDownload(final Context context, final String url) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("版本更新");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 后台下载
						dialog.dismiss();
						changeToLoginActivity();
					}
				});
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelDownload();
						dialog.dismiss();
						changeToLoginActivity();
					}
				});
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mProgressDialog != null && mProgressDialog.isShowing()
							&& event.getAction() != KeyEvent.ACTION_UP) {
						Toast.makeText(MainActivity_1.this, "系统正在下载更新!",
								Toast.LENGTH_SHORT).show();
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});
		mProgressDialog.show();
		// The cancel listener is attached after show(), and it cancels task 0 too, so cancelling
		// the dialog also stops the download and clears the notification.
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelDownload();
			}
		});
		OfflineDownloadManager.getInstance(context).startDownloadTask(0, url,
				new OfflineDownloadEvent() {
					@Override
					public void start(int busId) {

					}

					@Override
					public void progress(int busId, int progress) {
						if (progress >= 100) {
							mProgressDialog.dismiss();
						} else {
							mProgressDialog.setProgress(progress);
						}
						contentView.setTextViewText(R.id.notificationPercent,
								progress + "%");
						contentView.setProgressBar(R.id.notificationProgress,
								100, progress, false);
						notificationManager.notify(_ID, notification);
					}

					@Override
					public void error(int busId, int status) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						RomoteFileLoader.showMsg(MainActivity_1.this, "下载错误，程序退出!");
						cancelDownload();
					}

					@Override
					public void complete(int busId) {
						notificationManager.cancel(_ID);
					}

					@Override
					public void cancal(int busId) {
					}
				}, false);
	}

	private void cancelDownload() {
		// Id 0 matches the one passed to startDownloadTask in initDownload.
		OfflineDownloadManager.getInstance(this).cancelDownloadTask(0);
		notificationManager.cancel(_ID);
	}

	/**
	 * GestureDetector subclass that only adds the Serializable marker; its behavior is entirely
	 * the base detector's.
	 */
	public class ProgramGestureDetector extends GestureDetector implements
			Serializable {
		private static final long serialVersionUID = -5263243133391525255L;

		public ProgramGestureDetector(Context context,
				OnGestureListener gestureListener) {
			super(context, gestureListener);
		}
	}

	/**
	 * Posts the partner id, platform "1", the app version and the API key to the version URL. The
	 * result is 0 when connectionStates is nonzero, -1 when no response came back, and 1 after
	 * parsing. On 1 the parse result is kept in versionResult, where 1 means a newer version
	 * exists.
	 */
	private class VersionTask extends AsyncTask<String, Integer, Integer> {
		int versionResult;

		@Override
		protected Integer doInBackground(String... versionURL) {
			Log.i("version", "版本号：" + MsmediaApplication.APPVersion
					+ ", 合作商编号: " + MsmediaApplication.version);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair hzsidBasicNameValuePair = new BasicNameValuePair(
					"hzsid", MsmediaApplication.version);
			BasicNameValuePair param = new BasicNameValuePair("pt", "1");
			BasicNameValuePair bbhBasicNameValuePair = new BasicNameValuePair(
					"bbh", MsmediaApplication.APPVersion);
			BasicNameValuePair apiSecretKeyBasicNameValuePair = new BasicNameValuePair(
					"apiSecretKey", MsmediaApplication.apiSecretKey);
			params.add(hzsidBasicNameValuePair);
			params.add(param);
			params.add(bbhBasicNameValuePair);
			HttpPostClient client = new HttpPostClient();
			String jsondata = client.post(versionURL[0],
					hzsidBasicNameValuePair, param, bbhBasicNameValuePair,
					apiSecretKeyBasicNameValuePair);
			Integer integer;
			if (RuntimeVariable.connectionStates != 0) {
				Log.i("version", "connectstate: "
						+ RuntimeVariable.connectionStates);
				integer = 0;
			} else if (jsondata == null){
				integer = -1;
			} else {
				Log.i("version", "json:" + jsondata);
				long startTime = System.currentTimeMillis();
				versionResult = new JsonParser().parseJsondata(jsondata, 3);
				long endTime = System.currentTimeMillis();
				Log.i("long1", "解析用时：" + (endTime - startTime));
				integer = 1;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			VersionBean versionBean = MsmediaApplication.versionBean;
			// Only a parsed response with versionResult 1 reads MsmediaApplication.versionBean,
			// which the parser is expected to have filled. Every other outcome goes to the login
			// check.
			if (result == 1) {
				Log.i("version", "resultcode:" + versionResult);
				if (versionResult == 1) {
					String addr = versionBean.getAddr();
					MsmediaApplication.isHaveNewversion = true;
					showVersionDialog(addr);
				} else {
					MsmediaApplication.isHaveNewversion = false;
					changeToLoginActivity();
				}

			} else {
				changeToLoginActivity();
			}
		}
	}

	/**
	 * 回退键提示确定
	 */
	private void playStatusNotifacation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.play_status_notifacation);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.exitapp,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (RuntimeVariable.currentDevice.getType() == 2)
							((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection).pause();
						
						MsmediaApplication.getInstance().exit(
								MainActivity_1.this);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.run_in_background,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.HOME");
						startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A box reports its volume through WifiCommond playback info, truncated to int. The phone's
	 * level comes from getPhoneVolume as a 0–100 percentage.
	 */
	private int getVolume() {
		int volume;
		switch (RuntimeVariable.currentDevice.getType()) {
		case 2:
			PlaybackInfo playbackInfo = WifiCommond.getInstance()
					.getPlaybackInfo(RuntimeVariable.currentDevice.getDevice());
			volume = (int) playbackInfo.volume;
			break;
		default:
			volume = getPhoneVolume();
			break;
		}
		return volume;
	}

	/**
	 * Scales the music stream to a percentage, truncating the fraction. Example: max 15 and
	 * current 9 give 9/15*100 = 60; current 7 gives 46.67, which becomes 46.
	 */
	private int getPhoneVolume() {
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = (int) (((float) am
				.getStreamVolume(AudioManager.STREAM_MUSIC)) / maxVolume * 100);
		return volume;
	}

	/**
	 * Dismisses any dialog held in mProgressDialog first, so only one is shown. The download
	 * dialog shares that field, so this also closes a visible download dialog.
	 */
	private void showProgressDialog() {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, r.getString(R.string.loading), true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * The popup is sized from the screen: 60% of the width by 28% of the height. For example
	 * 720×1280 gives 432×358. The interceptor dismisses it on a down event outside the content's
	 * on-screen bounds and returns false, so touches inside still reach the list.
	 */
	private void showWifiListWindow() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int pwith, pheight;
		pwith = screenWidth * 60 / 100;
		pheight = screenHeight * 28 / 100;

		wifiMusicBoxPopupWindow = new PopupWindow(wifiListView, pwith, pheight);

		wifiMusicBoxPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		wifiMusicBoxPopupWindow.setOutsideTouchable(true);
		wifiMusicBoxPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		wifiMusicBoxPopupWindow.setFocusable(true);
		wifiMusicBoxPopupWindow.setTouchable(true);
		wifiMusicBoxPopupWindow.setTouchInterceptor(new OnTouchListener() {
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
					if (x <= layX || x >= wifiListView.getWidth() + layX
							|| y <= layY || y >= wifiListView.getHeight() + layY) {
						wifiMusicBoxPopupWindow.dismiss();
					}
					break;
				}
				return false;
			}
		});

		wifiMusicBoxPopupWindow.showAtLocation(mainViewflipper, Gravity.CENTER,
				0, 0);
		wifiMusicBoxPopupWindow.update();
	}

	// popupwindow相关
	private class VolumeOnSeekBarChangeListener implements
			VerticalSeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(VerticalSeekBar vBar, int progress,
				boolean fromUser) {
			switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
				boolean suc = false;
				if (RuntimeVariable.currentDevice.getDevice() != null)
					suc = ((LPlayDeviceConnection) RuntimeVariable.currentDevice.getDevice().connection).setVolume(progress);
				if (suc && wific.getDevice() != null){
					wific.getPlaybackInfo(RuntimeVariable.currentDevice.getDevice());
				}
				break;
			default:
				float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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
	 * Anchored below the volume icon, offset 20 and 15 pixels. An outside down-touch dismisses it
	 * and restores the icon and tag 0. The bar is synced with getVolume after showing.
	 */
	private void showVolumeControllerWindow() {
		volumControllerWindow = new PopupWindow(volumeControllerView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		volumControllerWindow.setOutsideTouchable(true);
		Drawable d = r.getDrawable(R.drawable.img_volume_bg);
		volumControllerWindow.setBackgroundDrawable(d);
		volumControllerWindow.setFocusable(true);
		volumControllerWindow.setTouchable(true);
		volumControllerWindow.setTouchInterceptor(new OnTouchListener() {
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
					if (x <= layX || x >= volumeControllerView.getWidth() + layX
							|| y <= layY
							|| y >= volumeControllerView.getHeight() + layY) {
						volumControllerWindow.dismiss();
						imgMainVolumeController
								.setImageResource(R.drawable.img_volume_controller);
						imgMainVolumeController.setTag(0);
					}
					break;
				}
				return false;
			}
		});
		
		volumControllerWindow.showAsDropDown(imgMainVolumeController, 20, 15);
		volumControllerWindow.update();
		int volume = getVolume();
		volumebar.setProgress(volume);
	}

	/**
	 * Overload used by init to start a service by class with an empty intent.
	 */
	private void startService(Class clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startService(intent);
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps the new device as a type-2 entry and adds it only if no box entry with the same id
	 * exists. The type check comes first, so the phone entry's null device is never dereferenced.
	 * The list refresh is posted as message 3 instead of being done directly.
	 */
	@Override
	public void deviceAdded(Device device) {
		DeviceDisplay wifibox = new DeviceDisplay(device);
		wifibox.setId(device.getId());
		wifibox.setName(device.getName());
		wifibox.setType(2);
		// 将wifi音箱加入deviceAdapter
		int position = -1;
		int size = deviceAdapter.getCount();
		for (int i = 0; i < size; i++) {
			DeviceDisplay d1 = deviceAdapter.getItem(i);
			if (d1.getType() == 2 && d1 != null
					&& d1.getDevice().getId().equals(device.getId())) {
				position = i;
				break;
			}
		}
		if (position < 0 && wifibox != null) {
			deviceAdapter.add(wifibox);
			RuntimeVariable.deviceAdapter = deviceAdapter;
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Removes the first box entry whose id matches. currentDevice is left unchanged even when the
	 * removed box is the current one.
	 */
	@Override
	public void deviceRemoved(Device device) {
		Log.i("devlog","删除Wifi音箱..." + device.deviceid);
		int size = deviceAdapter.getCount();
		for (int i = 0; i < size; i++) {
			DeviceDisplay d1 = deviceAdapter.getItem(i);
			if (d1 != null && d1.getType() == 2 && d1.getDevice().getId().equals(device.getId())) {
				deviceAdapter.remove(d1);
				RuntimeVariable.deviceAdapter.remove(d1);
				break;
			}
		}

	}

	/**
	 * 获取指定设备的位置
	 */
	private int getCurrentPosition(DeviceDisplay curDevice) {
		int pos = -1;
		for (int i = 0; i < deviceAdapter.getCount(); i++) {
			DeviceDisplay d = deviceAdapter.getItem(i);
			if (curDevice.equals(d)) {
				pos = i;
			}
		}
		return pos;
	}

}
