/*
 * Report layout contract: the cell table, its data areas, the filled query items, and per-indexset
 * conditions that stay null until setQueryables is called.
 */
package com.ec.report.core.engine.jsonreport;

import com.ec.report.core.engine.json.ReportQuery;

import java.util.List;
import java.util.Map;

/**
 * 报表格式
 */
public interface ReportFormateEntityable {

	DataMetaable getDataMeta();

	/** 数据区域：分组区域(DataGroupAreaable)或交叉表 */
	List<DataAreaable> getDataArea();

	/** 查询项(已填入查询值) */
	List<ReportQuery> getQuery();

	/** 指标集 -> 查询条件；未转换查询项时为 null */
	Map<String, Queryable> getQueryables();

	void setQueryables(Map<String, Queryable> queryables);
}
