/*
 * Entity for table rep_data_rule that ties one column of a data-source table to the bean that
 * limits its values. tableName holds schema and table joined by a dot, for example "sales.orders".
 * ruleBeanName is a bean name held as a plain string.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * 数据规则：数据源的表 tableName(模式.表名)中列 columnName 的取值由bean ruleBeanName 限定
 */
@Table(name = "rep_data_rule")
public class DataRuleEntity extends BaseEntity<DataRuleEntity> {
	private static final long serialVersionUID = 1L;

	/** 数据源编码 */
	private String dataSource;

	/** 模式.表名 */
	private String tableName;

	private String columnName;

	/** DataRuleInterface 的bean名 */
	private String ruleBeanName;

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Expects the schema.table form; this setter neither checks nor splits it.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getRuleBeanName() {
		return ruleBeanName;
	}

	public void setRuleBeanName(String ruleBeanName) {
		this.ruleBeanName = ruleBeanName;
	}
}
