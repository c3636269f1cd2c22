/*
 * Contract the engine uses to find where an indexset's values live: storage rules as
 * TargetSupport, name maps, raw mapping rows, data sources and data-rule conditions. Targetbase
 * builds both getTargetSupport methods from getTargetMapping rows and getDataSource.
 */
package com.ec.report.core.service;

import com.ec.report.core.engine.TargetSupport;

import java.util.List;
import java.util.Map;

/**
 * 指标集的存储映射：引擎据此找到指标值所在的表、列和数据源
 */
public interface Targetable {

	/** 指标集每条存储规则的映射，date 为null时不限日期 */
	TargetSupport[] getTargetSupport(String indexsetCode, String date);

	/** 指标集在 date 有效的存储规则的映射 */
	TargetSupport getTargetSupport(String indexsetCode, String organId, String date);

	/** 栏目编码 -> 栏目名称 */
	Map<String, String> getTargetName(String indexsetCode, String date);

	/**
	 * Same name map, for the range from startDate to endDate.
	 */
	Map<String, String> getTargetName(String indexsetCode, String startDate, String endDate);

	/** 存储映射行：ruleid、mappingcol、mappingcoltype、mappingname、storecontent、srccol、primarykey、primarykeynum ... */
	List<Map<String, Object>> getTargetMapping(String indexsetCode, String date);

	/**
	 * Mapping rows for a range from startDate to endDate.
	 */
	List<Map<String, Object>> getTargetMapping(String indexsetCode, String startDate, String endDate);

	/** 行项编码 -> 行项名称 */
	Map<String, String> getItemMapping(String indexsetCode, String date);

	/**
	 * Data source of an indexset at a date; the next overload looks one up by data source code.
	 */
	DataSourceConfig getDataSource(String indexsetCode, String date);

	DataSourceConfig getDataSource(String dscode);

	/** 指标集名称 */
	String getReportName(String indexsetCode, String date);

	/** 数据规则 ruleClass 对列 column 的限定条件 */
	String getDataRuleResult(String column, String ruleClass);

	/** 存储规则的数据规则 */
	String getTableRuleStr(String ruleId);
}
