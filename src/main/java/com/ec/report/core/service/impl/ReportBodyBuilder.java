package com.ec.report.core.service.impl;

import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.service.Targetable;

import java.util.Map;

/**
 * 填充报表格式：分组区域与固定单元格
 */
final class ReportBodyBuilder {

	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	private final Map<String, Object> props;

	ReportBodyBuilder(ReportDataServiceImpl engine, Targetable targetable, Map<String, Object> props) {
		this.engine = engine;
		this.targetable = targetable;
		this.props = props;
	}

	Object build(ReportFormateEntityable rfe) {
		throw new UnsupportedOperationException("TODO getReportBody");
	}
}
