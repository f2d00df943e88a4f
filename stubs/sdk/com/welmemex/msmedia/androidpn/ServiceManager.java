// Stand-in for the bundled androidpn push client's ServiceManager: its NotificationService and the
// XMPP push server it talks to can't be had here, so startService only logs. viewNotificationSettings
// opens the app's own NotificationSettingsActivity.
package com.welmemex.msmedia.androidpn;

import android.content.Context;
import android.content.Intent;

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
