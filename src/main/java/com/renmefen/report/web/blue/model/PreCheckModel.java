/*
 * Entity for table pre_check_model. ruleId is the @Id, so each rule has one row naming the data
 * model used for its pre-check.
 */
package com.renmefen.report.web.blue.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据模型预校验：规则 ruleId 用数据模型 modelCode 校验
 */
@Table(name = "pre_check_model")
public class PreCheckModel extends BaseEntity<PreCheckModel> {
	private static final long serialVersionUID = 1L;

	@Id
	private String ruleId;

	private String modelCode;

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}
}
