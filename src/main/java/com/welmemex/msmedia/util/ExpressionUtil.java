/*
 * Scans text with a caller-given regex and replaces each match with the drawable whose resource
 * name is the match without its first and last character.
 */
package com.welmemex.msmedia.util;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.dravovel.mcpp.R;

/**
 * Turns emoticon codes such as [f012] in a text into the matching R.drawable.f012 images.
 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context c, String text,
			String regex) {
		// Null text becomes an empty string, so the result is never null.
		SpannableString ss = new SpannableString(text == null ? "" : text);
		Matcher m = Pattern.compile(regex).matcher(ss);
		while (m.find()) {
			String key = m.group();
			// Drops exactly one character from each end: "[f012]" gives "f012". The regex must
			// match the brackets for the name to line up.
			String name = key.substring(1, key.length() - 1);
			try {
				// The drawable is looked up by name through reflection. A code with no matching
				// drawable stays as plain text.
				Field field = R.drawable.class.getDeclaredField(name);
				int resId = Integer.parseInt(field.get(null).toString());
				ss.setSpan(new ImageSpan(c, resId), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}
		}
		return ss;
	}
}
