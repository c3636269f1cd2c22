/*
 * Bean of String fields for one workflow report configuration.
 */
package com.renmefen.report.web.blue.model;

import com.renmefen.common.base.BaseEntity;

public class WorkFlowReportConfig extends BaseEntity<WorkFlowReportConfig> {

	/**
	 * saveReportConfig puts an "arcId" key on each saved map from its own generateId() call.
	 */
	private String arcId;
	private String repCode;
	/**
	 * Begin and end dates are kept as text, so their format is whatever the caller stores; nothing
	 * here parses or checks that begin precedes end.
	 */
	private String beginDate;
	private String endDate;
	private String organCode;
	private String roles;
	private String repName;

	public String getArcId() {
		return arcId;
	}

	public void setArcId(String arcId) {
		this.arcId = arcId;
	}

	public String getRepCode() {
		return repCode;
	}

	public void setRepCode(String repCode) {
		this.repCode = repCode;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getRepName() {
		return repName;
	}

	public void setRepName(String repName) {
		this.repName = repName;
	}

}
