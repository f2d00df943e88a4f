/*
 * Keeps one static list shared by every screen. addActivity appends without checking for
 * duplicates, and nothing here removes an entry.
 */
package com.welmemex.msmedia.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * Base of the screens that are closed together: each one adds itself to allActivity.
 */
public class KillAllActivity extends Activity {
	public static List<Activity> allActivity = new ArrayList<Activity>();

	public static void addActivity(Activity a) {
		allActivity.add(a);
	}
}
