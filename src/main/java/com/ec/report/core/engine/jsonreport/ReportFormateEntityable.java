package com.ec.report.core.engine.jsonreport;

import java.util.Map;

/**
 * 报表格式
 */
public interface ReportFormateEntityable {

	DataMetaable getDataMeta();

	void setQueryables(Map<String, Queryable> queryables);
}
