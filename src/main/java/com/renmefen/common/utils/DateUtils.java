package com.renmefen.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 当前日期 yyyy-MM-dd */
	public static String getDate() {
		return getDate("yyyy-MM-dd");
	}

	public static String getDate(String pattern) {
		return formatDate(new Date(), pattern);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		return formatDateTime(new Date());
	}

	/**
	 * Same as getDate(pattern): both format the current time.
	 */
	public static String getDateTime(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat is created per call because it is not thread-safe. It uses the
		// default time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDateTime(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}
}
