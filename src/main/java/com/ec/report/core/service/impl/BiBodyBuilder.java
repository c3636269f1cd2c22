package com.ec.report.core.service.impl;

import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.service.Targetable;

import java.util.Map;

/**
 * BI图表的数据
 */
final class BiBodyBuilder {

	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	private final Map<String, Object> props;

	BiBodyBuilder(ReportDataServiceImpl engine, Targetable targetable, Map<String, Object> props) {
		this.engine = engine;
		this.targetable = targetable;
		this.props = props;
	}

	Object build(Entry entry) {
		throw new UnsupportedOperationException("TODO getBiBody");
	}
}
