/*
 * Tests that shifting a report date by whole periods of a frequency always lands on the end of the
 * target period. It also tests that ReportDateUtil rounds a date, written with or without dashes,
 * up to the end of its period and back to a period start.
 */
package com.ec.report.core.engine;

import static com.ec.report.core.engine.ReportPeriod.HALF_YEAR;
import static com.ec.report.core.engine.ReportPeriod.MONTH;
import static com.ec.report.core.engine.ReportPeriod.QUARTER;
import static com.ec.report.core.engine.ReportPeriod.TEN_DAYS;
import static com.ec.report.core.engine.ReportPeriod.YEAR;
import static org.junit.Assert.assertEquals;

import com.renmefen.common.utils.ReportDateUtil;

import org.junit.Test;

/** 期间函数的日期(pd..py 为 shift 的频度 0..5，pc、pb)与 ReportDateUtil */
public class ReportEnginePeriodTest {

	/**
	 * Checks shifts by day, month, ten-day period, quarter, half year and year, and also the same
	 * date last year and the previous year end.
	 */
	@Test
	public void previousPeriodsKeepPeriodEnds() {
		// pd
		assertEquals("20240229", ReportPeriod.shift(ReportPeriod.DAY, "20240301", -1));
		// pm：跨年、月末
		assertEquals("20231231", ReportPeriod.shift(MONTH, "20240131", -1));
		// The 31st moved back one month gives the 29th, because that February is in a leap year.
		assertEquals("20240229", ReportPeriod.shift(MONTH, "20240331", -1));
		assertEquals("20240131", ReportPeriod.shift(MONTH, "20240229", -1));
		// Eleven months back from a January end crosses the year and gives the 28th of a non-leap
		// February.
		assertEquals("20230228", ReportPeriod.shift(MONTH, "20240131", -11));
		// A positive count moves forward. Two months after a November end gives day 31 of January,
		// the period end, not day 30.
		assertEquals("20240131", ReportPeriod.shift(MONTH, "20231130", 2));
		// pt：旬末为 10 日、20 日、月末
		assertEquals("20231231", ReportPeriod.shift(TEN_DAYS, "20240110", -1));
		// From a month end, the previous ten-day end is the 20th of the same month.
		assertEquals("20240120", ReportPeriod.shift(TEN_DAYS, "20240131", -1));
		assertEquals("20240229", ReportPeriod.shift(TEN_DAYS, "20240310", -1));
		assertEquals("20231220", ReportPeriod.shift(TEN_DAYS, "20240110", -2));
		// ps、ph、py
		assertEquals("20231231", ReportPeriod.shift(QUARTER, "20240331", -1));
		// Two quarters back from a March end skips the December end and gives the September end.
		assertEquals("20230930", ReportPeriod.shift(QUARTER, "20240331", -2));
		assertEquals("20231231", ReportPeriod.shift(HALF_YEAR, "20240630", -1));
		// Half-year ends fall at the end of June and the end of December.
		assertEquals("20240630", ReportPeriod.shift(HALF_YEAR, "20241231", -1));
		assertEquals("20221231", ReportPeriod.shift(YEAR, "20241231", -2));
		// pc：上年同期，月末对月末
		assertEquals("20230228", ReportPeriod.sameDateLastYear("20240229"));
		// A February 28th that is a month end maps to the 29th of the leap year before, so a month
		// end stays a month end.
		assertEquals("20240229", ReportPeriod.sameDateLastYear("20250228"));
		// A mid-month day keeps its day number.
		assertEquals("20230315", ReportPeriod.sameDateLastYear("20240315"));
		// pb：上年末
		assertEquals("20231231", ReportPeriod.lastYearEnd("20240630"));
	}

	@Test
	public void reportDateUtilNormalisesToPeriodEnds() {
		// A null frequency only strips the dashes and keeps the day.
		assertEquals("20240215", ReportDateUtil.getFreqDateFormat(null, "2024-02-15"));
		// Frequency 1 rounds the 15th up to the ten-day end, which is the 20th.
		assertEquals("20240120", ReportDateUtil.getFreqDateFormat(1, "20240115"));
		// Codes 2 to 5 round up to the end of the month, quarter, half year and year. A
		// mid-February date gives the 29th, and the first day of a half year gives its last day.
		assertEquals("20240229", ReportDateUtil.getFreqDateFormat(2, "2024-02-15"));
		assertEquals("20240930", ReportDateUtil.getFreqDateFormat(3, "20240815"));
		assertEquals("20240630", ReportDateUtil.getFreqDateFormat(4, "20240101"));
		assertEquals("20241231", ReportDateUtil.getFreqDateFormat(5, "2024-07-01"));
		// 年末取年初，季末取季初，其余不变
		assertEquals("20240101", ReportDateUtil.getFirstDateByFreqDate("20241231"));
		// A quarter end that is not a year end gives the first day of that quarter.
		assertEquals("20240701", ReportDateUtil.getFirstDateByFreqDate("20240930"));
		assertEquals("20240131", ReportDateUtil.getFirstDateByFreqDate("20240131"));
	}
}
