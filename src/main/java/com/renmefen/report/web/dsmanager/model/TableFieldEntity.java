/*
 * Plain mutable bean for one field definition in a rule message: a column name, its caption, the
 * display name of the owning query and the column's role. Each accessor reads or writes its field
 * directly, with no checks or defaults.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * @description 规则报文中的字段定义(RuleJsonEntity.fieldDefs)
 */
public class TableFieldEntity {

	/** 字段名 */
	private String dbName;

	/** 字段说明(列标题) */
	private String remarks;

	/** 所属表(查询定义的显示名) */
	private String tableName;

	/** 字段用途：organ_id、report_date、currency 等 */
	private String columnType;

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}
}
