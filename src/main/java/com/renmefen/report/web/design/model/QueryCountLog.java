/*
 * Entity for table code_rep_query_count holding a running query count per organisation and per
 * report or chart. The type field, "report" or "graph", says which of the two repCode identifies.
 * The Java field count is stored in column query_count through @Column.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * @Description 查询量统计：每个机构、报表/图表的累计查询次数
 */
@Table(name = "code_rep_query_count")
public class QueryCountLog extends BaseEntity<QueryCountLog> {

	private static final long serialVersionUID = 1L;

	/** 报表编码或图表id */
	private String repCode;

	/** 机构编码 */
	private String organCode;

	/** 类型："report" 或 "graph" */
	private String type;

	/** 查询次数 */
	@Column(name = "query_count")
	private Integer count;

	/**
	 * Leaves every field null, count included, so a new log has no count until one is set.
	 */
	public QueryCountLog() {
		super();
	}

	/**
	 * Sets all four fields. count is an Integer, so null is accepted and is not the same as zero.
	 */
	public QueryCountLog(String repCode, String organCode, String type, Integer count) {
		super();
		this.repCode = repCode;
		this.organCode = organCode;
		this.type = type;
		this.count = count;
	}

	public String getRepCode() {
		return repCode;
	}

	public void setRepCode(String repCode) {
		this.repCode = repCode;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
