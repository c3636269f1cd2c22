/*
 * Holds one column as a name and a database type name, set only by the constructor and read
 * through the two getters.
 */
package com.renmefen.common.utils.db;

/**
 * 表或查询的字段：字段名与类型
 */
public class TableFieldConfig {

	private String dbName;

	private String dbType;

	public TableFieldConfig(String dbName, String dbType) {
		this.dbName = dbName;
		this.dbType = dbType;
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbType() {
		return dbType;
	}
}
