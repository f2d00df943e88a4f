/*
 * Plays one URL at a time through a shared static MediaPlayer, driven by the "play" and "url"
 * extras of each start intent. A "play" command rebuilds the player and prepares it
 * asynchronously. Once it is prepared, it resumes from the position saved for the current segment
 * ID, starts a 200 ms polling thread that broadcasts progress, and reports each state change by
 * broadcast. Pause and shut save the current position, and a seek broadcast carrying a percentage
 * moves playback. A call-state listener pauses playback on ringing or off-hook and resumes it on
 * idle, and a handler message drops the player if preparing has not finished within a minute.
 */
package com.welmemex.msmedia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MediaPlayService extends Service implements Runnable {

	private static final String TAG = "MediaPlayService";

	private List<HashMap<String, Object>> lists;

	/**
	 * Static so other components can reach it: playMusic releases any previous instance before
	 * creating one, and the error and timeout paths release and null it, so every reader must
	 * null-check it.
	 */
	public static MediaPlayer mediaPlayer;

	/**
	 * Loop condition of run(), checked together with pollThread.
	 */
	public static Boolean isRun = true;

	/**
	 * Updated by the polling thread every 200 ms from isPlaying(), and left unchanged while there
	 * is no player.
	 */
	public static Boolean playing = false;

	/**
	 * URL from the latest start intent, which the call listener prepares again when the player was
	 * never prepared.
	 */
	private String currenturlString;

	private SeekBarBroadcastReceiver receiver;

	private MyHandler handler;

	/**
	 * Holds the last position per segment ID: written on pause, shut and call interruption, read
	 * in onPrepared and deleted on completion.
	 */
	private PlaystateDatabase playstateDatabase = new PlaystateDatabase(this);

	/**
	 * True only between onPrepared and the next error, timeout or playMusic call; the call-idle
	 * branch uses it to choose between restarting the URL and resuming the existing player.
	 */
	private boolean isStart = false;

	private MobliePhoneStateListener phoneStateListener;

	/**
	 * Volatile so run() sees the change when onDestroy nulls it or onPrepared replaces it; a loop
	 * exits once it is no longer the thread stored here.
	 */
	private volatile Thread pollThread;

	/**
	 * Reused for every state broadcast; each send overwrites its broadcast_key extra with a map
	 * holding a play_states code.
	 */
	protected Intent broadCastIntent;

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		receiver = new SeekBarBroadcastReceiver();
		// Seek requests arrive on this action and are handled by SeekBarBroadcastReceiver.
		IntentFilter filter = new IntentFilter("com.welmemex.msmedia.seekBar");
		registerReceiver(receiver, filter);
		super.onCreate();
		// The no-argument Handler binds to the looper of the thread running onCreate, so the
		// prepare timeout is handled on that thread.
		handler = new MyHandler();
		broadCastIntent = new Intent("broadcast.originator.ondemandpage");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		// Intents without extras, including a null intent, are ignored.
		if (intent != null && intent.getExtras() != null) {
			String play = intent.getStringExtra("play");
			Log.i(TAG, "play = " + play);

			currenturlString = intent.getStringExtra("url");
			Log.i(TAG, "currenturlString = " + currenturlString);

			// The call listener is registered once and kept until onDestroy.
			if (phoneStateListener == null) {
				phoneStateListener = new MobliePhoneStateListener();
				TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}

			if (currenturlString != null) {
				// "play" discards the current player entirely, so the new track always starts on a
				// fresh MediaPlayer and seeks to its saved position once prepared.
				if (play.equals("play")) {
					if (mediaPlayer != null) {
						mediaPlayer.reset();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					playMusic(currenturlString);
				} else if (play.equals("pause")) {
					if (mediaPlayer != null) {
						mediaPlayer.pause();
						// Device type 2 is excluded from status tracking here and in the call
						// listener.
						if (RuntimeVariable.currentDevice.getType() != 2) {
							// Status 0 is not resumed when a call ends, unlike the 2 set by shut.
							RuntimeVariable.play_status = 0;
						}

						// Saving the position lets the next prepare of this segment resume from
						// here.
						playstateDatabase.saveData(
								MsmediaApplication.segmentID,
								String.valueOf(mediaPlayer
										.getCurrentPosition()));

						HashMap<String, Object> contents = new HashMap<String, Object>();
						contents.put("play_states", 26);
						broadCastIntent.putExtra("broadcast_key", contents);
						sendBroadcast(broadCastIntent);
					}
				} else if (play.equals("shut")) {
					if (mediaPlayer != null) {
						mediaPlayer.pause();
						if (RuntimeVariable.currentDevice.getType() != 2) {
							// Status 2 makes the call listener restart playback when the phone
							// returns to idle.
							RuntimeVariable.play_status = 2;
						}

						playstateDatabase.saveData(
								MsmediaApplication.segmentID,
								String.valueOf(mediaPlayer
										.getCurrentPosition()));

						HashMap<String, Object> contents = new HashMap<String, Object>();
						contents.put("play_states", 26);
						broadCastIntent.putExtra("broadcast_key", contents);
						sendBroadcast(broadCastIntent);

					}
				} else if (play.equals("playing")) {
					// Resumes an existing player; if an error or timeout has released it, the URL
					// is prepared again.
					if (mediaPlayer != null) {
						mediaPlayer.start();
						HashMap<String, Object> contents = new HashMap<String, Object>();
						contents.put("play_states", 25);
						broadCastIntent.putExtra("broadcast_key", contents);
						sendBroadcast(broadCastIntent);

					} else {
						playMusic(currenturlString);
					}
				} else if (play.equals("replaying")) {
					// nothing to do on replay
				} else if (play.equals("rewind")) {
					// Rewind and forward both restart the URL, and onPrepared then seeks to the
					// saved position.
					playMusic(currenturlString);

				} else if (play.equals("forward")) {
					playMusic(currenturlString);

				}
			}
		}
	}

	/**
	 * Builds a new player for the URL and prepares it asynchronously, so playback, seeking and
	 * progress start only in onPrepared; a null URL leaves no player at all.
	 */
	@SuppressWarnings("deprecation")
	private void playMusic(String url) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (url != null) {
			Uri myUri = Uri.parse(url);
			// Cleared until onPrepared so the call listener prepares the URL again instead of
			// starting an unprepared player.
			isStart = false;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(this, myUri);
				mediaPlayer.prepareAsync();
				// give up if preparing takes longer than a minute
				if (handler != null) {
					// Any earlier timeout is dropped so that only the latest prepare is timed.
					if (handler.hasMessages(0)) {
						handler.removeMessages(0);
					}
					handler.sendEmptyMessageDelayed(0, 60000);
				}

			} catch (IllegalArgumentException e) {
				RomoteFileLoader.showMsg(MediaPlayService.this, "IllegalArgumentException+1");
				Log.e(TAG, "exception", e);
			} catch (SecurityException e) {
				RomoteFileLoader.showMsg(MediaPlayService.this, "SecurityException+2");
				Log.e(TAG, "exception", e);
			} catch (IllegalStateException e) {
				RomoteFileLoader.showMsg(MediaPlayService.this, "IllegalStateException+3");
				Log.e(TAG, "exception", e);
			} catch (IOException e) {
				RomoteFileLoader.showMsg(MediaPlayService.this, "IOException+4");
				Log.e(TAG, "exception", e);
			}

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					isStart = true;
					Intent intent_Main = new Intent(
							"com.welmemex.msmedia.prepared");
					sendBroadcast(intent_Main);
					mp.start();
					// A live polling thread is reused across tracks; a new one starts only when
					// none exists or the old one has ended.
					if (pollThread == null || !pollThread.isAlive()) {
						pollThread = new Thread(MediaPlayService.this);
						pollThread.start();
					}

					int position = playstateDatabase
							.fetchDataByURL(MsmediaApplication.segmentID);
					Log.i(TAG, "position:" + position + "totaltime:"
							+ mediaPlayer.getDuration() + ",segmentID:"
							+ MsmediaApplication.segmentID);

					// A saved position equal to the duration means the segment had finished, so it
					// starts over: saved 180000 with duration 180000 seeks to 0.
					if (position == mediaPlayer.getDuration()) {
						Log.i(TAG, "播放完成");
						position = 0;
					}
					mediaPlayer.seekTo(position);
					int total = mediaPlayer.getDuration();
					// Gives listeners the starting point right away, before the polling thread's
					// first tick.
					Intent intent = new Intent("com.welmemex.msmedia.progress");
					intent.putExtra("position", position);
					intent.putExtra("total", total);
					sendBroadcast(intent);

					HashMap<String, Object> contents = new HashMap<String, Object>();
					contents.put("play_states", 25);
					broadCastIntent.putExtra("broadcast_key", contents);
					sendBroadcast(broadCastIntent);

					// Preparing finished, so the one-minute timeout is cancelled.
					if (handler != null && handler.hasMessages(0)) {
						handler.removeMessages(0);
					}
					// Status 1 marks active playback, and the call listener pauses only in this
					// state.
					RuntimeVariable.play_status = 1;

				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					MsmediaApplication.playingName = "";
					// Rewinding and deleting the saved position make the next prepare of this
					// segment start from the beginning.
					mediaPlayer.seekTo(0);
					playstateDatabase
							.deleteDataByID(MsmediaApplication.segmentID);

					Intent intent_Main = new Intent(
							"com.welmemex.msmedia.finish");
					sendBroadcast(intent_Main);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i("error", "onError");
					// The player is released and nulled, so a later "playing" command prepares the
					// URL again.
					isStart = false;
					if (handler != null && handler.hasMessages(0)) {
						handler.removeMessages(0);
						Log.i("error", "onError  1");

					}
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
						Log.i("error", "onError  2");

					}
					Intent intent_error = new Intent(
							"com.welmemex.msmedia.error");
					sendBroadcast(intent_error);
					Log.i("error", "onError  3");

					return false;
				}
			});

		}
	}

	@Override
	public void run() {
		// Each loop checks that it is still the registered thread, so nulling or replacing
		// pollThread stops the old loop at its next check.
		while (isRun && pollThread == Thread.currentThread()) {
			try {
				Thread.sleep(200);
				// Copied to a local because other threads may release and null the static field
				// between checks; a released player throws IllegalStateException, which is logged
				// while the loop goes on.
				MediaPlayer player = mediaPlayer;
				if (player != null && player.isPlaying()) {
					int position = player.getCurrentPosition();
					int total = player.getDuration();

					Intent intent = new Intent("com.welmemex.msmedia.progress");
					intent.putExtra("position", position);
					intent.putExtra("total", total);
					sendBroadcast(intent);

				}
				if (player != null) {
					if (player.isPlaying()) {
						playing = true;
					} else {
						playing = false;
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "exception", e);
			} catch (InterruptedException e) {
				Log.e(TAG, "exception", e);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling pollThread ends the polling loop within about one 200 ms sleep.
		pollThread = null;
		if (phoneStateListener != null) {
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE stops call-state callbacks so the listener no longer touches the player.
			telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		if (handler != null && handler.hasMessages(0)) {
			handler.removeMessages(0);
		}

		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		MsmediaApplication.isLocalPlayNow = false;
		RuntimeVariable.play_status = 0;
	}

	private class SeekBarBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is a percentage of the duration: with a 240000 ms track and 25, playback
			// moves to 240000*25/100 = 60000 ms. The product is computed first in int arithmetic,
			// and a missing extra seeks to 0.
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo((mediaPlayer.getDuration())
							* seekBarPosition / 100);

				} catch (Exception e) {
					Log.e(TAG, "exception", e);
				}
			}
		}
	}

	private class MobliePhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook share one branch; only the local, on-demand and replay play
			// types are affected.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// pause playback during a call
				if (RuntimeVariable.currentDevice.getType() != 2) {
					switch (RuntimeVariable.currentPlayType) {
					case LOCAL:
					case ON_DEMAND:
					case REPLAY:
						switch (RuntimeVariable.play_status) {
						// Only an actively playing player is paused; its position is saved and
						// status 2 marks it for resuming.
						case 1:
							if (mediaPlayer != null) {
								mediaPlayer.pause();
								RuntimeVariable.play_status = 2;
								playstateDatabase.saveData(
										MsmediaApplication.segmentID,
										String.valueOf(mediaPlayer
												.getCurrentPosition()));

							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// resume playback once the call is over
				switch (RuntimeVariable.currentPlayType) {
				case LOCAL:
				case ON_DEMAND:
				case REPLAY:
					switch (RuntimeVariable.play_status) {
					// Only status 2, set by the ringing branch or a shut command, is resumed.
					case 2:
						if (RuntimeVariable.currentDevice.getType() != 2) {
							// Before onPrepared has run there is nothing to resume, so the URL is
							// prepared again.
							if (!isStart) {
								playMusic(currenturlString);
								isStart = true;
							} else {
								if (mediaPlayer != null) {
									mediaPlayer.start();
									RuntimeVariable.play_status = 1;
								}

							}

						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}
		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 is the one-minute prepare timeout posted by playMusic; once it releases
			// the player, a later "playing" command prepares the URL again.
			case 0:
				// preparing took too long
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				isStart = false;
				break;
			default:
				break;
			}

		}
	}

}
