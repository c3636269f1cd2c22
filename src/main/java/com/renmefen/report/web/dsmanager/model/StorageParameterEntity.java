/*
 * Entity for table rep_store_parameter describing one ${field} placeholder in a storage rule's
 * query: its rule and model, display name, type, format and parameter values. The @Transient list
 * is not a column. It carries ParametersEntity items, which extend this class with an add-or-edit
 * flag, so several parameters can be saved in one request.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 存储规则的参数：查询SQL中的 ${field}
 */
@Table(name = "rep_store_parameter")
public class StorageParameterEntity extends BaseEntity<StorageParameterEntity> {
	private static final long serialVersionUID = 1L;

	/** 存储规则id */
	private String ruleId;

	private String modelCode;

	/** 参数字段 */
	private String field;

	private String name;

	/** 参数类型：1 数值，0 字符 */
	@Column(name = "PARAMTYPE")
	private String paramType;

	private String format;

	private String parameters;

	/** 批量保存的参数 */
	@Transient
	private List<ParametersEntity> list;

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

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public List<ParametersEntity> getList() {
		return list;
	}

	/**
	 * Null until set, since this list has no empty default, so getList may return null.
	 */
	public void setList(List<ParametersEntity> list) {
		this.list = list;
	}
}
