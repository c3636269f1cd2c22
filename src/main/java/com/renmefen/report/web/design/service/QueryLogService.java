/*
 * Event hook that counts queries. After a service call it checks which service and method ran,
 * then records a query count for the matching report or BI graph through QueryCountRefresh.
 * beforeEvent does nothing.
 */
package com.renmefen.report.web.design.service;

import com.renmefen.common.model.Dto;
import com.renmefen.common.model.ProcessEventable;
import com.renmefen.report.web.Quartz.QueryCountRefresh;

import org.springframework.stereotype.Component;

@Component
public class QueryLogService implements ProcessEventable {

	private static final String REPORT_SERVICE_NAME = "report/reportService";

	private static final String REPORT_METHOD_NAME = "query";

	private static final String BI_SERVICE_NAME = "report/biDataService";

	private static final String BI_METHOD_NAME = "getBiData";

	@Override
	public void beforeEvent(Dto in, Dto out) {
	}

	@Override
	public void afterEvent(Dto in, Dto out) {
		String servicename = in.getString("__csname");
		String mdname = in.getString("__mdname");
		// The constants sit on the left of equals, so a Dto without __csname or __mdname matches
		// neither branch and does not throw.
		if (REPORT_SERVICE_NAME.equals(servicename) && REPORT_METHOD_NAME.equals(mdname)) {
			String reportCode = in.getString("repCode");
			QueryCountRefresh.addQueryCount("report", reportCode);
		}
		// 统计BI图表的查询次数
		if (BI_SERVICE_NAME.equals(servicename) && BI_METHOD_NAME.equals(mdname)) {
			String graphCode = in.getString("graphId");
			QueryCountRefresh.addQueryCount("graph", graphCode);
		}
	}

}
