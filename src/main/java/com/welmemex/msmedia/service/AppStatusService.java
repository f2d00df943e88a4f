/*
 * Shows an ongoing notification while the app is in the background and removes it while the app is
 * in the foreground. Each onStartCommand starts a thread that checks once a second whether the
 * package's process is in the foreground, then calls cancelNotification or showNotification.
 * showNotification makes the service a foreground service with a notice that opens SplashActivity.
 * The loop also cancels the notice when the app's process is not found, and it runs until
 * onDestroy sets isStop.
 */
package com.welmemex.msmedia.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.SplashActivity;

import java.util.List;

public class AppStatusService extends Service {

	private ActivityManager activityManager;
	private String packageName;
	private static final String TAG = "AppStatusService";

	private PendingIntent contentIntent;
	private final static int notificationID = 69889;
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Set by onDestroy on the main thread and read by each worker thread between passes.
	 */
	private boolean isStop = false;
	private Intent intent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();

		// Built like a launcher start, so a tap brings the app's existing task to the front.
		intent = new Intent();
		ComponentName componentName = new ComponentName(this,
				SplashActivity.class);
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		// A single object is reused by every showNotification call, and its flags are added again
		// on each call.
		notification = new Notification();

	}

	public int onStartCommand(final Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		new Thread() {
			public void run() {
				try {
					while (!isStop) {
						// Called for its side effect, which cancels the notice when the app's
						// process is gone; the result is ignored.
						isServiceRunning();
						if (isAppOnForeground()) {
							cancelNotification();
						} else {
							showNotification();
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Log.e(TAG, "exception", e);
				}

			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Finds the process named after the package and returns true only at IMPORTANCE_FOREGROUND. A
	 * null list or no match returns false, which leads to showNotification.
	 */
	public boolean isAppOnForeground() {
		boolean flag = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return flag;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					flag = true;
				} else {
					flag = false;
				}
				break;
			}
		}
		return flag;
	}

	/**
	 * 程序是否启动
	 */
	private boolean isAppRunning() {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (MsmediaApplication.packagename.equals(info.processName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * 该服务是否启动
	 */
	private boolean isServiceRunning() {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = manager
				.getRunningServices(Integer.MAX_VALUE);

		String serviceName = "com.welmemex.msmedia.service.AppStatusService";
		for (ActivityManager.RunningServiceInfo si : servicesList) {
			if (serviceName.equals(si.service.getClassName())) {
				isServiceRunning = true;
				if (!isAppRunning()) {
					cancelNotification();
				}
				break;
			}
		}

		return isServiceRunning;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		cancelNotification();
		isStop = true;
	}

	/**
	 * Runs each second while the app is in the background. startForeground with the same id
	 * updates the one notice and does not add another.
	 */
	public void showNotification() {
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		String contentTitle = getResources().getString(R.string.app_name);
		String contentText = "后台运行中";
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		startForeground(notificationID, notification);
	}

	public void cancelNotification() {
		// The notice that startForeground posted goes only with the service's foreground state.
		stopForeground(true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Also cancels through the manager, in case the notice is still posted.
		notificationManager.cancel(notificationID);
	}

}
