/*
 * Represents one row of the BLUE_STATISTICS table, keyed by id, with every count held as text.
 * ApproveService looks rows up by organCode, reportId and blueDate through PlanMapper, writes
 * hadApprove and saves each row back by this key.
 */
package com.renmefen.report.web.blue.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "BLUE_STATISTICS")
public class PlanModel extends BaseEntity<PlanModel> {

	/**
	 * updateByPrimaryKey in ApproveService finds the row to rewrite by this value.
	 */
	@Id
	private String id;

	private String organCode;

	private String reportId;

	/**
	 * Counts are Strings, and ApproveService copies them without parsing, so no numeric check
	 * happens on this path.
	 */
	private String blueTotal;

	private String haveBlue;

	private String hadBlue;

	/**
	 * ApproveService.updateStatus sets this to hadBlue's value on approval and to "0" on
	 * rejection.
	 */
	private String hadApprove;

	/**
	 * One of the three lookup keys; if it is null, updateStatus skips the lookup and returns 0.
	 */
	private String blueDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getBlueTotal() {
		return blueTotal;
	}

	public void setBlueTotal(String blueTotal) {
		this.blueTotal = blueTotal;
	}

	public String getHaveBlue() {
		return haveBlue;
	}

	public void setHaveBlue(String haveBlue) {
		this.haveBlue = haveBlue;
	}

	public String getHadBlue() {
		return hadBlue;
	}

	public void setHadBlue(String hadBlue) {
		this.hadBlue = hadBlue;
	}

	public String getHadApprove() {
		return hadApprove;
	}

	public void setHadApprove(String hadApprove) {
		this.hadApprove = hadApprove;
	}

	public String getBlueDate() {
		return blueDate;
	}

	public void setBlueDate(String blueDate) {
		this.blueDate = blueDate;
	}
}
