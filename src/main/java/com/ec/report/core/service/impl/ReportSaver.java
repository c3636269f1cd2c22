package com.ec.report.core.service.impl;

import com.ec.report.core.engine.ReportChange;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.Targetable;

import java.util.Map;

/**
 * 写入指标数据：保存、按公式生成、向上级机构汇总
 */
final class ReportSaver {

	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	ReportSaver(ReportDataServiceImpl engine, Targetable targetable) {
		this.engine = engine;
		this.targetable = targetable;
	}

	void save(String indexSet, String organ, String reportDate, Map<String, Object> updateMap, ReportChange change,
			boolean always) {
		throw new UnsupportedOperationException("TODO saveReportData");
	}

	void generate(String indexSet, String organ, String[][] itemFormulas, String reportDate, ReportChange change) {
		throw new UnsupportedOperationException("TODO generateReportData");
	}

	void sum(String reportId, String reportDate, String parentOrgan, String subOrganIds, TargetSupport ts,
			Map<String, String> colMap) {
		throw new UnsupportedOperationException("TODO sumReportData");
	}
}
