package com.renmefen.report.web.dsmanager.model;

/**
 * Plain holder with no table mapping. Every field starts as null until set.
 */
public class GroupDeftsDetailEntity {

	// 统计项名称
	private String fieldName;

	// 统计表名称
	private String tableName;

	// 函数表名称
	private String functionName;

	// 全名称
	private String fullName;

	// 维度或指标
	private String groupType;

	// 类型
	private String fieldType;

	public String getFieldName() {
		return fieldName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	
	/**
	 * @return the groupType
	 */
	public String getGroupType() {
		return groupType;
	}

	/**
	 * @param groupType the groupType to set
	 */
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * @return the fieldType
	 */
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * @param fieldType the fieldType to set
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

}
