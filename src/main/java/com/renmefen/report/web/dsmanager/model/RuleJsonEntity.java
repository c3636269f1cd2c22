/*
 * A plain mutable holder for one rule definition. It names the data source the rule reads, holds
 * its field, query, condition and group definitions and its column and row maps, and records the
 * storage rule and the report it points to. TargetRuleEntity carries an instance of it in the
 * transient ruleJson field. No field has a default, so every getter returns null until its setter
 * runs.
 */
package com.renmefen.report.web.dsmanager.model;

import java.util.List;
import java.util.Map;

public class RuleJsonEntity {
	private String dataSourceId;
	private List<TableFieldEntity> fieldDefs;
	private List<QueryDefsEntity> queryDefs;
	private ConditionDeftsEntity conditionDefts;
	private GroupDeftsEntity groupDefts;
	/**
	 * Both maps are stored as the caller's own objects, because the setters assign the reference.
	 * Later changes to a map passed in therefore show up here.
	 */
	private Map<String, String> columnMap;
	private Map<String, String> rowMap;
	// 存储规则id
	private String storageRuleId;
	// 报表id
	private String reportId;

	public String getDataSourceId() {
		return dataSourceId;
	}

	public List<TableFieldEntity> getFieldDefs() {
		return fieldDefs;
	}

	public List<QueryDefsEntity> getQueryDefs() {
		return queryDefs;
	}

	public ConditionDeftsEntity getConditionDefts() {
		return conditionDefts;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public void setFieldDefs(List<TableFieldEntity> fieldDefs) {
		this.fieldDefs = fieldDefs;
	}

	public void setQueryDefs(List<QueryDefsEntity> queryDefs) {
		this.queryDefs = queryDefs;
	}

	public void setConditionDefts(ConditionDeftsEntity conditionDefts) {
		this.conditionDefts = conditionDefts;
	}

	public GroupDeftsEntity getGroupDefts() {
		return groupDefts;
	}

	public void setGroupDefts(GroupDeftsEntity groupDefts) {
		this.groupDefts = groupDefts;
	}

	public Map<String, String> getColumnMap() {
		return columnMap;
	}

	public void setColumnMap(Map<String, String> columnMap) {
		this.columnMap = columnMap;
	}

	public Map<String, String> getRowMap() {
		return rowMap;
	}

	public void setRowMap(Map<String, String> rowMap) {
		this.rowMap = rowMap;
	}

	public String getStorageRuleId() {
		return storageRuleId;
	}

	public void setStorageRuleId(String storageRuleId) {
		this.storageRuleId = storageRuleId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
}
