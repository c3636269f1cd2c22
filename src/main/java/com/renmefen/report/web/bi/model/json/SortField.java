/*
 * Gson-filled sort entry pairing a field name with an int order code, read from the graph's "sort"
 * array.
 */
package com.renmefen.report.web.bi.model.json;

import com.ec.report.core.engine.jsonbi.SortFieldable;
import com.google.gson.annotations.Expose;

public class SortField implements SortFieldable {

	@Expose
	String field;
	@Expose
	int order;

	public String getField() {
		return field;
	}

	public int getOrder() {
		return order;
	}
}
