/*
 * Carries one query definition without any mapping annotations. It holds a table, SQL text, a
 * display name, its relation to an outer definition with the join fields for that relation, and
 * its parameters. Each definition also links to the previous one, so definitions can form a chain.
 */
package com.renmefen.report.web.dsmanager.model;

import java.util.List;

public class QueryDefsEntity {

	// sql标签中的table属性
	private String table;
	// sql标签中的内容
	private String sql;

	//显示的名称
	private String displayName;
	
	// 与outerQueryDef的关系，可以为union和include，如果为null表示为穿透源
	private String relationship;

	// 与outerQueryDef的join字段
	private List<RelationshipFieldsEntity> relationshipFields;

	// 穿透的上一个规则view
	private QueryDefsEntity parentQueryDef;

	// 取值为index和constant，需要特殊处理
	private List<RuleSqlParameter> params;

	// getter and setter
	public String getTable() {
		return table;
	}

	public String getSql() {
		return sql;
	}

	public String getRelationship() {
		return relationship;
	}

	public List<RelationshipFieldsEntity> getRelationshipFields() {
		// Returns the held list itself, not a copy, so adding or removing entries through it
		// changes this definition.
		return relationshipFields;
	}

	public QueryDefsEntity getParentQueryDef() {
		return parentQueryDef;
	}
	
	public void setTable(String table) {
		this.table = table;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public void setRelationshipFields(List<RelationshipFieldsEntity> relationshipFields) {
		this.relationshipFields = relationshipFields;
	}

	public void setParentQueryDef(QueryDefsEntity parentQueryDef) {
		this.parentQueryDef = parentQueryDef;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<RuleSqlParameter> getParams() {
		// Also returns the held list itself, like getRelationshipFields.
		return params;
	}

	public void setParams(List<RuleSqlParameter> params) {
		this.params = params;
	}

}
