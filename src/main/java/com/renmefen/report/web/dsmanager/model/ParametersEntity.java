/*
 * Adds a type flag to a storage parameter so one request can mix new and edited parameters; only
 * "add" means insert.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * 保存存储规则参数的请求：参数各字段，type 为 add 时新增，否则修改
 */
public class ParametersEntity extends StorageParameterEntity {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
