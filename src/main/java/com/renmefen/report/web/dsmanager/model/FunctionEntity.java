/*
 * Carries one row of the code_rep_function table: a numeric key plus a function's name, raw body
 * and description. It exposes them through plain getters and setters with no checks.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "code_rep_function")
public class FunctionEntity extends BaseEntity<FunctionEntity>{

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key of the mapped row. As a boxed Integer it stays null until set.
	 */
	@Id
	private Integer pkid;//流水id
	private String funcName;//函数名称
	private String funcBody;//原始函数
	private String funcDesc;//函数描述

	public Integer getPkid() {
		return pkid;
	}

	public void setPkid(Integer pkid) {
		this.pkid = pkid;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncBody() {
		return funcBody;
	}

	public void setFuncBody(String funcBody) {
		this.funcBody = funcBody;
	}

	public String getFuncDesc() {
		return funcDesc;
	}

	public void setFuncDesc(String funcDesc) {
		this.funcDesc = funcDesc;
	}
	
}
