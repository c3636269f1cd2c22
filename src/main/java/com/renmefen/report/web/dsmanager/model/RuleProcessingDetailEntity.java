/*
 * Entity for table rep_rule_processing_detail with one row per output of a processing rule. Each
 * row names the rule code and the storage rule it writes through. The index-set, item and target
 * codes together identify one produced value.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * @description 指标加工明细：规则加工出的每个指标(指标集.指标.因子)
 */
@Table(name = "rep_rule_processing_detail")
public class RuleProcessingDetailEntity extends BaseEntity<RuleProcessingDetailEntity> {

	private static final long serialVersionUID = 1L;

	/** 加工规则编码 */
	private String ruleCode;

	/** 存储规则id(rep_store.rule_id) */
	private Integer storageRuleId;

	/** 指标集编码 */
	private String indexCode;

	/** 指标(维度)编码 */
	private String itemCode;

	/** 因子(度量)编码 */
	private String targetCode;

	public String getRuleCode() {
		return ruleCode;
	}

	public void setRuleCode(String ruleCode) {
		this.ruleCode = ruleCode;
	}

	public Integer getStorageRuleId() {
		return storageRuleId;
	}

	/**
	 * This is an Integer, while StorageParameterEntity.ruleId is a String, so comparing the two
	 * needs a conversion.
	 */
	public void setStorageRuleId(Integer storageRuleId) {
		this.storageRuleId = storageRuleId;
	}

	public String getIndexCode() {
		return indexCode;
	}

	public void setIndexCode(String indexCode) {
		this.indexCode = indexCode;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getTargetCode() {
		return targetCode;
	}

	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}
}
