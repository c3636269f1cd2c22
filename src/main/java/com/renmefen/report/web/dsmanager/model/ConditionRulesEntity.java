/*
 * Holds one leaf condition of a condition group as seven String fields, among them a table name, a
 * field name, a function name, a type and a value. Every field starts null, and the setters store
 * values unchanged without checks.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * @description 取数规则条件定义实体
 *
 */
public class ConditionRulesEntity {

	private String alia;
	private String consy;
	private String fieldName;
	private String funName;
	private String tableName;
	private String type;
	/**
	 * The value is kept as a String whatever the condition's type is, so any conversion happens in
	 * the code that reads it.
	 */
	private String value;

	public String getAlia() {
		return alia;
	}

	public String getConsy() {
		return consy;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFunName() {
		return funName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setAlia(String alia) {
		this.alia = alia;
	}

	public void setConsy(String consy) {
		this.consy = consy;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
