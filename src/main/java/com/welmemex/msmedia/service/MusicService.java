/*
 * Plays a URL through a shared static MediaPlayer, driven by the "play" and "url" extras of each
 * start intent. Preparation is synchronous, so playback begins inside playMusic. A polling thread
 * started in onCreate broadcasts position and total every 200 ms while playing and mirrors the
 * player state into the static playing flag, until onDestroy clears isRun. A seek broadcast
 * carrying a percentage moves playback and starts it, completion releases the player and announces
 * the finish, and an error recreates the player for the current URL.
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
import android.os.IBinder;
import android.util.Log;

import com.solvitor.msmedia.MsmediaApplication;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MusicService extends Service implements Runnable {

	private static final String TAG = "MusicService";

	private List<HashMap<String, Object>> lists;

	/**
	 * Completion, errors and failed preparation release and null this shared player, so every
	 * reader must null-check it.
	 */
	public static MediaPlayer player;

	/**
	 * Set true in onCreate and false in onDestroy, bounding the polling loop started in onCreate.
	 */
	public static Boolean isRun = true;

	/**
	 * Updated by the polling thread from isPlaying() every 200 ms.
	 */
	public static Boolean playing = false;

	private String currenturlString;

	private SeekBarBroadcastReceiver receiver;

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		receiver = new SeekBarBroadcastReceiver();
		// Seek requests arrive on this action.
		IntentFilter filter = new IntentFilter("cn.com.karl.seekBar");
		registerReceiver(receiver, filter);
		isRun = true;
		// One polling thread per service instance, running until onDestroy clears isRun.
		new Thread(this).start();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		if (intent != null && intent.getExtras() != null) {
			String play = intent.getStringExtra("play");
			Log.i(TAG, "play = " + play);

			currenturlString = intent.getStringExtra("url");
			Log.i(TAG, "currenturlString = " + currenturlString);

			if (currenturlString != null) {
				// "play" discards the old player and prepares the URL anew.
				if (play.equals("play")) {
					if (player != null) {
						player.reset();
						player.release();
						player = null;
					}
					playMusic(currenturlString);
				} else if (play.equals("pause")) {
					if (player != null) {
						player.pause();
					}
				} else if (play.equals("playing")) {
					// Resumes the paused player, or prepares the URL again when completion or an
					// error left none.
					if (player != null) {
						player.start();

					} else {
						playMusic(currenturlString);
					}
				} else if (play.equals("replaying")) {
					// nothing to do on replay
				} else if (play.equals("rewind")) {
					playMusic(currenturlString);

				} else if (play.equals("forward")) {
					playMusic(currenturlString);

				}
			}
		}
	}

	/**
	 * Blocks in prepare() until the source is ready, then starts playback and records the
	 * duration. If preparation throws, the player is released and nulled and nothing plays.
	 */
	@SuppressWarnings("deprecation")
	private void playMusic(String url) {
		if (player != null) {
			player.release();
			player = null;
		}
		if (url != null) {
			Uri myUri = Uri.parse(url);
			player = new MediaPlayer();
			player.reset();

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			boolean prepared = false;
			try {
				player.setDataSource(this, myUri);
				player.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "exception", e);
			} catch (SecurityException e) {
				Log.e(TAG, "exception", e);
			} catch (IllegalStateException e) {
				Log.e(TAG, "exception", e);
			} catch (IOException e) {
				Log.e(TAG, "exception", e);
			}
			if (!prepared) {
				player.release();
				player = null;
				return;
			}
			player.start();
			// The duration is known only after prepare(), so it is copied here, and the song bean
			// may be absent.
			if (MsmediaApplication.currentSongBean != null) {
				MsmediaApplication.currentSongBean.setTime(player.getDuration());
				Log.i(TAG, "totaltime1:"
						+ MsmediaApplication.currentSongBean.getTime());
			}

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					MsmediaApplication.isLocalSame = false;
					RomoteFileLoader.showMsg(MusicService.this, "准备完成");
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					MsmediaApplication.playingName = "";
					player.seekTo(0);
					// reset() returns the player to the idle state, and the player is then
					// released so a later resume starts playback again.
					player.reset();
					player.release();
					player = null;
					Intent intent_Main = new Intent("local_player_is_finish");
					sendBroadcast(intent_Main);
					MsmediaApplication.isLocalPlayNow = false;
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					RomoteFileLoader.showMsg(MusicService.this, "网络错误，请稍后再试");
					// recreate the player and retry the current url
					if (player != null) {
						player.release();
						player = null;
					}
					Uri myUri = Uri.parse(currenturlString);
					player = new MediaPlayer();
					player.reset();

					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					boolean prepared = false;
					try {
						player.setDataSource(MusicService.this, myUri);
						player.prepare();
						prepared = true;
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "exception", e);
					} catch (SecurityException e) {
						Log.e(TAG, "exception", e);
					} catch (IllegalStateException e) {
						Log.e(TAG, "exception", e);
					} catch (IOException e) {
						Log.e(TAG, "exception", e);
					}
					if (!prepared) {
						player.release();
						player = null;
						return false;
					}
					player.start();
					if (MsmediaApplication.currentSongBean != null) {
						MsmediaApplication.currentSongBean.setTime(player
								.getDuration());
					}
					return false;
				}
			});

		}
	}

	/**
	 * Formats milliseconds as zero-padded mm:ss: 125000 gives min 2 and sec 5, so "02:05". Minutes
	 * do not wrap at 60, so 3700000 gives "61:40".
	 */
	public String time2str(int time) {

		int min = time / 1000 / 60;
		int sec = time / 1000 % 60;
		String strtemp = "";

		if (min >= 10) {
			strtemp = strtemp + min;
		} else {
			strtemp = strtemp + "0" + min;
		}
		strtemp += ":";
		if (sec >= 10) {
			strtemp = strtemp + sec;
		} else {
			strtemp = strtemp + "0" + sec;
		}
		return strtemp;
	}

	@Override
	public void run() {
		while (isRun) {
			try {
				Thread.sleep(200);
				// Read into a local each tick so a concurrent release does not change it
				// mid-check; an IllegalStateException from a released player is logged and the
				// loop keeps going.
				MediaPlayer mp = player;
				if (mp != null && mp.isPlaying()) {
					int position = mp.getCurrentPosition();
					int total = mp.getDuration();

					Intent intent = new Intent("cn.com.karl.progress");
					intent.putExtra("position", position);
					intent.putExtra("total", total);
					sendBroadcast(intent);

				}
				if (mp != null) {
					if (mp.isPlaying()) {
						playing = true;
					} else {
						playing = false;
					}
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "exception", e);
			} catch (IllegalStateException e) {
				Log.e(TAG, "exception", e);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing isRun stops the polling thread within about one 200 ms sleep.
		isRun = false;
		if (player != null) {
			player.reset();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		MsmediaApplication.isLocalPlayNow = false;
	}

	private class SeekBarBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Seeks to a percentage of the duration and then starts playback, so a seek also
			// resumes a paused player: 50 on a 200000 ms track seeks to 100000 ms.
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
			if (player != null) {
				try {
					player.seekTo((player.getDuration()) * seekBarPosition
							/ 100);
					player.start();

				} catch (Exception e) {
					Log.e(TAG, "exception", e);
				}
			}
		}
	}
}
