/*
 * A lazily created singleton that sends playback commands to one selected device, casting its
 * connection to LPlayDeviceConnection (or to AirplayDeviceConnection when reading position).
 * setDevice must be called first: many methods dereference device without a null check, while the
 * others log or return false or null. The my_ methods run the device request on a new thread. Some
 * of them join that thread and return the result it wrote into the shared success field; others
 * start it and return at once. Fields such as url, album, artist, insert and position carry
 * arguments from the caller into those worker threads.
 */
package com.welmemex.msmedia.wifi;

import android.content.Context;
import android.util.Log;

import com.solvitor.airplay.model.AirplayDevice;
import com.solvitor.airplay.model.AirplayDeviceConnection;
import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.LPlayDevice;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.model.WifiInfo;
import com.solvitor.msmedia.view.DialogShow;

/** 执行连接上的WIFI设备指令 */

public class WifiCommond implements Runnable {

	/**
	 * Created on the first getInstance call; later calls return this same object.
	 */
	private static WifiCommond instance = null;

	private int cmd; // 指令

	private String url; // 播放地址

	private int position; // 播放位置

	private int number1;

	private Device device = null;

	public boolean fadeEnabled = false;

	/**
	 * Written by worker threads and read by the caller after join. The joining methods reset it to
	 * false first, so a request that never runs yields false.
	 */
	boolean success = false;

	private boolean insert; // 是否插入

	private String album, artist;

	private String playlists;
	
	private boolean flag2;
	
	private boolean flag3;
	
	private String text3;
	
	private String text4;
	
	private String text5;

	private WifiCommond() {

	}

	public static WifiCommond getInstance() {
		if (instance == null) {
			instance = new WifiCommond();
		}
		return instance;
	}

