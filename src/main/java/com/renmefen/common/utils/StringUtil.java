package com.renmefen.common.utils;

public class StringUtil {

	/** null或去空白后为空串 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}
}
