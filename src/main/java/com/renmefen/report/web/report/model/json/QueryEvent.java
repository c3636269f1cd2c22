/*
 * Holds the query event's before and after strings, each marked @Expose for Gson, and can render
 * both as a single-quoted key/value text fragment.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 查询事件
 */
public class QueryEvent implements Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	private String beforeQuery;
	
	@Expose
	private String afterQuery;

	public QueryEvent(String beforeQuery, String afterQuery) {
		this.beforeQuery = beforeQuery;
		this.afterQuery = afterQuery;
	}

	public String getBeforeQuery() {
		return beforeQuery;
	}

	public void setBeforeQuery(String beforeQuery) {
		this.beforeQuery = beforeQuery;
	}

	public String getAfterQuery() {
		return afterQuery;
	}

	public void setAfterQuery(String afterQuery) {
		this.afterQuery = afterQuery;
	}
	
	/**
	 * Produces text without braces. For example, beforeQuery "a" and a null afterQuery give
	 * 'beforeQuery':'a','afterQuery':'null'.
	 */
	public String toJSON(){
		return new StringBuilder("'beforeQuery':'").append(beforeQuery).append("','afterQuery':'")
					.append(afterQuery).append("'").toString();				
	}
}
