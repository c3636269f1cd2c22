/*
 * Maps table report_data with reportId as the @Id; this class declares no other column of its own.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 指标数据：报表数据服务的实体类型，数据本身在各数据源的存储表中
 */
@Table(name = "report_data")
public class ReportData extends BaseEntity<ReportData> {

	private static final long serialVersionUID = 1L;

	@Id
	private String reportId;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
}
