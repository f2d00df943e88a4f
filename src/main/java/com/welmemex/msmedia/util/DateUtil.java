/*
 * Turns epoch milliseconds into formatted text and checks "H:mm"-style begin and end times against
 * the current clock. timeBetweenNow reports whether the current time falls inside the window.
 * getPlayDuration reports how far through the window the current time is, as a percentage.
 */
package com.welmemex.msmedia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	public static String parseTimeMillis(long curTimeMillis, String format) {
		String timeFormat = null;
		try {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(curTimeMillis);
			DateFormat formatter = new SimpleDateFormat(format);
			timeFormat = formatter.format(c.getTime());
		} catch (Exception e) {
		}
		// An invalid pattern throws inside the try block, so the method returns null instead of
		// throwing.
		return timeFormat;
	}
	
	public static boolean timeBetweenNow(String beginTime, String endTime) {
		boolean isBetween = false;
		try { 
			Calendar c = Calendar.getInstance();
			Calendar beginCal = Calendar.getInstance(); 
			Calendar endCal = Calendar.getInstance(); 
			// A missing colon or a non-numeric part throws here, and the catch leaves the result
			// false.
			String beginHour = beginTime.substring(0, beginTime.indexOf(":"));
			String beginMinutes = beginTime.substring(beginTime.indexOf(":")+1);
			String endHour = endTime.substring(0, endTime.indexOf(":"));
			String endMinutes = endTime.substring(endTime.indexOf(":")+1);
			if (beginHour.length() > 1 && beginHour.startsWith("0")) beginHour = beginHour.replaceFirst("0", "");
			if (beginMinutes.startsWith("0")) beginMinutes = beginMinutes.replaceFirst("0", "");
			if (endHour.length() > 1 && endHour.startsWith("0")) endHour = endHour.replaceFirst("0", "");
			if (endMinutes.startsWith("0")) endMinutes = endMinutes.replaceFirst("0", "");
			beginCal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(beginHour)); 
			beginCal.set(Calendar.MINUTE,Integer.parseInt(beginMinutes)); 
			endCal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(endHour)); 
			endCal.set(Calendar.MINUTE,Integer.parseInt(endMinutes)); 
			// Both bounds are set on today's date and the comparison is strict, so a window whose
			// begin is later than its end, such as 22:00 to 02:00, never returns true.
			if (c.after(beginCal)&& c.before(endCal)) { 
				isBetween = true; 
			} else { 
				isBetween = false;
			} 
		} catch (Exception e) {
		}
		return isBetween;
	}

	public static int getPlayDuration(String beginTime, String endTime) {
		int prog = 0;
		Calendar c = Calendar.getInstance();
		String beginHour = beginTime.substring(0, beginTime.indexOf(":"));
		String beginMinutes = beginTime.substring(beginTime.indexOf(":")+1);
		String endHour = endTime.substring(0, endTime.indexOf(":"));
		String endMinutes = endTime.substring(endTime.indexOf(":")+1);
		int duration =(Integer.valueOf(endHour)-Integer.valueOf(beginHour))*60+(Integer.valueOf(endMinutes)-Integer.valueOf(beginMinutes));
		int curH = c.get(Calendar.HOUR_OF_DAY);
		int curM = c.get(Calendar.MINUTE);
		int curMiu = (curH-Integer.valueOf(beginHour))*60+(curM-Integer.valueOf(beginMinutes));
		// For 10:00 to 11:30 the duration is 90 minutes; at 10:45 curMiu is 45, so 45*100/90 gives
		// 50. The result is negative before the start and above 100 after the end, and parse
		// errors are thrown to the caller.
		prog = (curMiu*100/duration);
		return prog;
	}
	
}
