/*
 * Answers whether the device is online over Wi-Fi right now.
 */
package com.welmemex.msmedia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkCondition {

	/** True when the active network is Wi-Fi and connected. */
	public static boolean isWiFiActive(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false, and so does a connected mobile
		// network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
