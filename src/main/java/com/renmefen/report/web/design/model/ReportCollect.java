/*
 * Plain serializable row of code_rep_collect that pairs a report with a collect type and carries a
 * name, date, collector and order.
 */
package com.renmefen.report.web.design.model;

import java.io.Serializable;

import javax.persistence.Table;

@Table(name="code_rep_collect")
public class ReportCollect implements  Serializable{

	/**
	 * Fixed serialization version; changing it makes instances serialized before the change
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String pkid;
	
	private String collectId;
	
	private String collectReportName;
	
	private String collectDate;
	
	private String reportId;
	
	private String collector;
	
	/**
	 * A primitive int, so an unset order reads as 0 rather than null.
	 */
	private int orderNum;

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	public String getCollectReportName() {
		return collectReportName;
	}

	public void setCollectReportName(String collectReportName) {
		this.collectReportName = collectReportName;
	}

	public String getCollectDate() {
		return collectDate;
	}

	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getCollector() {
		return collector;
	}

	public void setCollector(String collector) {
		this.collector = collector;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
