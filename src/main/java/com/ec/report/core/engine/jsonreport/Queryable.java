/*
 * Per-indexset query contract: field conditions, plus the organization and report date, each
 * paired with the name of the field it applies to.
 */
package com.ec.report.core.engine.jsonreport;

import java.util.Map;

/**
 * 一个指标集的查询条件：字段 -> 条件，以及机构与报表日期
 */
public interface Queryable {

	Map<String, QueryConditionable> getConditionMap();

	String getOrganid();

	/** 机构字段 */
	String getOrginFiled();

	String getReportDate();

	/** 报表日期字段 */
	String getReportDateFiled();

	void setOrganid(String organId);

	void setOrganidFiled(String organField);

	void setReportDate(String reportDate);

	void setReportDatefiled(String reportDateField);
}
