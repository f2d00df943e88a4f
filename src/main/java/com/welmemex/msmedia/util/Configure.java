/*
 * Global static state shared across screens, filled once from an activity's display metrics.
 */
package com.welmemex.msmedia.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the drag/delete state shared by the home grids.
 */
public class Configure {
	public static int countPages;
	public static float density_r;
	public static int screenWidth;
	public static boolean isDelDark;
	public static boolean isMove;
	public static int removeItem;

	/**
	 * Must run before screenWidth or density_r are read, since they stay 0 until then. It resets
	 * isDelDark and isMove but leaves countPages and removeItem as they were.
	 */
	public static void init(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		density_r = dm.density;
		isDelDark = false;
		isMove = false;
	}
}
