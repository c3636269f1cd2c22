/*
 * Plain, unmapped holder for one index-set parameter: its field, display name, parameter values
 * and type, all strings. The same four fields appear on StorageParameterEntity, but without that
 * class's rule and model links.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * 指标集的参数
 */
public class ParamEntity {
	private String field;

	private String name;

	private String parameters;

	private String paramType;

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

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
}
