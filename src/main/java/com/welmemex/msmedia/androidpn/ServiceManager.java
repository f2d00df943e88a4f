package com.welmemex.msmedia.androidpn;

import android.content.Context;
import android.content.Intent;

/**
 * Entry to the push client: opens its notification settings. This app carries no push
 * (NotificationService) service, so startService has nothing to start.
 */
public class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
		android.util.Log.d(LOGTAG, "startService(): no push service in " + context.getPackageName());
	}

	public static void viewNotificationSettings(Context context) {
		context.startActivity(new Intent(context, NotificationSettingsActivity.class));
	}
}
