/*
 * Holds one group of a condition tree. Leaf conditions sit in rules and nested groups of the same
 * type sit in rulesGroup, with the oprator and sql strings kept alongside them; every field stays
 * null until set.
 */
package com.renmefen.report.web.dsmanager.model;

import java.util.List;

/**
 * @description 取数规则条件定义实体
 *
 */
public class ConditionDeftsEntity {

	private String oprator;
	private List<ConditionRulesEntity> rules;
	/**
	 * Code that walks this list recursively descends as deep as the groups nest, because nothing
	 * here limits the depth.
	 */
	private List<ConditionDeftsEntity> rulesGroup;
	private String sql;

	public String getOprator() {
		return oprator;
	}

	public List<ConditionRulesEntity> getRules() {
		return rules;
	}

	public List<ConditionDeftsEntity> getRulesGroup() {
		return rulesGroup;
	}

	public String getSql() {
		return sql;
	}

	public void setOprator(String oprator) {
		this.oprator = oprator;
	}

	public void setRules(List<ConditionRulesEntity> rules) {
		this.rules = rules;
	}

	public void setRulesGroup(List<ConditionDeftsEntity> rulesGroup) {
		this.rulesGroup = rulesGroup;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
