package com.renmefen.common.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * 工作流实例：一次报表审批流程(act_pro_instance)
 */
@Table(name = "act_pro_instance")
public class WorkFlowInstance extends BaseEntity<WorkFlowInstance> {

	/**
	 * Dates and times are kept as String, and no parsing happens in this class. Their format is
	 * whatever is stored in act_pro_instance.
	 */
	private static final long serialVersionUID = 1L;

	/** 流程实例id */
	private String instanceId;

	/** 报表名称 */
	private String reportName;

	/** 机构名称 */
	private String organName;

	/** 报表编码 */
	private String reportCode;

	/** 机构编码 */
	private String organCode;

	/** 报表有效期起 */
	private String startDate;

	/** 报表有效期止 */
	private String endDate;

	/** 业务日期(按报表频度取的报表日期) */
	private String businessDate;

	/** 实例生成时间 */
	private String instanceTime;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getBusinessDate() {
		return businessDate;
	}

	public void setBusinessDate(String businessDate) {
		this.businessDate = businessDate;
	}

	public String getInstanceTime() {
		return instanceTime;
	}

	public void setInstanceTime(String instanceTime) {
		this.instanceTime = instanceTime;
	}
}
