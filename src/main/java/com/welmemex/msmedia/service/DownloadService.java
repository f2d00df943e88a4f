/*
 * Runs a queue of downloads held in the shared MsmediaApplication.downloadlist, always working on
 * the head entry. onStart reads an "MSG" command from each start intent and starts, pauses,
 * resumes, deletes or logs out a download. Starting one checks external storage, posts a
 * notification and creates a FileDownloader on a worker thread. That thread broadcasts progress
 * and posts result codes to MyHandler. Code 0 copies the finished file, drops the head and chains
 * to code 1, which starts the new head; code -1 moves the failed head to the end of the queue.
 * Both broadcasts that AgainReceiver listens for also post code 1, and shared state lives in
 * MsmediaApplication's static fields plus the static loader.
 */
package com.welmemex.msmedia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.DownFavorActivity;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.download.DownloadProgressListener;
import com.welmemex.msmedia.download.DownloadThread;
import com.welmemex.msmedia.download.FileDownloader;
import com.welmemex.msmedia.download.FileService;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 在此service下进行Download线程，下载完成后进行复制操作
 * 
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private int downstate;
	/**
	 * Set from the start intent or by startDownload; the worker thread only logs it.
	 */
	private int isFirst;
	private AgainReceiver againReceiver;
	private MBinder mBinder = new MBinder();
	private List<FileDownloader> fileDownloaders;
	private MyHandler handler;
	/**
	 * Name of the queue head being downloaded; handler code 0 uses it to copy the file and in the
	 * completion message.
	 */
	private String filename;
	private NotificationManager mNotificationManager;
	private Notification notification = new Notification();
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private RemoteViews mRemoteViews;
	private String strURL;
	/**
	 * Percent done from 0 to 100, written by the download callback thread.
	 */
	private int progressBar;
	private int downloaded;
	/**
	 * Copy of DownloadThread.flag taken in startDownload; a value of 1 sends it down the error
	 * path.
	 */
	public int i;
	/**
	 * Used when a download is deleted to drop the records kept under its URL.
	 */
	private FileService fileService = new FileService(DownloadService.this);
	private SharedPreferences sharedPrefs;
	/**
	 * Static so that delete and logout commands can stop the most recent downloader created by
	 * download().
	 */
	public static FileDownloader loader;

	/**
	 * Bound clients reach this service instance directly through MBinder.getService.
	 */
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreat");
		// Read by the sound and vibrate checks, where a missing key counts as enabled.
		sharedPrefs = this.getSharedPreferences("client_preferences",
				MODE_PRIVATE);
		// 定义一个NotificationManager,用来管理Notification
		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		// 注册重新下载广播
		againReceiver = new AgainReceiver();
		// Both actions are handled the same way: they post message 1 to start the queue head.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.downloadagain");
		filter.addAction("com.welmemex.msmedia.startdownload");
		registerReceiver(againReceiver, filter);

		// A Handler built with no arguments binds to the looper of the thread running onCreate, so
		// handleMessage runs there and not on the download thread.
		handler = new MyHandler();
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

	/**
	 * 开始下载的方法
	 * 
	 * @param strURL
	 */
	public void startDownload(String strURL, int isFirst) {
		Log.i(TAG, "startDownload :" + strURL + "      " + isFirst);
		// Does nothing when the queue is empty; the file name comes from the head item, not from
		// the given URL.
		if (MsmediaApplication.downloadlist.size() != 0) {
			this.strURL = strURL;
			Log.i(TAG, "startDownload -- isFirst:" + isFirst);
			this.isFirst = isFirst;
			filename = MsmediaApplication.downloadlist.get(0).get("name")
					.toString();
			i = DownloadThread.flag;

			FileOperator fileOperator = new FileOperator();
			// Makes sure the temp directory exists before it is passed as the save location.
			fileOperator.createSDCardDir("temp");
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/LinkerData/download/temp");
			String path = strURL;

			// 首先检查是否安装了SD卡，提示
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showNotification();
				// Returns at once because the work runs on a new thread, so the flag check below
				// runs while that thread is starting.
				download(path, file);

				if (i == 1) {
					RomoteFileLoader.showMsg(this,
							getResources().getString(R.string.error5));

					if (MsmediaApplication.downloadlist.size() != 0) {
						// Guarded because another path may already have emptied the queue.
						MsmediaApplication.downloadlist.remove(0);
					}
					MsmediaApplication.isStop = true;
				}
			} else {
				RomoteFileLoader.showMsg(this, getResources().getString(
						R.string.sdcarderror));
				MsmediaApplication.downloadlist.remove(0);
				MsmediaApplication.isStop = true;
			}
			Log.i("downloadService", "开始下载");
		}
	}

	/**
	 * 显示通知
	 */
	private void showNotification() {
		// 设置通知在状态列显示的 icon
		notification = new Notification();
		// One notification id, 69888, is used every time, so each new download replaces the old
		// notice; onDestroy and handler code 1 cancel that same id.
		notification.icon = R.drawable.noti_download;
		notification.tickerText = "开始下载";
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Lights are always on; sound and vibration are added as bits only when their settings
		// allow.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		if (isNotificationSoundEnabled()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (isNotificationVibrateEnabled()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// 当用户点击通知时,跳转至下载界面
		mIntent = new Intent(this, DownFavorActivity.class);
		mIntent.putExtra("fromWhere", 11);
		// FLAG_UPDATE_CURRENT makes the existing PendingIntent with request code 0 carry the new
		// extras.
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, "下载", "下载中，点击查看", mPendingIntent);

		// 发布通知
		mNotificationManager.notify(69888, notification);

	}

	/**
	 * 下载更新文件 需要写权限：android.permission.WRITE_EXTERNAL_STORAGE
	 * 
	 * @param path
	 * @param savedir 下载文件存放的目录
	 */
	private void download(final String path, final File savedir) {
		// Everything here runs on a new thread, so progress reaches the UI thread only through
		// broadcasts and handler messages.
		Log.i(TAG, "download :" + path + "   " + savedir.getPath());
		new Thread(new Runnable() {
			public void run() {
				Log.i(TAG, "=========================:"
						+ MsmediaApplication.isStop);
				loader = new FileDownloader(DownloadService.this, path,
						savedir, 3);
				HashMap<String, FileDownloader> downloder = new HashMap<String, FileDownloader>();
				downloder.put(strURL, loader);
				// The list is cleared and then holds one map keyed by the current URL, so index 0
				// is its only entry and any command position above 0 fails the bounds checks in
				// onStart.
				MsmediaApplication.downloaders.clear();
				MsmediaApplication.downloaders.add(downloder);

				// Stop is checked only after the loader exists, so a stopped queue still builds a
				// loader and then stops it.
				if (!MsmediaApplication.isStop) {
					Log.i(TAG, "!MainDateBean.isStop 开始 下载");					
					Log.i(TAG, "isFirst:" + isFirst);

					if (FileDownloader.isConnected != 1) {
						Log.i("delete", FileDownloader.isConnected + "");
						if (MsmediaApplication.downloadlist.size() != 0) {
							MsmediaApplication.downloadlist.remove(0);
						}						
					}

					// Read once and used as the divisor for every progress update.
					int maxlenght = loader.getFileSize();
					try {
						loader.download(new DownloadProgressListener() {
							public void onDownloadSize(int downloadSize) {
								// The long cast keeps the product from overflowing; for example
								// 30,000,000 bytes times 100 is past the int limit, and 512,000 of
								// 2,048,000 gives 25.
								progressBar = (int) ((long) downloadSize * 100 / maxlenght);
								if (!MsmediaApplication.isStop) {
									// At 100 the callback returns before the sleep and leaves
									// completion to handler code 0.
									if (progressBar == 100) {
										handler.sendEmptyMessage(0);
										return;
									} else if (progressBar < 0) {
										// 下载出错
										handler.sendEmptyMessage(-1);
										return;
									} else {
										Object objprogress = MsmediaApplication.downloadlist
												.get(0).get("progress");
										// Progress is stored on the head item so list screens can
										// read it.
										MsmediaApplication.downloadlist.get(0)
												.put("progress", progressBar);

										Intent intent = new Intent();
										intent.putExtra("progress", progressBar);
										intent.putExtra("strurl", strURL);
										Log.i("progress12", progressBar + "");
										intent.setAction("android.intent.action.updatebar");
										sendOrderedBroadcast(intent, null);// 发送广播

										Log.i(TAG,
												" -----------------------sendOrderedBroadcast(intent, null);// 发送广播");

									}
								}
								// Waits 100 ms after each update, even after a stop, which slows
								// how fast the downloader is called back.
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									Log.e(TAG, "exception", e);
								}
							}
						});
					} catch (Exception e) {
						// Exceptions are only logged; no handler message is sent, so the queue
						// does not move on from here.
						Log.e(TAG, "exception", e);

					}

					Log.i(TAG, "!MainDateBean.isStop 结束");					
				} else {
					loader.stop();
				}

			}
		}).start();
	}

	/*
	 * 广播接收类
	 */
	private class AgainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions post message 1, so a retry and a fresh start take the same path.
			if ("android.intent.action.downloadagain"
					.equals(intent.getAction())) {
				Log.i(TAG, "downloadagain ----------------------------------------");
				handler.sendEmptyMessage(1);
			} else if ("com.welmemex.msmedia.startdownload"
					.equals(intent.getAction())) {
				Log.i(TAG, "startdownload ----------------------------------------");
				// 开始下载
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		int isConnected = FileDownloader.isConnected;
		if (againReceiver != null) {
			// 注销重新下载广播
			unregisterReceiver(againReceiver);
		}

		// The manager is fetched again and the download notification is cancelled as the service
		// ends.
		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			mNotificationManager.cancel(69888);
		}

		super.onDestroy();
	}

	/**
	 * 接收Activity发送过来的消息
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 输出当前的ID
		Log.i("downloadSize", "Service ID:" + Thread.currentThread().getId());
		// 检查intent是否为空
		if (intent != null && intent.getExtras() != null) {			
			// A missing command or position reads as 0.
			int msg = intent.getIntExtra("MSG", 0);
			Log.i("remove", "是不是等于8：" + msg);
			strURL = intent.getStringExtra("strurl");
			int position = intent.getIntExtra("position", 0);
			isFirst = intent.getIntExtra("isFirst", 0);

			// 判断要执行的方法
			if (msg == MsmediaApplication.STARTDOWNLOAD_MSG) {
				Log.i(TAG, "开始下载！");
				// The stop flag is cleared first, or the new worker thread would stop its loader
				// right away.
				MsmediaApplication.isStop = false;
				startDownload(strURL, isFirst);
			} else if (msg == MsmediaApplication.STOPDOWNLOAD_MSG) {
				Log.i("pause", "接收到暂停的命令");
				Log.i("remove",
						"downloaders.size() - 1:"
								+ MsmediaApplication.downloaders.size());

				// Pause only reaches the active download when position is 0 and the URL matches
				// the key stored by download().
				if (position < MsmediaApplication.downloaders.size()
						&& MsmediaApplication.downloaders.get(position).get(strURL) != null) {
					MsmediaApplication.downloaders.get(position).get(strURL)
							.pause();
				}
				// 此处不能结束该服务
			} else if (msg == MsmediaApplication.CONTINUEDOWNLOAD_MSG) {
				Log.i(TAG, "  --MainDateBean.CONTINUEDOWNLOAD_MSG ---继续下载");
				if (position < MsmediaApplication.downloaders.size()
						&& MsmediaApplication.downloaders.get(position).get(strURL) != null) {
					MsmediaApplication.downloaders.get(position).get(strURL)
							.redownload();
				}
			} else if (msg == MsmediaApplication.DELETEDOWNLOAD_MSG) {
				// Setting the stop flag first keeps callbacks from the running loader from writing
				// progress while the item is removed.
				MsmediaApplication.isStop = true;
				Log.i(TAG, "进入了删除方法    position = " + position
						+ "     MainDateBean.downloadlist.size() = "
						+ MsmediaApplication.downloadlist.size());
				if (position < MsmediaApplication.downloaders.size()) {
					if (MsmediaApplication.downloaders.get(position)
							.get(strURL) != null) {
						MsmediaApplication.downloaders.get(position)
								.get(strURL).pause();
					}
				}

				// Removes the item only if the position exists: with 3 items, position 2 is
				// removed and position 3 is skipped.
				if (MsmediaApplication.downloadlist.size() >= position + 1) {
					MsmediaApplication.downloadlist.remove(position);
				}

				if (loader != null) {
					Log.i(TAG, "=================== loader != null");
					loader.stop();
				} else {
					Log.i(TAG, "=================== loader == null");
				}

				// Deletes the thread records of the deleted download, which are kept by its URL.
				synchronized (fileService) {
					try {
						fileService.delete(strURL);
					} catch (Exception e) {
						Log.e(TAG, "exception", e);
					}
				}

				Log.i(TAG, "删除-------position = " + position);
				Log.i(TAG, "MainDateBean.downloadlist.size = "
						+ MsmediaApplication.downloadlist.size());
				// Moves on to the next item once the deleted one is gone.
				if (MsmediaApplication.downloadlist.size() != 0) {
					// 列表中还有任务，继续下载下一个
					handler.sendEmptyMessage(1);
				} else {
					if (mNotificationManager != null) {
						mNotificationManager.cancel(0);
					}
				}
			} else if (msg == MsmediaApplication.STARTREDOWNLOAD_MSG) {
				Log.i(TAG, "MainDateBean.STARTREDOWNLOAD_MSG  ---- 自动重新下载");
				handler.sendEmptyMessage(1);
			} else if (msg == MsmediaApplication.LOGOUTDOWNLOAD_MSG) {
				// Like delete, but it also calls logout on the loader and keeps the queue items.
				MsmediaApplication.isStop = true;
				if (position < MsmediaApplication.downloaders.size()) {
					if (MsmediaApplication.downloaders.get(position)
							.get(strURL) != null) {
						MsmediaApplication.downloaders.get(position)
								.get(strURL).pause();
					}
				}

				if (loader != null) {
					Log.i(TAG, "=================== loader != null");
					loader.stop();
					loader.logout();
				} else {
					Log.i(TAG, "=================== loader == null");
				}

				// 此处不能结束该服务
				if (mNotificationManager != null) {
					mNotificationManager.cancel(0);
				}
			}
		}
	}

	public class MBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * Message codes are 0 for a finished download, 1 to start the queue head and -1 for a failed
	 * download.
	 */
	class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				SongBean newSongBean = null;
				Log.i(TAG, "下载完成");

				// 开始复制,给上一个name下载完成的一首歌进行操作
				Log.i(TAG, "开始复制");
				FileOperator fileOperator = new FileOperator();
				try {
					// If the copy throws, newSongBean stays null and the song is not added, but
					// the head is still removed below.
					newSongBean = fileOperator.CopyFile(filename);
				} catch (Exception e) {
					Log.e(TAG, "exception", e);
				}
				Log.i(TAG, "复制完成");

				if (MsmediaApplication.downloadlist.size() > 0) {
					MsmediaApplication.downloadlist.remove(0);
				}
				// 成功后，添加
				if (newSongBean != null) {
					MsmediaApplication.songBeans.add(newSongBean);
				}
				
				
				
				RomoteFileLoader.showMsg(DownloadService.this,
						filename + "已下载完成");
				// 发送下载完成后的广播出去
				Intent intent2 = new Intent();
				intent2.setAction("android.intent.action.finish");
				DownloadService.this.sendBroadcast(intent2);
				// Chains to code 1 so the next queued item starts.
				handler.sendEmptyMessage(1);
				break;
			case 1:
				Log.i(TAG, "case 1-------====== : " + MsmediaApplication.downloadlist.size());
				// 停顿时间，确定下载缓存信息可以UI线程执行。
				try {
					// Blocks this handler's thread for one second before the queue is read.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e(TAG, "exception", e);
				}
				// 列表不为空时，开始下载第一个
				if (MsmediaApplication.downloadlist.size() != 0) {
					MsmediaApplication.isStop = false;
					HashMap<String, Object> item = MsmediaApplication.downloadlist.get(0);
					filename = item.get("name").toString();
					// 获取下次下载的链接
					String urlCurrent=item.get("strurl").toString();
					// 列表中MV下载状态改变
					item.put("downstate", 1);
					// Queue starts always pass isFirst as 0.
					startDownload(urlCurrent, 0);
					RomoteFileLoader.showMsg(DownloadService.this, "开始下载"
							+ filename);
					// Resets the shared broadcast flag to 0 so broadcasts can be sent again.
					MsmediaApplication.isSendbroadcast = 0;// 恢复为0，可广播
				} else {
					// With an empty queue nothing is left to show, so the download notice is
					// removed.
					if (mNotificationManager != null) {
						mNotificationManager.cancel(69888);
					}
				}
				break;
			case -1:
				// 网络错误的
				Log.i(TAG, "(-1)case  -1-------====== : " + MsmediaApplication.downloadlist.size());
				// Rotates the failed head to the end: [A, B, C] becomes [A, B, C, A] after the add
				// and [B, C, A] after remove(0). No new download is started here.
				HashMap<String, Object> item = MsmediaApplication.downloadlist.get(0);
				filename = item.get("name").toString();
				item.put("downstate", 0);// 下载出错
				// 将出错的任务移到列表末尾
				MsmediaApplication.downloadlist.add(item);
				MsmediaApplication.downloadlist.remove(0);
				// 发送广播更新ListView的下载状态
				Intent intent = new Intent("android.intent.action.error");
				// Tells list screens to refresh the download states.
				sendBroadcast(intent);
				break;
			}
		}
	}

}
