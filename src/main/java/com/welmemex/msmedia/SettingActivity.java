/*
 * Runs the settings screen, where one click listener sends each row to another screen, a
 * clear-cache job, an update check or an update download. Clearing the cache runs cdialog, then
 * showProgressDialog, then CleanAsyncTask, which deletes a cache folder and the user's play list
 * off the UI thread. Checking for updates runs showProgressDialog1, which ticks a timed progress
 * bar and then reads MsmediaApplication.isHaveNewversion. When that flag is set, showVersionDialog
 * builds the notification and then calls startDownload, whose callbacks drive both a progress
 * dialog and the notification. Results from the login screens are passed on to this activity's
 * caller.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.androidpn.ServiceManager;
import com.welmemex.msmedia.bean.LoginBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.downloadversion.CacheFileManager;
import com.welmemex.msmedia.downloadversion.OfflineDownloadEvent;
import com.welmemex.msmedia.downloadversion.OfflineDownloadManager;
import com.welmemex.msmedia.util.FileOperator;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.File;
import java.util.Random;

/**
 * 设置主页面
 */

public class SettingActivity extends Activity implements View.OnClickListener {
	/** 标签打印 */
	private final String TAG = this.getClass().getSimpleName();
	LoginBean loginBean;
	private PlaystateDatabase database;
	int count = 0;
	private RelativeLayout setting_rlt;
	/** 皮肤管理 */
	private RelativeLayout skinmanager;
	/** 返回 */
	private ImageView backimg;
	/** 个人信息 */
	private RelativeLayout personinfo;
	private RelativeLayout setpalylist;
	/** 消息提醒 */
	private RelativeLayout messagenotice;
	/** 清除缓存 */
	private RelativeLayout clearcache;
	/** 绑定账号 */
	private RelativeLayout bindingaccount;
	/** 关于我们 */
	private RelativeLayout aboutus;
	/** 玩法设置 */
	private RelativeLayout playset;
	/** 检查更新 */
	private RelativeLayout detectversion;
	/**
	 * Scale of the download: the maximum for both the dialog and the notification bar, and the
	 * value at which the download dialog closes.
	 */
	private static final int MAX_PROGRESS = 100;
	/**
	 * Shared by CleanAsyncTask and initDownload; whichever of them ran last owns it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Number of ticks the update-check dialog runs before it reads the new-version flag.
	 */
	private static final int MAX_Progress = 10;
	/**
	 * Ticks done by the current update check. It is reset to 0 when a check finishes but kept when
	 * the dialog is cancelled, so the next check resumes from it.
	 */
	private int progress;
	private Handler progressHandler;

	private RelativeLayout sfeedback;

