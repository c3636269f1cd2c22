/*
 * Date arithmetic for reporting periods. periodEnd, periodStart and shift parse the input, snap it
 * to the end of its period through the private periodEnd, work from that end and format back to
 * yyyyMMdd. Because they start from the period end, any day inside a period gives the same answer.
 * An unknown frequency or an unparseable date raises IllegalArgumentException.
 */
package com.ec.report.core.engine;

import java.time.DateTimeException;
import java.time.LocalDate;

/**
 * 报表期间的日期计算。报表日期为期末日 yyyyMMdd；频度 0 日，1 旬(10日、20日、月末)，2 月，3 季，4 半年，5 年。
 */
public final class ReportPeriod {

	public static final int DAY = 0;
	public static final int TEN_DAYS = 1;
	public static final int MONTH = 2;
	public static final int QUARTER = 3;
	public static final int HALF_YEAR = 4;
	public static final int YEAR = 5;

	/** 各频度(月及以上)一期的月数 */
	private static final int[] MONTHS = { 0, 0, 1, 3, 6, 12 };

	private ReportPeriod() {
	}

	/** 日期所在期间的期末日 */
	public static String periodEnd(int freq, String date) {
		// For example MONTH with 20240215 gives 20240229.
		return format(periodEnd(freq, parse(date)));
	}

	/** 日期所在期间的第一天 */
	public static String periodStart(int freq, String date) {
		LocalDate end = periodEnd(freq, parse(date));
		switch (checkFreq(freq)) {
		case DAY:
			return format(end);
		case TEN_DAYS:
			// An end day of 10 or 20 means the period started 9 days earlier, on the 1st or 11th.
			// Otherwise it is the last third and starts on the 21st, so 20240225 gives 20240221.
			return format(end.withDayOfMonth(end.getDayOfMonth() <= 20 ? end.getDayOfMonth() - 9 : 21));
		default:
			// Steps back from the end month by one less than the period's months: QUARTER with end
			// 20240630 lands in April and gives 20240401.
			return format(end.minusMonths(MONTHS[freq] - 1).withDayOfMonth(1));
		}
	}

	/** 从日期所在期间移动 n 期(负数向前)，得到那一期的期末日 */
	public static String shift(int freq, String date, int n) {
		LocalDate end = periodEnd(freq, parse(date));
		switch (checkFreq(freq)) {
		case DAY:
			return format(end.plusDays(n));
		case TEN_DAYS:
			// 旬序号：每月 3 旬
			int index = (end.getYear() * 12 + end.getMonthValue() - 1) * 3 + tenDayOfMonth(end) + n;
			// For 20240215 with n = 2 the index is (2024*12 + 1)*3 + 1 + 2 = 72870. floorDiv and
			// floorMod keep negative n correct across year starts. 72870 gives year 2024 and
			// remainder 6, so March.
			LocalDate month = LocalDate.of(Math.floorDiv(index, 36), Math.floorMod(index, 36) / 3 + 1, 1);
			// 72870 mod 3 = 0, so the result here is 20240310.
			int k = Math.floorMod(index, 3);
			// k 0 and 1 end on day 10 and 20; k 2 ends on the month's last day.
			return format(k == 2 ? month.withDayOfMonth(month.lengthOfMonth()) : month.withDayOfMonth(k * 10 + 10));
		default:
			// Re-snapping repairs the day clamping done by plusMonths: MONTH from 20240229 with n
			// = 1 reaches 20240329 and becomes 20240331.
			return format(periodEnd(freq, end.plusMonths((long) MONTHS[freq] * n)));
		}
	}

	/** 上年同期：月末对月末(20240229 -> 20230228，20230228 -> 20220228)，其余为上年同一天 */
	public static String sameDateLastYear(String date) {
		LocalDate d = parse(date);
		// This differs from minusYears only for 28 February in the year after a leap year:
		// 20250228 gives 20240229.
		if (d.getDayOfMonth() == d.lengthOfMonth()) {
			LocalDate m = d.minusMonths(12);
			return format(m.withDayOfMonth(m.lengthOfMonth()));
		}
		return format(d.minusYears(1));
	}

	/** 年初值的日期：上年年末 */
	public static String lastYearEnd(String date) {
		return format(LocalDate.of(parse(date).getYear() - 1, 12, 31));
	}

	/** 解析 yyyyMMdd、yyyy-MM-dd(yyyy-M-d、yyyy/MM/dd)、yyyyMM(取1日)、yyyy(取1月1日) */
	public static LocalDate parse(String date) {
		// Null becomes empty text, which matches neither branch and ends in the error below.
		String s = date == null ? "" : date.trim();
		try {
			if (s.contains("-") || s.contains("/")) {
				// A missing month or day defaults to 1 and extra parts are ignored, so "2024-3"
				// gives 20240301.
				String[] parts = s.split("[-/]");
				return LocalDate.of(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 1,
						parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
			}
			// Digits only, 8, 6 or 4 long. Impossible dates such as 20240230 throw
			// DateTimeException and are reported below.
			if (s.matches("\\d{8}|\\d{6}|\\d{4}")) {
				int month = s.length() >= 6 ? Integer.parseInt(s.substring(4, 6)) : 1;
				return LocalDate.of(Integer.parseInt(s.substring(0, 4)), month, s.length() == 8 ? Integer.parseInt(s.substring(6)) : 1);
			}
		} catch (NumberFormatException | DateTimeException e) {
			// 下面统一报错
		}
		throw new IllegalArgumentException("日期格式错误：" + date);
	}

	public static String format(LocalDate d) {
		return String.format("%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	private static LocalDate periodEnd(int freq, LocalDate d) {
		switch (checkFreq(freq)) {
		case DAY:
			return d;
		case TEN_DAYS:
			// Days 1 to 10 end on the 10th, days 11 to 20 on the 20th, and the rest on the month's
			// last day.
			return d.getDayOfMonth() <= 20 ? d.withDayOfMonth(tenDayOfMonth(d) * 10 + 10) : d.withDayOfMonth(d.lengthOfMonth());
		default:
			// 期末月：月份向上取到期间月数的整数倍
			int months = MONTHS[freq];
			// QUARTER with May gives (5 + 2) / 3 * 3 = 6, HALF_YEAR with July gives 12, and YEAR
			// always gives 12.
			LocalDate m = d.withDayOfMonth(1).withMonth((d.getMonthValue() + months - 1) / months * months);
			return m.withDayOfMonth(m.lengthOfMonth());
		}
	}

	/** 日期在当月的旬：0 上旬，1 中旬，2 下旬 */
	private static int tenDayOfMonth(LocalDate d) {
		return d.getDayOfMonth() <= 10 ? 0 : d.getDayOfMonth() <= 20 ? 1 : 2;
	}

	private static int checkFreq(int freq) {
		// Accepts 0 to 5 only.
		if (freq < DAY || freq > YEAR) {
			throw new IllegalArgumentException("频度错误：" + freq);
		}
		return freq;
	}
}
