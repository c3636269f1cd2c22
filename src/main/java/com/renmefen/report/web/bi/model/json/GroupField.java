/*
 * Gson-filled row or column grouping entry: a field name, display text and three int settings
 * (property, aggregate, ratio); only @Expose fields are populated.
 */
package com.renmefen.report.web.bi.model.json;

import com.ec.report.core.engine.jsonbi.GroupFieldable;
import com.google.gson.annotations.Expose;

public class GroupField implements GroupFieldable {
	@Expose
	String field;
	@Expose
	int property;
	@Expose
	int aggregate;
	@Expose
	int ratio;
	@Expose
	String text;

	@Override
	public String getField() {
		return field;
	}

	public int getProperty() {
		return property;
	}

	public int getAggregate() {
		return aggregate;
	}

	public int getRatio() {
		return ratio;
	}

	public String geText() {
		return text;
	}

}
