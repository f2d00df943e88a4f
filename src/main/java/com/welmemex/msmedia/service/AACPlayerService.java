/*
 * Plays a live stream and reports its state to the rest of the app by broadcast. Commands arrive
 * as broadcasts, or as startService extras sent through the same receiver, and each carries a
 * play_states code: 20 plays a URL, 21 stops, 22 pauses, 23 resumes and 27 stops with status 2.
 * URLs ending in m3u8 go to AndroidMediaPlayer and all others to an ArrayPlayer. Player callbacks
 * and the timer post codes to MyHandler, which sends the outgoing broadcasts and updates
 * RuntimeVariable on the main thread. A call stops playback with status 2 and restarts it when the
 * line goes idle, and a timer polls the current program every 15 seconds.
 */
package com.welmemex.msmedia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import au.notzed.jjmpeg.mediaplayer.AndroidMediaPlayer;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.util.CollectionUtil;
import com.spoledge.aacplayer.ArrayDecoder;
import com.spoledge.aacplayer.ArrayPlayer;
import com.spoledge.aacplayer.Player;
import com.spoledge.aacplayer.PlayerCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放直播节目的服务
 */
public class AACPlayerService extends Service {
	private String TAG = this.getClass().getSimpleName();
	private String urlString;
	/**
	 * Copied into RuntimeVariable.play_status by MyHandler on codes 20 and 21. start sets it to 1,
	 * and stopplay sets whatever it is passed: 0 for a stop, 2 for a call.
	 */
	private int play_status;
	AudioManager audioManager;
	private Timer timer, timerPlayer;
	private MsmediaApplication application;
	private HttpClientService httpService;
	private PlayStatesListener receiver;
	private Intent broadcastIntent;
	private JsonParser jsonParser;
	private MyHandler handler;
	/**
	 * Makes only the first playing PCM feed after a start post code 20; codes 21 and 50 clear it.
	 */
	private boolean playStarted;
	private Player aacPlayer;
	private AACPlayerCallback callBack;
	private AndroidMediaPlayer PlayControl;
	private ProgramInfoTask programInfoTask;
	// 音频缓冲区和解码缓冲区的大小
	private int txtBufAudio = 1500;
	private int txtBufDecode = 700;
	// 当前正在播放的URL
	private String nowPlayUrl = "";
	/**
	 * Lets the thread in stopAndPlay leave its wait loop after one wakeup; it is reset before
	 * start runs.
	 */
	private boolean threadWatting;
	boolean silence = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop call callbacks first, since an idle call state can call start() during teardown.
		mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		stopplay(0);
		if (handler != null && handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		unregisterReceiver(receiver);
		// Ends the 15-second program poll.
		timer.cancel();
		timer.purge();

		// The shared status is reset only while live playback owns it.
		if (RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.LIVE)
			RuntimeVariable.play_status = 0;
		// stopplay only pauses an HLS player, so it is stopped here; an ArrayPlayer was already
		// stopped and nulled by stopplay.
		if(isHls(nowPlayUrl)){
			PlayControl.Stop();
		}else if (aacPlayer != null) {
			aacPlayer.stop();
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// receiver also marks the first start: setup runs once, and later starts only route
		// commands.
		if (receiver == null) {
			application = (MsmediaApplication) getApplication();
			httpService = application.getHttpService();
			jsonParser = application.getJsonParser();
			receiver = new PlayStatesListener();
			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast.originator.livepage");
			filter.addAction("broadcast.originator.mainpage");
			filter.addAction("broadcast.originator.ondemandpage");
			filter.addAction("broadcast.originator.logpage");
			// Only apps signed as this one (the manifest's signature permission) reach the player.
			registerReceiver(receiver, filter, getPackageName() + ".permission.PLAYER_COMMAND", null);
			timer = new Timer();
			programInfoTask = new ProgramInfoTask();
			// The first poll runs at once on the timer thread, then every 15000 ms.
			timer.scheduleAtFixedRate(programInfoTask, 0, 15000);
			callBack = new AACPlayerCallback();
		}
		// Commands sent with startService go the same way as the play_states broadcasts.
		int radioMsg = intent == null ? -1 : intent.getIntExtra("RADIO_MSG", -1);
		// -1 means no command. For example, RADIO_MSG 20 with a url extra is wrapped in the
		// broadcast_key map and plays that url.
		if (radioMsg != -1) {
			HashMap<String, Object> contents = new HashMap<String, Object>();
			contents.put("play_states", radioMsg);
			contents.put("url", intent.getStringExtra("url"));
			receiver.onReceive(this, new Intent().putExtra("broadcast_key", contents));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "AACPlayerService Service onCreate");
		// 来电监听
		mTelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		teleListener = new TeleListener();
		mTelephonyMgr.listen(teleListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// Created in onCreate, so messages posted from player and timer threads are handled on the
		// main thread.
		handler = new MyHandler();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		broadcastIntent = new Intent("broadcast.originator.accplayerservice");
	}

	// 主要播放的方法
	private void start(String url) {
		Log.i(TAG, "start play,url = " + url);
		nowPlayUrl = url;
		if (aacPlayer != null) {
			aacPlayer.silence();
			aacPlayer.stop();
			aacPlayer = null;
		}

		if (PlayControl != null) {
			PlayControl.Stop();
			PlayControl = null;
		}
		if (isHls(url)) {

			PlayControl = AndroidMediaPlayer.CreatePlayer();
			PlayControl.Play(url);
			handler.sendEmptyMessage(20);
		} else {
			aacPlayer = new ArrayPlayer(ArrayDecoder.create(8), callBack, txtBufAudio, txtBufDecode);
			// Returns at once; progress comes back through callBack.
			aacPlayer.playAsync(url);
		}
		RuntimeVariable.LIVE_CURRENT_PLAY_URL = url;
		play_status = 1;

	}

	// 主要停止播放的方法
	private void stopplay(int playStatus) {
		Log.i(TAG, "stop play,url = " + urlString);
		play_status = playStatus;
		if (isHls(nowPlayUrl)) {
			PlayControl.Pause();
			handler.sendEmptyMessage(21);
		} else {
			if (aacPlayer != null) {
				aacPlayer.silence();
				aacPlayer.stop();
				aacPlayer = null;
			}
		}
	}

	// stopAndPlay使用的同步锁
	private Object locker = new Object();

	// 停止并播放
	private void stopAndPlay(final String url) {
		// A fresh timer thread stops playback, then blocks on locker. It starts url only after
		// another thread notifies locker.
		timerPlayer = new Timer();
		timerPlayer.schedule(new TimerTask() {
			public void run() {
				synchronized (locker) {
					stopplay(0);
					while (!threadWatting) {
						try {
							threadWatting = true;
							locker.wait();
						} catch (InterruptedException e) {
						}
					}
					threadWatting = false;
					start(url);
				}
			}
		}, 0);
	}

	// 内部监听器AACPlayer
	private class AACPlayerCallback implements PlayerCallback {

		@Override
		public void playerStarted() {
			Log.i(TAG, "playerStarted url  " + urlString);
		}

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying,
				int audioBufferSizeMs, int audioBufferCapacityMs) {
			
			// Called repeatedly while buffering; playStarted keeps it to one code-20 post per
			// start.
			if (isPlaying && !playStarted) {
				handler.sendEmptyMessage(20);
				playStarted = true;
			}
		}

		@Override
		public void playerStopped(int perf) {
			handler.sendEmptyMessage(21);
		}

		@Override
		public void playerException(Throwable t) {
			Log.e(TAG, "playerException");
			// The player is dropped before code 50 clears the live channel state.
			stopplay(0);
			handler.sendEmptyMessage(50);
		}

		@Override
		public void playerError() {
			Log.i(TAG, "  Service player Error url " + urlString);
			// Restarts urlString, the URL from the last code-20 command.
			start(urlString);
		}

	}

	// 直播列表和详细页播放的广播监听
	private class PlayStatesListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// Expects a map under broadcast_key, where play_states is an Integer and url is
				// read only for code 20.
				Map<String, Object> contents = (HashMap<String, Object>) intent
						.getExtras().get("broadcast_key");
				Object values = contents.get("play_states");
				if (values != null) {
					Integer v = (Integer) values;
					switch (v) {
					// 切换播放地址
					case 20:
						urlString = String.valueOf(contents.get("url"));
						// Statuses 0, 1 and 2 all start the new URL; any other status ignores the
						// command.
						switch (RuntimeVariable.play_status) {
						case 0: // 停止状态
							start(urlString);
							break;
						case 1: // 播放
							start(urlString);
							break;
						case 2: // 电话暂停
							start(urlString);
							break;
						default:
							break;
						}
						break;
					// 停止播放
					case 21:
						stopplay(0);
						break;
					// 暂停
					case 22:
						// The HLS player is paused and the ArrayPlayer only silenced, so code 23
						// can call Play again or notsilence.
						if (isHls(nowPlayUrl)) {
							if (PlayControl != null) {
								PlayControl.Pause();
							}
						} else {
							if (aacPlayer != null) {
								aacPlayer.silence();
							}
						}
						break;
					// 恢复播放
					case 23:
						if (isHls(nowPlayUrl)) {
							if (PlayControl != null) {
								PlayControl.Play(nowPlayUrl);
							}
						} else {

							if (aacPlayer != null) {
								aacPlayer.notsilence();
							}
						}
						break;
					case 27:
						// Stops with status 2, the same state a call leaves, so a later idle call
						// state restarts urlString.
						stopplay(2);
						break;
					}

				}

			}

		}

	}

	// 定时获取是否是新节目的线程
	private class ProgramInfoTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it posts code 24 instead of broadcasting.
			if (RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.LIVE) {
				String jsondata = httpService
						.getCurrentProgramID(RuntimeVariable.GET_CHANNEL_ID_URL
								+ RuntimeVariable.CurrentLiveChannelID);
				if (CollectionUtil.isNotEmptyString(jsondata))
					jsonParser.parseGetIDJsondata(jsondata);
				// For example, with past id A and current id B, code 24 is posted once and B is
				// stored, so the next poll with B posts nothing.
				if (CollectionUtil
						.isNotEmptyString(RuntimeVariable.CurrentLiveProgramID)
						&& !CollectionUtil.stringsEquals(
								RuntimeVariable.LivePastProgramID,
								RuntimeVariable.CurrentLiveProgramID)) {
					handler.sendEmptyMessage(24);
					RuntimeVariable.LivePastProgramID = RuntimeVariable.CurrentLiveProgramID;
				}
			}

		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new map is built for each message and replaces the broadcast_key extra on the
			// shared intent.
			HashMap<String, Object> contents = new HashMap<String, Object>();
			switch (msg.what) {
			case 20:
				contents.put("play_states",
						20);
				broadcastIntent.putExtra("broadcast_key", contents);
				AACPlayerService.this.sendBroadcast(broadcastIntent);
				AACPlayerService.this.sendBroadcast(new Intent("player_start"));
				RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.LIVE;
				// When the device type is 2, the shared status is left unchanged.
				if (RuntimeVariable.currentDevice.getType() != 2)
					RuntimeVariable.play_status = play_status;
				break;

			case 21:
				contents.put("play_states",
						21);
				broadcastIntent.putExtra("broadcast_key", contents);
				AACPlayerService.this.sendBroadcast(broadcastIntent);
				playStarted = false;
				if (RuntimeVariable.currentDevice.getType() != 2)
					RuntimeVariable.play_status = play_status;
				break;

			case 24:
				contents.put("program_updated", 0);
				broadcastIntent.putExtra("broadcast_key", contents);
				AACPlayerService.this.sendBroadcast(broadcastIntent);
				break;
			case 50:
				contents.put("play_states",
						50);
				broadcastIntent.putExtra("broadcast_key", contents);
				AACPlayerService.this.sendBroadcast(broadcastIntent);
				AACPlayerService.this.sendBroadcast(new Intent("player_error"));
				// Code 50 clears the live channel and program and marks nothing as playing.
				RuntimeVariable.CurrentLiveChannelName = "";
				RuntimeVariable.CurrentLiveChannelID = "";
				RuntimeVariable.CurrentLiveProgramName = "";
				RuntimeVariable.CurrentLiveProgramID = "";
				RuntimeVariable.play_status = 0;
				RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.NO_PLAY;
				playStarted = false;
				break;

			}

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 监听电话状体
	private TelephonyManager mTelephonyMgr;
	private TeleListener teleListener;

	/**
	 * Acts only during live play. A ringing or off-hook call stops a stream at status 1 with
	 * status 2. The idle state restarts urlString only at status 2, so a stream stopped with
	 * status 0 stays stopped.
	 */
	class TeleListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 挂机
				switch (RuntimeVariable.currentPlayType) {
				case LIVE:
					switch (RuntimeVariable.play_status) {
					case 2:
						if (CollectionUtil.isNotEmptyString(urlString)
								&& RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.LIVE) {
							start(urlString);
							Log.i(TAG, "电话结束");

						}
						break;
					}
					break;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 来电状态
			case TelephonyManager.CALL_STATE_OFFHOOK: // 接听状态
				switch (RuntimeVariable.currentPlayType) {
				case LIVE:
					switch (RuntimeVariable.play_status) {
					case 1:
						if (RuntimeVariable.currentPlayType == RuntimeVariable.CurrentPlayType.LIVE) {
							stopplay(2);
							Log.i(TAG, "来电 start");
						}
						break;
					}
				}
				break;
			}
		}
	}
	/**
	 * Compares the text after the last dot with m3u8, ignoring case: live.M3U8 gives true, and a
	 * URL with no dot compares the whole string.
	 */
	private boolean isHls(String url) {
		boolean flag = false;
		String extension = url.substring(url.lastIndexOf(".") + 1);
		if ("m3u8".equalsIgnoreCase(extension)) {
			flag = true;		
		}		
		return flag;
	}
}