	// 存取命令函数
	public int getCmd() {
		return this.cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	// 设置指令和播放地址
	public void setPram(int cmd, String url) {
		// url is also overwritten by my_playSigle and my_addToList, so it holds whichever value
		// was written last.
		this.cmd = cmd;
		this.url = url;
	}

	// 存取播放设备
	public Device getDevice() {
		return this.device;
	}

	public void setDevice(Device dev) {
		this.device = dev;
	}

	// 播放列表操作
	// 下一个频道
	public void next_channel() {
		((LPlayDeviceConnection) device.connection).nextItem();
	}

	// 上一个频道
	public void prev_channel() {
		((LPlayDeviceConnection) device.connection).prevItem();
	}

	// 下一首
	public void next_item() {
		// With no device, this logs instead of throwing, and nothing is sent.
		if (device != null)
			((LPlayDeviceConnection) device.connection).nextItem();
		else
			Log.e("error", "---> WifiCommond  next_item(): device is null...");
	}

	// 上一首
	public void prev_item() {
		if (device != null)
			((LPlayDeviceConnection) device.connection).prevItem();
		else
			Log.e("error", "---> WifiCommond  prev_item(): device is null...");
	}

	/** 盒子的播放列表 */
	public String show_local_files() {
		return my_getPlaylists();
	}

	// 播放
	public boolean play() {
		// Toggles between play and pause through playpause; device must be set, or the dereference
		// throws.
		boolean state = ((LPlayDeviceConnection) device.connection).playpause();

		return state;
	}

	public boolean play1() {
		boolean state = false;
		PlaybackInfo playbackInfo = null;
		// Replays the device's current URL. It returns false when there is no device or when the
		// playback info could not be read.
		if (device != null) {
			playbackInfo = getPlaybackInfo(device);
		}
		if (device != null && playbackInfo != null) {
			state = ((LPlayDeviceConnection) device.connection)
					.play(playbackInfo.currUrl);
		}
		return state;
	}

	// 暂停
	public boolean pause() {
		boolean state = false;
		if (device != null) {
			state = ((LPlayDeviceConnection) device.connection).pause();
		} else {
			Log.e("error", "---> WifiCommond  pause(): device is null...");
		}
		return state;
	}

	public void play_mp3() {

		((LPlayDeviceConnection) device.connection).play("http://mp3.9ku.com/file2/470/469965.mp3");
	}

	public void play_1() {

		((LPlayDeviceConnection) device.connection).play("http://192.168.1.104/1.mp3");

	}

	public void play_2() {

		((LPlayDeviceConnection) device.connection).play("http://192.168.1.104/2.mp3");

	}

	public void play_3() {

		((LPlayDeviceConnection) device.connection).play("http://192.168.1.104/3.mp3");

	}

	public void play_hls() {

		((LPlayDeviceConnection) device.connection)
				.play("http://j.audiotj.com/tvstm/live/tjradio01-32/tjradio01-32.m3u8");
	}

	public void play_mms() {

		((LPlayDeviceConnection) device.connection)
				.play("mmsh://203.0.113.76/fm1054");
	}

	public void volume_up() {
		((LPlayDeviceConnection) device.connection).setVolume(100);
	}

	public void volume_down() {
		((LPlayDeviceConnection) device.connection).setVolume(50);
	}

	public void setVolume(int val) {
		if (device != null)
			((LPlayDeviceConnection) device.connection).setVolume(val);
		else
			Log.e("error", "---> WifiCommond  setVolume(): device is null...");
	}

	/**
	 * prog goes to seekPercentage unchanged, so it must already be in whatever percentage range
	 * the connection expects.
	 */
	public void setPosition(double prog) {
		((LPlayDeviceConnection) device.connection).seekPercentage(prog);
	}

	public void mute() {
		((LPlayDeviceConnection) device.connection).mute(true);
	}

	public void unmute() {
		((LPlayDeviceConnection) device.connection).mute(false);
	}

	public int get_volume() {
		return ((LPlayDeviceConnection) device.connection).getVolume();
	}

	public void check_upgrade() {
		((LPlayDeviceConnection) device.connection).checkUpgrade();
	}

	/** 随机播放 */
	public void random_play() {
		((LPlayDeviceConnection) device.connection).randomPlayList();
	}

	/** 热门播放 */
	public void hot_play() {

	}

	/** 重启盒子 */
	public void reboot() {

	}

	/** 停止播放器 */
	public void stop() {
		((LPlayDeviceConnection) device.connection).stop();
	}

	public void repeat() {
		((LPlayDeviceConnection) device.connection).repeatList();
	}

	public void repeatSingle() {
		((LPlayDeviceConnection) device.connection).repeatSingle();
	}

	/**
	 * Appends two fixed entries (insert false, position -1) and then starts list entry 1.
	 */
	public void addList() {
		boolean insert = false;
		int position = -1;
		String url = "http://mp3.9ku.com/file2/470/469965.mp3";
		String album = "album1";
		String artist = "artist1";
		((LPlayDeviceConnection) device.connection).addToList(url, album, artist, insert,
				position);
		url = "http://mp3.wapos.ru/base/4/6/7/1323/wapos18680.mp3";
		album = "album2";
		artist = "artist2";
		((LPlayDeviceConnection) device.connection).addToList(url, album, artist, insert,
				position);
		((LPlayDeviceConnection) device.connection).playatList(1);
	}

	public void getList() {
		((LPlayDeviceConnection) device.connection).getPlaylists();
	}

	public void random() {
		((LPlayDeviceConnection) device.connection).randomPlayList();
	}

	public void playlistNormal() {
		((LPlayDeviceConnection) device.connection).normalPlayList();
	}

	public void clearList() {
		((LPlayDeviceConnection) device.connection).cleanList();
	}

	public void getPlayMode() {
		((LPlayDeviceConnection) device.connection).getPlaybackInfo();
	}

	public void removeFromList() {
		String url = "http://mp3.9ku.com/file2/470/469965.mp3";
		((LPlayDeviceConnection) device.connection).removeFromList(url);
	}

	public void fade() {
		// The flag starts false, so the first call enables fading, the next disables it, and so
		// on.
		fadeEnabled = !fadeEnabled;
		((LPlayDeviceConnection) device.connection).fadeInnOut(fadeEnabled);
	}

	// 获取设备播放信息
	public PlaybackInfo getPlaybackInfo(Device device) {
		// Works on the device passed in, not the field. A true refresh returns the connection's
		// playbackInfo field; a false result or any exception gives null.
		PlaybackInfo info;
		try {
			boolean ret = ((LPlayDeviceConnection) device.connection).getPlaybackInfo();
			if (ret)
				info = ((LPlayDeviceConnection) device.connection).playbackInfo;
			else
				info = null;
		} catch (Exception e) {
			Log.e("luohl", "WifiCommond getPlaybackInfo():" + e.toString());
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	// 获取播放位置
	public PlaybackInfo getPosition(Device device) {
		PlaybackInfo info;
		// Picks the connection type from the device class. A null device or any class other than
		// LPlayDevice and AirplayDevice gives null.
		if (device == null) {
			return null;
		}
		try {
			if (device instanceof LPlayDevice) {
				boolean ret = ((LPlayDeviceConnection) device.connection).getPosition();
				if (ret)
					info = ((LPlayDeviceConnection) device.connection).playbackInfo;
				else
					info = null;
			} else if (device instanceof AirplayDevice) {
				boolean ret = ((AirplayDeviceConnection) device.connection).getPosition();
				if (ret)
					info = ((AirplayDeviceConnection) device.connection).playbackInfo;
				else
					info = null;
			} else {
				info = null;
			}
		} catch (Exception e) {
			Log.e("luohl", "WifiCommond getPosition():" + e.toString());
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	@Override
	public void run() {

		switch (cmd) {
		case 0:
			break;

		default:
			break;
		}

	}

	// 点播
	public boolean my_playSigle(String url) {
		// Playback starts on a new thread and this method waits for it, so the return value is
		// the outcome of the play request.
		success = false;
		// Stored in the field so the worker thread can read it through WifiCommond.this.url.
		this.url = url;
		if (device != null) {
			Thread t = new Thread() {
				@Override
				public void run() {
					success = ((LPlayDeviceConnection) device.connection).play(WifiCommond.this.url);
				}
			};
			t.start();
			try {
				// If this thread is interrupted, the interrupt flag is restored and success is
				// returned as it stands, possibly still false.
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		Log.i("luohl", "---> \ufffd\ufffd\ufffd\u0175\ufffd\ufffd\u05f8\u88fa\ufffd\ufffd\ufffd\u063d\ufffd\ufffd  " + success);
		return success;
	}

	// 添加至列表
	public boolean my_addToList(final Context context, String url, String album, String artist,
			boolean insert, int position) {
		success = false;
		this.url = url;
		this.album = album;
		this.artist = artist;
		this.insert = insert;
		// The arguments are copied into fields because the anonymous thread reads them through
		// WifiCommond.this rather than as captured locals.
		this.position = position;
		if (device != null) {
			Thread t = new Thread() {
				@Override
				public void run() {

					success = ((LPlayDeviceConnection) device.connection).addToList(WifiCommond.this.url,
							WifiCommond.this.album, WifiCommond.this.artist,
							WifiCommond.this.insert, WifiCommond.this.position);
					// Shows one of two messages from the worker thread, chosen by the addToList
					// result.
					if (success)
						DialogShow.showMessage(context, "\ufffd\ufffd\ufffd\ufffd\u0279\ufffd!");
					else
						DialogShow.showMessage(context, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!");
				}
			};
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		Log.i("luohl", "---> \ufffd\ufffd\ufffd\u04f5\ufffd\ufffd\u05f8\u8d7d\ufffd\ufffd\ufffd\ufffd\ufffd\u0431?\ufffd\ufffd\ufffd\u063d\ufffd\ufffd  " + success);
		return success;
	}

	// 清空播放列表
	public boolean my_clientList() {
		// success is reset here and the method waits for the thread, so it returns the clear result.
		success = false;
		if (device != null) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// Writes the clear result into the shared field, which the caller reads only
					// after join.
					success = ((LPlayDeviceConnection) device.connection).cleanList();
					Log.i("luohl", "---> WifiCommond   my_clientList() \ufffd\ufffd " + success);
				}
			};
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return success;
	}

	/**
	 * @function 获取播放列表*/
	public String my_getPlaylists() {
		success = false;
		if (device != null) {
			// Runs on the calling thread. With no device the playlists field is not updated, so
			// the previous value is returned, which is null before any successful call.
			playlists = ((LPlayDeviceConnection) device.connection).getPlaylists();
		}
		return playlists;
	}

	/**
	 * @function 获取播放状态*/
	public String my_getPlayState() {
		String state = null; // 播放状态
		if (device != null) {
			// instance is the singleton, so this is the same object as this; the result is the
			// state enum's name, or null when no device or info is available.
			PlaybackInfo playbackInfo = instance.getPlaybackInfo(device); // 获取设备的播放状态
			if (playbackInfo != null)
				state = playbackInfo.state.name();
		}
		return state;
	}

	/**
	 * @function 获取当前播放音频/视频的路径*/
	public String my_getPlayUrl() {
		String url = null;
		if (device != null) {
			PlaybackInfo playbackInfo = instance.getPlaybackInfo(device); // 获取播放信息
			if (playbackInfo != null) {
				// Stays null when there is no device or when the playback info could not be read.
				url = playbackInfo.currUrl;
			}
		}
		return url;
	}

	/**
	 * @function 上一首
	 */
	public void my_prev_item() {
		if (device != null) {
			// Starts the request and returns at once. success is written later by the thread, so a
			// caller reading it right away may see an older value.
			new Thread() {
				@Override
				public void run() {
					success = ((LPlayDeviceConnection) device.connection)
							.prevItem();
					Log.i("luohl", "---> WifiCommond my_prev_item() \ufffd\ufffd "
							+ success);
				}
			}.start();
		} else
			Log.e("error", "---> WifiCommond  my_prev_item(): device is null...");
	}

	/**
	 * @function 下一首
	 */
	public void my_next_item() {
		if (device != null) {
			new Thread() {
				@Override
				public void run() {
					success = ((LPlayDeviceConnection) device.connection)
							.nextItem();
					Log.i("luohl", "---> WifiCommond my_next_item() \ufffd\ufffd " + success);
				}
			}.start();
		} else
			Log.e("error", "---> WifiCommond  my_next_item(): device is null...");
	}

	/**
	 * @function 设置音量
	 */
	public void my_setVolume(int v) {
		if (device != null) {
			// Copied into a final local so that the anonymous thread can capture it.
			final int volume = v;
			new Thread() {
				@Override
				public void run() {
					success = ((LPlayDeviceConnection) device.connection)
							.setVolume(volume);
					Log.i("luohl", "---> WifiCommond   my_setVolume() \ufffd\ufffd "
							+ success);
				}
			}.start();
		} else
			Log.e("error", "---> WifiCommond  setVolume(): device is null...");
	}
	
	/**
	 * @function 判断是否连接wifi
	 */
	public boolean my_getWifiConn(){
		// Stays false when there is no device or when the connection returns no Wi-Fi info.
		boolean mWifiConn = false;
		WifiInfo info = null;
		if(device != null){
			info = ((LPlayDeviceConnection) device.connection).getWifiInfo();
			if(info!=null)
				mWifiConn = info.connected;
		}
		return mWifiConn;
	}
}
