package com.renmefen.common.utils;

import com.ec.report.core.engine.ReportPeriod;

/**
 * 报表日期：按频度(0 日，1 旬，2 月，3 季，4 半年，5 年)取期末日，日期计算见 ReportPeriod
 */
public class ReportDateUtil {

	/** 业务日期(yyyyMMdd，可带 -)所在期间的报表日期，即期末日 yyyyMMdd；频度为空时按日 */
	public static String getFreqDateFormat(Integer freq, String date) {
		return ReportPeriod.periodEnd(freq == null ? ReportPeriod.DAY : freq, date);
	}

	/** 年末日期取当年第一天，季末日期取当季第一天(yyyyMMdd)，其余日期原样返回 */
	public static String getFirstDateByFreqDate(String reportdate) {
		String date = ReportPeriod.periodEnd(ReportPeriod.DAY, reportdate);
		if (date.equals(ReportPeriod.periodEnd(ReportPeriod.YEAR, date))) {
			return ReportPeriod.periodStart(ReportPeriod.YEAR, date);
		}
		if (date.equals(ReportPeriod.periodEnd(ReportPeriod.QUARTER, date))) {
			return ReportPeriod.periodStart(ReportPeriod.QUARTER, date);
		}
		return reportdate;
	}
}
