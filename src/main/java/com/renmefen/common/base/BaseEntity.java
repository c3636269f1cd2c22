/*
 * Serializable base for entities, holding a module name marked @Transient so the persistence
 * mapping skips it.
 */
package com.renmefen.common.base;

import java.io.Serializable;

import javax.persistence.Transient;

/**
 * 实体基类，其字段不对应表字段
 */
public abstract class BaseEntity<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属模块名称 */
	@Transient
	private String moduleName;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