	private MsmediaApplication app;
	private RelativeLayout recommondappTextView;
	// 更新版本开始
	private RemoteViews contentView;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Id under which the download notification is posted, updated and cancelled.
	 */
	private int _ID = 0x111;
	/**
	 * Starting percent written into the notification when it is built.
	 */
	private int mProgressStatus = 0;
	/**
	 * Toggle state for the superior image: 0 shows open, 1 shows close.
	 */
	private int p = 0;
	private ImageView superior;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		app = (MsmediaApplication) this.getApplication();
		app.activities.add(this);
		// Used by CleanAsyncTask to clear the play list.
		database = new PlaystateDatabase(this);
		// Must run before the listeners are set, since it fills the fields they are set on.
		initView();
		skinmanager.setOnClickListener(this);
		backimg.setOnClickListener(this);
		personinfo.setOnClickListener(this);
		messagenotice.setOnClickListener(this);
		clearcache.setOnClickListener(this);
		bindingaccount.setOnClickListener(this);
		playset.setOnClickListener(this);
		detectversion.setOnClickListener(this);
		sfeedback.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		recommondappTextView.setOnClickListener(this);
		setpalylist.setOnClickListener(this);
		superior.setOnClickListener(this);
	}

	// 初始化页面
	private void initView() {
		// 皮肤管理
		skinmanager = (RelativeLayout) findViewById(R.id.skinmanager);
		backimg = (ImageView) findViewById(R.id.backimg);
		// 个人信息
		personinfo = (RelativeLayout) findViewById(R.id.personinfo);
		// 消息提醒
		messagenotice = (RelativeLayout) findViewById(R.id.messagenotice);
		// 清除缓存
		clearcache = (RelativeLayout) findViewById(R.id.clearcache);
		// 绑定账号
		bindingaccount = (RelativeLayout) findViewById(R.id.bindingaccount);
		// 玩法设置
		playset = (RelativeLayout) findViewById(R.id.playset);
		// 检查更新
		detectversion = (RelativeLayout) findViewById(R.id.detectversion);
		// 意见反馈
		sfeedback = (RelativeLayout) findViewById(R.id.sfeedback);
		// 关于我们
		aboutus = (RelativeLayout) findViewById(R.id.aboutus);
		// 推荐应用
		recommondappTextView = (RelativeLayout) findViewById(R.id.recommondapp);

		setting_rlt = (RelativeLayout) findViewById(R.id.setting_rlt);
		setpalylist = (RelativeLayout) findViewById(R.id.psplaylist);
		superior = (ImageView) findViewById(R.id.superior);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		// An exception from starting a screen or service is caught and only logged, so a failed
		// click leaves the settings screen open.
		try {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.backimg:
				this.finish();
				break;
			case R.id.personinfo:// 个人信息
				// 未登录时先进入登录页
				if ("-1".equals(MsmediaApplication.uid)) {
					intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					intent.putExtra("fromwhere", 0);
					startActivityForResult(intent, 0);
				} else {
					intent = new Intent(SettingActivity.this,
							PsInfoResultActivity.class);
					startActivityForResult(intent, 0);
				}

				break;

			case R.id.skinmanager:
				intent = new Intent(SettingActivity.this,
						SkinManagerActivity.class);
				startActivity(intent);

				break;
			case R.id.psplaylist:
				intent = new Intent(SettingActivity.this,
						PsPlaylistActivity.class);
				startActivity(intent);
				break;

			case R.id.clearcache:// 清除缓存
				cdialog();
				break;
			case R.id.superior:
				// Each tap flips between the two images; only the image and p change.
				if (p == 0) {
					superior.setImageResource(R.drawable.close);
					p = 1;
				} else {
					superior.setImageResource(R.drawable.open);
					p = 0;
				}
				break;
			case R.id.messagenotice:
				// Shows the notification settings, then starts the push service through a new
				// ServiceManager.
				ServiceManager.viewNotificationSettings(this);
				ServiceManager serviceManager = new ServiceManager(this);
				serviceManager.startService();

				break;
			case R.id.detectversion:// 检查更新
				// Starts the timed check; the result dialog comes from the handler in
				// showProgressDialog1.
				showProgressDialog1(ProgressDialog.STYLE_SPINNER);
				break;
			case R.id.sfeedback:// 意见反馈
				intent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
				break;

			case R.id.aboutus:// 关于我们
				intent = new Intent(SettingActivity.this,
						AboutusActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.i("SettingActivity", "" + e);
		}
	}

	/**
	 * 删除缓存验证
	 * */

	protected void cdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认清除缓存吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface cdialog, int which) {
						// Only the confirm button starts clearing; cancel just closes the prompt.
						showProgressDialog(ProgressDialog.STYLE_SPINNER);
						cdialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface cdialog, int which) {
						cdialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * 检查更新弹出简陋等待框 {@link SettingActivity#showProgressDialog1(int)}
	 * 
	 * @param style 样式
	 */
	@SuppressWarnings("deprecation")
	private void showProgressDialog1(int style) {
		final ProgressDialog carddialog = new ProgressDialog(this);
		carddialog.setTitle("正在处理数据...");
		carddialog.setMessage("请稍候...");
		carddialog.setProgressStyle(style);
		carddialog.setMax(10);
		carddialog.show();
		// A new handler is made on each call, and it posts message 1 to itself until progress
		// reaches MAX_Progress. Example from 0: ten ticks, each delayed 50 to 549 ms, so the bar
		// takes about 0.5 to 5.5 seconds. An eleventh message then closes the dialog and shows the
		// result.
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (SettingActivity.this.progress >= MAX_Progress) {
					progress = 0;
					carddialog.dismiss();
					// 判断是否有新版本
					if (MsmediaApplication.isHaveNewversion) {
						String addr = MsmediaApplication.versionBean.getAddr();
						showVersionDialog(addr);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SettingActivity.this);
						builder.setTitle("版本信息");
						builder.setMessage("您已是最新版本，无需更新！");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
					}

				} else {
					SettingActivity.this.progress++;
					carddialog.incrementProgressBy(1);
					progressHandler.sendEmptyMessageDelayed(1,
							new Random().nextInt(500) + 50);
				}
			}

		};

		// A negative progress is clamped to 0, while a positive value left by a cancelled check is
		// kept and shown.
		progress = progress > 0 ? progress : 0;
		carddialog.setProgress(progress);
		carddialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Drops the pending ticks so a cancelled check never goes on to show a version
				// result.
				progressHandler.removeMessages(1);
			}
		});

		progressHandler.sendEmptyMessage(1);
	}

	// 判断更新弹出版本对话框
	private void showVersionDialog(final String addr) {
		// The cache manager and the notification are set up before the prompt, so the download
		// callbacks can use contentView and notificationManager as soon as the user accepts.
		CacheFileManager.init(SettingActivity.this);
		initNotification();
		Log.i("version", "showDialog()");
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.versiontitle);
		alert.setMessage(R.string.versioncon);
		alert.setNegativeButton(R.string.versioncancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		alert.setPositiveButton(R.string.versionrenew,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						startDownload(SettingActivity.this, addr);
					}
				});
		alert.create().show();
	}

	/**
	 * 打开对话框的方法 {@link SettingActivity#showProgressDialog(int)}
	 * 
	 * @param style 样式
	 */
	@SuppressWarnings("deprecation")
	private void showProgressDialog(int style) {

		// Each confirm runs a new task, since an AsyncTask instance can execute only once.
		CleanAsyncTask task = new CleanAsyncTask();
		task.execute("");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("refreshmain", "onActivityResult--SettingActivity");
		// Login, logout and the login page's exit code -11 are each passed to this activity's
		// caller and close settings; other result codes leave this screen open.
		if (resultCode == MsmediaApplication.LOGIN_SUCCESS) {
			setResult(MsmediaApplication.LOGIN_SUCCESS);
			finish();
		} else if (resultCode == MsmediaApplication.LOGOUT) {
			setResult(MsmediaApplication.LOGOUT);
			finish();

		} else if (resultCode == -11) {
			// 退出登录页回来
			setResult(-11);
			finish();
		}

	}

	/**
	 * 异步缓存清除 {@link SettingActivity.CleanAsyncTask}
	 */
	private class CleanAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... URL) {
			// Result 1 means both the folder delete and the play list clear returned without an
			// exception; any exception gives 0.
			Integer result = 0;
			try {
				// The folder is found under the external storage root, not under app-private
				// storage.
				String dir = Environment.getExternalStorageDirectory()
						.getPath() + "/LinkerData/Cach";
				File file = new File(dir);

				FileOperator fileOperator = new FileOperator();
				fileOperator.deleteFile(file);
				// 清空播放列表
				database.clearPlayList(MsmediaApplication.uid);
				result = 1;
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
				result = 0;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The dialog may already be gone because onPreExecute makes it cancelable; cancelling
			// it does not stop the task, which still reports its result.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();

			}
			switch (result) {
			case 1:
				RomoteFileLoader.showMsg(SettingActivity.this, "清除成功");
				break;
			default:
				RomoteFileLoader.showMsg(SettingActivity.this, "清除失败");
				break;

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Stored in the shared mProgressDialog so onPostExecute can close it.
			mProgressDialog = ProgressDialog.show(SettingActivity.this,
					"清除缓存", "正在清除缓存，请稍候...", true);
			mProgressDialog.setCancelable(true);

		}

	}

	public void startDownload(Context context, String url) {
		initDownload(context, url);
	}

	private void cancelDownload() {
		OfflineDownloadManager downloadManager = OfflineDownloadManager
				.getInstance(this);
		// Task id 0 matches the id initDownload passes to startDownloadTask; the notification is
		// removed along with the task.
		downloadManager.cancelDownloadTask(0);
		notificationManager.cancel(_ID);
	}

	private void initDownload(Context context, String url) {

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("版本更新");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(MAX_PROGRESS);
		// The background button only closes the dialog; the download and its notification keep
		// running.
		mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "后台下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelDownload();
						dialog.dismiss();
					}
				});

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				// While the dialog shows, back is consumed on key down with a toast asking for one
				// of the two buttons; the up event is not consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						if (event.getAction() != KeyEvent.ACTION_UP) {
							Toast.makeText(
									SettingActivity.this,
									"系统正在下载更新，请选择后台更新或者取消更新再试哦～",
									Toast.LENGTH_SHORT).show();
							flag = true;
						}

					}

				}

				return flag;
			}
		});

		mProgressDialog.show();
		// Set after show; any cancel of the dialog stops the download and removes the
		// notification.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelDownload();
			}
		});

		OfflineDownloadManager downloadManager = OfflineDownloadManager
				.getInstance(context);

		downloadManager.startDownloadTask(0, url, new OfflineDownloadEvent() {

			@Override
			public void start(int busId) {
			}

			@Override
			public void progress(int busId, int progress) {
				// Progress is a percent against MAX_PROGRESS: at 100 or more the dialog closes,
				// otherwise its bar moves. The notification is updated for every value, so 42
				// gives the text 42% and a bar at 42 of 100.
				if (progress >= MAX_PROGRESS) {
					mProgressDialog.dismiss();
				} else {
					mProgressDialog.setProgress(progress);
				}

				contentView.setTextViewText(R.id.notificationPercent,
						progress + "%");
				contentView.setProgressBar(R.id.notificationProgress,
						MAX_PROGRESS, progress, false);
				// 同时需要notificationManager.notify(_ID, notification);
				// 否则Notification是不会刷新的
				notificationManager.notify(_ID, notification);

			}

			@Override
			public void error(int busId, int status) {
				// An error closes the dialog and cancels the task and notification in the same way
				// a user cancel does.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				cancelDownload();
			}

			@Override
			public void complete(int busId) {
				// Completion only removes the notification; the dialog is closed in progress once
				// it reports MAX_PROGRESS.
				notificationManager.cancel(_ID);
			}

			@Override
			public void cancal(int busId) {
			}
		}, false);
	}

	/**
	 * 通知更新版本 {@link SettingActivity#initNotification()}
	 */
	private void initNotification() {
		String tickerText = getString(R.string.app_name);
		int icon = android.R.drawable.stat_sys_download;
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// contentView is kept in a field so the progress callbacks can change it and post the same
		// notification again.
		notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, this.getClass());
		// Tapping the notification opens this activity; SINGLE_TOP reuses it when it is already on
		// top.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		contentView = new RemoteViews(this.getPackageName(),
				R.layout.home_notification);
		contentView.setTextViewText(R.id.notificationTitle, tickerText);
		contentView.setTextViewText(R.id.notificationPercent, mProgressStatus
				+ "%");
		contentView.setProgressBar(R.id.notificationProgress, MAX_PROGRESS,
				mProgressStatus, false);
		// Marked ongoing so it stays until cancelDownload or complete cancels it.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so the latest check cannot show dialogs after the activity is
		// gone; progressHandler is null if no check has run.
		if (progressHandler != null) {
			progressHandler.removeMessages(1);
		}
		if (app != null) {
			app.activities.remove(this);
		}
	}
}
