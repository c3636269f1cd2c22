/*
 * Entity for table code_rep_format holding one JSON display template per report code, organisation
 * and validity range, plus the creator's user name. beginDate and endDate are fixed-width yyyyMMdd
 * strings, so comparing them as plain strings gives date order.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * @Description 报表显示模板(报文)：一个报表、机构、有效期一份模板
 */
@Table(name = "code_rep_format")
public class ReportFormat extends BaseEntity<ReportFormat> {

	private static final long serialVersionUID = 1L;

	/** 报表编码 */
	private String reportCode;

	/** 机构编码 */
	private String organCode;

	/** 有效期起(yyyyMMdd) */
	private String beginDate;

	/** 有效期止(yyyyMMdd) */
	private String endDate;

	/** 创建人(用户名) */
	private String createId;

	/** 模板报文(JSON) */
	private String reportFormat;

	public String getReportCode() {
		return reportCode;
	}

	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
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

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getReportFormat() {
		return reportFormat;
	}

	/**
	 * Stores the JSON text unchecked; any parsing is left to callers.
	 */
	public void setReportFormat(String reportFormat) {
		this.reportFormat = reportFormat;
	}
}
