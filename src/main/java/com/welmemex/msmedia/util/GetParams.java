/*
 * Reads device and display facts from Android services: screen size normalised to portrait, a
 * view's preferred size, display density, and a device ID made from the Wi-Fi MAC address. It also
 * picks the program to play now by matching the current clock time against each schedule entry's
 * "HH:mm" start and end times. The methods do not depend on one another except through the Screen
 * holder.
 */
package com.welmemex.msmedia.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.welmemex.msmedia.bean.ProgramScheduleBean;

import java.util.Date;
import java.util.List;

public class GetParams {

	/**
	 * 获取屏幕的宽度和高度
	 * 
	 * @param context
	 * @return
	 */
	public static Screen getWindowHeight(Context context) {

		// Uses the default display's metrics; Screen swaps the values so the result is always in
		// portrait order.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);

		return new Screen(dm.widthPixels, dm.heightPixels);

	}

	/**
	 * 获取一个view的高度
	 */
	public static int getViewHeight(View v) {
		// Measuring with UNSPECIFIED on both axes gives the size the view wants with no parent
		// limit, so this works before layout but ignores any constraint the real parent would
		// apply.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredHeight();
	}

	/**
	 * 获取一个view的宽度
	 */
	public static int getViewWidth(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}

	// 获取正在播放的当前program的ID
	public String getPlayingProgramID(List<ProgramScheduleBean> programScheduleList) {
		String programID = "";
		Date currentDate = new Date();
		// Both ends of each range are inclusive and compared as minutes since midnight; for
		// example, "08:30" to "09:00" is 510 to 540, and 08:45 is 525, so it matches. The first
		// matching entry wins, "" means none matched, and a range whose end comes before its start
		// matches no time.
		int currentTimeHour = currentDate.getHours();
		int currentTimeMinute = currentDate.getMinutes();
		int listsize = programScheduleList.size();
		int startTimeHour;
		int startTimeMinute;
		int endTimeHour;
		int endTimeMinute;

		for (int i = 0; i < listsize; i++) {
			if (programScheduleList.get(i) != null) {

				startTimeHour = Integer.parseInt(programScheduleList.get(i)
						.getStartTime().split("\\:")[0]);
				startTimeMinute = Integer.parseInt(programScheduleList.get(i)
						.getStartTime().split("\\:")[1]);
				endTimeHour = Integer.parseInt(programScheduleList.get(i)
						.getEndTime().split("\\:")[0]);
				endTimeMinute = Integer.parseInt(programScheduleList.get(i)
						.getEndTime().split("\\:")[1]);

				if ((startTimeHour * 60 + startTimeMinute <= currentTimeHour * 60 + currentTimeMinute)
						&& (currentTimeHour * 60 + currentTimeMinute <= endTimeHour * 60 + endTimeMinute)) {

					programID = programScheduleList.get(i).getProgramid();
					break;
				}

			}

		}

		return programID;

	}

	// 获取设备ID号（mac地址）
	public String getDeviceID(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.i("mkqMACID", wifiInfo.getMacAddress());
		// Colons are stripped, so a MAC address in the usual colon-separated form becomes 12 hex
		// characters.
		return replaceStr(wifiInfo.getMacAddress());

	}

	private String replaceStr(String str) {
		String resultStr;
		resultStr = str.replaceAll(":", "");
		return resultStr;
	}

	public float getDeviceDisplayDensity(Context context) {
		float displayDensity;
		DisplayMetrics displayMetrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		// Scales density relative to 1.5; for example, density 3.0 gives 2.0 and 1.5 gives 1.0.
		displayDensity = (float) (displayMetrics.density / 1.5);
		return displayDensity;
	}

	public static String getScreenResolution(Context context) {
		String resolution = "";
		DisplayMetrics mDisplayMetrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		// Unlike getWindowHeight, this is not normalised, so it follows the current orientation,
		// for example "1080*1920".
		resolution = String.valueOf(mDisplayMetrics.widthPixels) + "*"
				+ String.valueOf(mDisplayMetrics.heightPixels);
		return resolution;
	}

	public float getDensity(Context context) {
		float density;
		DisplayMetrics mDisplayMetrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		density = mDisplayMetrics.density;
		return density;
	}

	public static class Screen {
		public int widthPixels;
		public int heightPixels;

		{
			widthPixels = 0;
			heightPixels = 0;
		}

		public Screen() {
			super();
		}

		public Screen(int widthPixels, int heightPixels) {
			super();

			// Keeps width no greater than height; for example, (1920, 1080) is stored as width
			// 1080, height 1920.
			if (widthPixels > heightPixels) {
				this.widthPixels = heightPixels;
				this.heightPixels = widthPixels;
			} else {
				this.widthPixels = widthPixels;
				this.heightPixels = heightPixels;
			}
		}
	}
}
