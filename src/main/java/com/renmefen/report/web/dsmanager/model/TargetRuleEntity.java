/*
 * A persistent rule record in the REP_SET_RULE table, keyed by ruleCode. It holds the rule's name,
 * class, validity dates, dictionary-coded property, cycle and status, along with creator details
 * and SQL. The rule definition exists twice: as the structured RuleJsonEntity in the transient
 * ruleJson field, and as text in ruleJsonString, which is stored in RULE_JSON. Nothing in this
 * class keeps the two in step, so code that changes one has to convert and set the other before
 * saving or after loading. indexCode and machFormulas extend a rule with an index code and its
 * matching formula.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 指标与规则Entity
 */
@Table(name = "REP_SET_RULE")
public class TargetRuleEntity extends BaseEntity<TargetRuleEntity> {

	private static final long serialVersionUID = 1L;

	/**
	 * 规则编号
	 */
	@Id
	private String ruleCode;
	/**
	 * 规则名称
	 */
	private String ruleName;
	/**
	 * 规则分类
	 */
	private String ruleClass;
	/**
	 * 生效时间
	 */
	private String startDate;
	/**
	 * 失效时间
	 */
	private String failDate;
	/**
	 * 规则性质 字典值
	 */
	private String ruleProperty;
	/**
	 * 统计周期 字典值
	 */
	private String ruleCycle;
	/**
	 * 规则状态 字典值
	 */
	private String ruleStatus;
	/**
	 * 规则说明
	 */
	private String description;
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 创建用户
	 */
	private String createAccount;
	/**
	 * 创建机构
	 */
	private String createOrgan;
	/** 规则json */
	@Transient
	private RuleJsonEntity ruleJson;
	/**
	 * The column name is given explicitly. This text column is the only persisted copy of the rule
	 * definition.
	 */
	@Column(name = "RULE_JSON")
	private String ruleJsonString;
	/**
	 * Stored as given. Nothing here derives it from ruleJson or ruleJsonString.
	 */
	private String ruleSql;
	private String organCode;
	/**
	 * Not persisted. It holds a value only while other code keeps it set on the object.
	 */
	@Transient
	private String type;
	//==================================指标扩展 start=======================
	/**
	 * 指标代码
	 */
	private String indexCode;
	/**
	 * 匹配公式
	 */
	private String machFormulas;
	//==================================指标扩展 end=======================
	public String getRuleCode() {
		return ruleCode;
	}

	public void setRuleCode(String ruleCode) {
		this.ruleCode = ruleCode;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleClass() {
		return ruleClass;
	}

	public void setRuleClass(String ruleClass) {
		this.ruleClass = ruleClass;
	}

	/**
	 * startDate and failDate are plain strings. This class checks neither their format nor that
	 * the start comes before the end.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFailDate() {
		return failDate;
	}

	public void setFailDate(String failDate) {
		this.failDate = failDate;
	}

	public String getRuleProperty() {
		return ruleProperty;
	}

	public void setRuleProperty(String ruleProperty) {
		this.ruleProperty = ruleProperty;
	}

	public String getRuleCycle() {
		return ruleCycle;
	}

	public void setRuleCycle(String ruleCycle) {
		this.ruleCycle = ruleCycle;
	}

	public String getRuleStatus() {
		return ruleStatus;
	}

	public void setRuleStatus(String ruleStatus) {
		this.ruleStatus = ruleStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateAccount() {
		return createAccount;
	}

	public void setCreateAccount(String createAccount) {
		this.createAccount = createAccount;
	}

	public String getCreateOrgan() {
		return createOrgan;
	}

	public void setCreateOrgan(String createOrgan) {
		this.createOrgan = createOrgan;
	}

	public RuleJsonEntity getRuleJson() {
		return ruleJson;
	}

	/**
	 * Replaces only the object form. ruleJsonString keeps its old text until setRuleJsonString is
	 * called, and only that text is saved.
	 */
	public void setRuleJson(RuleJsonEntity ruleJson) {
		this.ruleJson = ruleJson;
	}

	public String getRuleSql() {
		return ruleSql;
	}

	public void setRuleSql(String ruleSql) {
		this.ruleSql = ruleSql;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
	}
	public String getRuleJsonString() {
		return ruleJsonString;
	}

	public void setRuleJsonString(String ruleJsonString) {
		this.ruleJsonString = ruleJsonString;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * An extension field, persisted like the others. Nothing in this class links it to ruleCode.
	 */
	public String getIndexCode() {
		return indexCode;
	}

	public void setIndexCode(String indexCode) {
		this.indexCode = indexCode;
	}

	public String getMachFormulas() {
		return machFormulas;
	}

	public void setMachFormulas(String machFormulas) {
		this.machFormulas = machFormulas;
	}

}
