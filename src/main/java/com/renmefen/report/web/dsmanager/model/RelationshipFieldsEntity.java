/*
 * Pairs a left field name with a right field name for a rule relationship, as a plain holder with
 * no checks.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * 规则关系字段信息类
 */
public class RelationshipFieldsEntity {
	private String leftField;
	private String rightField;
	public String getLeftField() {
		return leftField;
	}
	
	public String getRightField() {
		return rightField;
	}
	public void setLeftField(String leftField) {
		this.leftField = leftField;
	}
	public void setRightField(String rightField) {
		this.rightField = rightField;
	}
}
