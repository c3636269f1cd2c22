/*
 * Holds the row groups, column groups and sort fields of a BI graph. The setters take raw lists so
 * BiEntryDeserializer can pass List<GroupField> and List<SortField> into the interface-typed
 * fields.
 */
package com.renmefen.report.web.bi.model.json;

import com.ec.report.core.engine.jsonbi.Graphable;
import com.ec.report.core.engine.jsonbi.GroupFieldable;
import com.ec.report.core.engine.jsonbi.SortFieldable;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Graph implements Graphable {

	@Expose
	private List<GroupFieldable> rows;

	@Expose
	private List<GroupFieldable> cols;

	@Expose
	private List<SortFieldable> sorts;

	public List<GroupFieldable> getRows() {
		return rows;
	}

	public List<GroupFieldable> getCols() {
		return cols;
	}

	public List<SortFieldable> getSorts() {
		return sorts;
	}

	/**
	 * The raw parameter means the elements are not checked against SortFieldable at this point.
	 */
	public void setSort(List sorts) {
		this.sorts = sorts;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public void setCols(List cols) {
		this.cols = cols;
	}
}
