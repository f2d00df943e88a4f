/*
 * Static helpers that treat null like an empty value, so callers can skip separate null checks.
 */
package com.welmemex.msmedia.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks on strings, collections and maps.
 */
public class CollectionUtil {

	public static boolean isNotEmptyString(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean stringsEquals(String a, String b) {
		// Two nulls count as equal, and null never equals a non-null string.
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isNotEmptyCollection(Collection<?> c) {
		return c != null && !c.isEmpty();
	}

	public static boolean isNotEmptyMap(Map<?, ?> m) {
		return m != null && !m.isEmpty();
	}
}
