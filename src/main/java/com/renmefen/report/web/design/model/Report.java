/*
 * Report definition entity mapped to code_rep_report, keyed for tk.mybatis by code alone, although
 * rows also carry an organ code and a begin/end date window. Besides the persisted columns it
 * holds transient state: a previous date window and a list of cell formats, which travel with the
 * object and are ignored by tk.mybatis generated statements. ReportMapper's custom statements take
 * the object as their parameter for saves, updates and format-date moves.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * @Description 报表
 */
@Table(name="code_rep_report")
public class Report extends BaseEntity<Report> {

	private static final long serialVersionUID = 1L;
	
	@Id
	private String code;
	
	/**
	 * Dates are held as strings, and no format is enforced here.
	 */
	private String beginDate;
	
	private String endDate;
	
	private String organCode;
	
	private String reportType;

	private String name;

	/**
	 * Boxed so it can be null; the all-argument constructor autoboxes its int argument into it.
	 */
	private Integer frequency;

	private int status;

	private String description;

	private int showOrder;
	
	private int isSum;

	private String createid;
	
	private String editid;
	
	/**
	 * Transient, so generated SQL ignores it; it lets one object carry a previous date window next
	 * to beginDate and endDate.
	 */
	@Transient
	private String oldBeginDate;
	
	@Transient
	private String oldEndDate;
	
	/**
	 * A transient list of formats, which no generated statement reads or writes.
	 */
	@Transient
	private List<ReportFormat> formats;

	/**
	 * Sets the module name to 报表 on every instance built through this constructor.
	 */
	public Report() {
		super();
		super.setModuleName("报表");
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateid() {
		return createid;
	}

	public void setCreateid(String createid) {
		this.createid = createid;
	}

	public String getEditid() {
		return editid;
	}

	public void setEditid(String editid) {
		this.editid = editid;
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
	public String getReportType() {
		return reportType;
	}
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	public int getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
	public int getIsSum() {
		return isSum;
	}
	public void setIsSum(int isSum) {
		this.isSum = isSum;
	}
	public String getOldBeginDate() {
		return oldBeginDate;
	}
	public void setOldBeginDate(String oldBeginDate) {
		this.oldBeginDate = oldBeginDate;
	}
	public String getOldEndDate() {
		return oldEndDate;
	}
	public void setOldEndDate(String oldEndDate) {
		this.oldEndDate = oldEndDate;
	}
	public List<ReportFormat> getFormats() {
		return formats;
	}
	public void setFormats(List<ReportFormat> formats) {
		this.formats = formats;
	}
	/**
	 * Unlike the no-argument constructor, this one does not call setModuleName, and the transient
	 * fields stay null.
	 */
	public Report(String code, String beginDate, String endDate, String organCode, String reportType, String name,
			int frequency, int status, String description, int showOrder, int isSum, String createid, String editid) {
		super();
		this.code = code;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.organCode = organCode;
		this.reportType = reportType;
		this.name = name;
		this.frequency = frequency;
		this.status = status;
		this.description = description;
		this.showOrder = showOrder;
		this.isSum = isSum;
		this.createid = createid;
		this.editid = editid;
	}

	/**
	 * Lists persisted fields only, leaving out the old dates, the formats and inherited fields.
	 */
	@Override
	public String toString() {
		return "Report [code=" + code + ", beginDate=" + beginDate + ", endDate=" + endDate + ", organCode="
				+ organCode + ", reportType=" + reportType + ", name=" + name + ", frequency=" + frequency + ", status="
				+ status + ", description=" + description + ", showOrder=" + showOrder + ", isSum=" + isSum
				+ ", createid=" + createid + ", editid=" + editid + "]";
	}
}
