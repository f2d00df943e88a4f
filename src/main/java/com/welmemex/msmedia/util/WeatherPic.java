/*
 * Maps weather description strings to drawable resource ids for the icons. getWeatherPic returns a
 * small and a large icon for one condition. getElseWeatherPic returns one icon for each entry of
 * an array, starting from index 1. Both walk an if-chain whose order matters, because later
 * branches match by substring and would otherwise catch texts that have their own icon. A text
 * that matches no branch gets the cloudy icon set. The class holds no state.
 */
package com.welmemex.msmedia.util;

import com.dravovel.mcpp.R;

public class WeatherPic {

	// 返回小图和大图
	public int[] getWeatherPic(String weather) {

		// Slot 0 gets the small icon id and slot 1 the large one; weather must not be null, since
		// equals is called on it.
		int[] weathercon = new int[2];

		if (weather.equals("晴")) {
			weathercon[0] = R.drawable.weather_small1;
			weathercon[1] = R.drawable.weather_big1;

		} else if (weather.equals("多云")) {
			weathercon[0] = R.drawable.weather_small2;
			weathercon[1] = R.drawable.weather_big2;

		} else if (weather.equals("阴")) {
			weathercon[0] = R.drawable.weather_small3;
			weathercon[1] = R.drawable.weather_big3;

		} else if (weather.equals("大雪") || weather.equals("暴雪")) {
			weathercon[0] = R.drawable.weather_small5;
			weathercon[1] = R.drawable.weather_big5;

		} else if (weather.equals("雨夹雪")) {
			weathercon[0] = R.drawable.weather_small6;
			weathercon[1] = R.drawable.weather_big6;

		} else if (weather.equals("小雪") || weather.equals("中雪") || weather.indexOf("雪") != -1) {
			// The contains-雪 test catches every other snow text; 大雪, 暴雪 and 雨夹雪 keep their own
			// icons only because their branches come first.
			weathercon[0] = R.drawable.weather_small4;
			weathercon[1] = R.drawable.weather_big4;

		} else if (weather.equals("雷阵雨") || weather.equals("暴雨")) {
			weathercon[0] = R.drawable.weather_small7;
			weathercon[1] = R.drawable.weather_big7;

		} else if (weather.equals("冰雹")) {
			weathercon[0] = R.drawable.weather_small8;
			weathercon[1] = R.drawable.weather_big8;

		} else if (weather.equals("大雨") || weather.equals("中雨")
				|| weather.indexOf("中雨") != -1) {
			// The substring test also routes any text containing 中雨 here, ahead of the 阵雨 and
			// general rain branches below.
			weathercon[0] = R.drawable.weather_small9;
			weathercon[1] = R.drawable.weather_big9;

		} else if (weather.indexOf("阵雨") != -1) {
			// A text containing 阵雨 that is not exactly 雷阵雨 lands here, before the broader
			// contains-雨 test below could take it.
			weathercon[0] = R.drawable.weather_small11;
			weathercon[1] = R.drawable.weather_big11;

		} else if (weather.equals("小雨") || weather.equals("雨")
				|| weather.indexOf("雨") != -1) {
			// Any text still containing 雨 falls to this generic rain pair, so this branch must
			// stay after the more specific rain branches.
			weathercon[0] = R.drawable.weather_small10;
			weathercon[1] = R.drawable.weather_big10;

		} else if (weather.equals("龙卷风") ) {
			weathercon[0] = R.drawable.weather_small12;
			weathercon[1] = R.drawable.weather_big12;

		} else if (weather.equals("雾") ) {
			weathercon[0] = R.drawable.weather_small13;
			weathercon[1] = R.drawable.weather_big13;

		} else {
			// Unmatched text reuses the 多云 pair, so the caller always receives two valid ids.
			weathercon[0] = R.drawable.weather_small2;
			weathercon[1] = R.drawable.weather_big2;
		}

		return weathercon;
	}

	// 从下标1开始，每项返回一张图
	public int[] getElseWeatherPic(String[] weather) {

		// Entry i goes to slot i-1, and entry 0 is skipped. An input of length 4 fills all three
		// slots; a shorter one leaves the remaining slots at 0. Entries past index 3 have no slot
		// to go to.
		int[] weathercon = new int[3];
		for (int i = 1; i < weather.length; i++) {
			if (weather[i].equals("晴")) {
				weathercon[i - 1] = R.drawable.weather1;

			} else if (weather[i].equals("多云")) {
				weathercon[i - 1] = R.drawable.weather2;

			} else if (weather[i].equals("阴")) {
				weathercon[i - 1] = R.drawable.weather3;

			} else if (weather[i].equals("小雪") || weather[i].equals("中雪")) {
				weathercon[i - 1] = R.drawable.weather4;

			} else if (weather[i].equals("大雪") || weather[i].equals("暴雪")) {
				weathercon[i - 1] = R.drawable.weather5;

			} else if (weather[i].equals("雨夹雪")) {
				weathercon[i - 1] = R.drawable.weather6;

			} else if (weather[i].equals("雷阵雨") || weather[i].equals("暴雨")) {
				weathercon[i - 1] = R.drawable.weather7;

			} else if (weather[i].equals("冰雹")) {
				weathercon[i - 1] = R.drawable.weather8;

			} else if (weather[i].equals("大雨") || weather[i].equals("中雨")
					|| weather[i].indexOf("中雨") != -1) {
				weathercon[i - 1] = R.drawable.weather9;

			} else if (weather[i].equals("小雨") || weather[i].equals("雨")
					|| weather[i].indexOf("小雨") != -1) {
				// Unlike getWeatherPic, rain here matches only 小雨 as a substring, and this branch
				// sits before the 阵雨 branch. Snow texts other than the exact names above fall
				// through to the default.
				weathercon[i - 1] = R.drawable.weather10;
			} else if (weather[i].indexOf("阵雨") != -1) {
				weathercon[i - 1] = R.drawable.weather11;

			} else if (weather[i].equals("龙卷风") ) {
				weathercon[i - 1] = R.drawable.weather12;

			} else if (weather[i].equals("雾")) {
				weathercon[i - 1] = R.drawable.weather13;

			} else {
				// Unmatched entries get the 多云 icon.
				weathercon[i - 1] = R.drawable.weather2;
			}

		}

		return weathercon;
	}

}
