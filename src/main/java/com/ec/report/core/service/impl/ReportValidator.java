package com.ec.report.core.service.impl;

import com.ec.report.core.engine.validate.ReportValidateable;
import com.ec.report.core.service.Targetable;

import java.util.List;
import java.util.Map;

/**
 * 按校验规则校验存储表中的行
 */
final class ReportValidator {

	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	ReportValidator(ReportDataServiceImpl engine, Targetable targetable) {
		this.engine = engine;
		this.targetable = targetable;
	}

	List<Map<String, Integer>> validate(String indexSetCode, Map<String, ReportValidateable> rules, List<String> rowKeys) {
		throw new UnsupportedOperationException("TODO reportValidateLine");
	}

	List<Map<String, Integer>> view(String indexSetCode, Map<String, ReportValidateable> rules, List<String> rowKeys) {
		throw new UnsupportedOperationException("TODO viewReportValidateResult");
	}
}
