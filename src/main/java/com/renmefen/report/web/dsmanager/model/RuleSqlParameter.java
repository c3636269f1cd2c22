/*
 * Unmapped name, type and value for one SQL parameter. type is a free string expected to be
 * "index" or "constant", and this class enforces neither value.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * @description 查询定义中sql的参数，类型为 index 或 constant
 */
public class RuleSqlParameter {

	/** 参数名 */
	private String name;

	/** 参数类型：index 或 constant */
	private String type;

	/** 参数值 */
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
