/*
 * Null-tolerant string checks, plus a split on one separator character that drops empty segments.
 */
package com.ec.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 按分隔符拆分，不要空段(连续的分隔符当作一个，首尾的分隔符不产生空段)，同 commons-lang StringUtils.split */
	public static String[] split(String s, char separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		// The loop runs one step past the end so that i == s.length() flushes the last segment. A
		// segment is kept only when i > start, so "a,,b," with ',' yields ["a", "b"] and "" yields
		// an empty array. A null s throws NullPointerException.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == separator) {
				if (i > start) {
					parts.add(s.substring(start, i));
				}
				start = i + 1;
			}
		}
		return parts.toArray(new String[0]);
	}
}
