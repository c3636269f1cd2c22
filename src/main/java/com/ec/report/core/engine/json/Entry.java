/*
 * Abstract base for a parsed message. Subclasses report their kind through getType, while the
 * payload object, its query items and the per-indexset query conditions sit in plain settable
 * fields.
 */
package com.ec.report.core.engine.json;

import com.ec.report.core.engine.jsonreport.Queryable;

import java.util.List;
import java.util.Map;

/**
 * 报文：报表(类型 1)或BI图表(类型 2、3)，及其查询项与查询条件
 */
public abstract class Entry {

	private transient Object entry;

	private transient List<ReportQuery> query;

	private transient Map<String, Queryable> queryables;

	public abstract byte getType();

	public Object getEntry() {
		return entry;
	}

	public void setEntry(Object entry) {
		this.entry = entry;
	}

	public List<ReportQuery> getQuery() {
		return query;
	}

	public void setQuery(List<ReportQuery> query) {
		this.query = query;
	}

	public Map<String, Queryable> getQueryables() {
		return queryables;
	}

	public void setQueryables(Map<String, Queryable> queryables) {
		this.queryables = queryables;
	}
}
