/*
 * Serializable key/value pair for a drop-down option. Both fields carry @Expose, so Gson instances
 * built to skip unexposed fields still read and write them.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 下拉选项：键与显示值
 */
public class EntityNode implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private String key;

	@Expose
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
