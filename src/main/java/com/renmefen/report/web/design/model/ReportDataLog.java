/*
 * Entity for table code_rep_data_log with one row per changed value. A row records who changed
 * which formula of which report, for which organisation and report date, the old and new value,
 * and whether the change came from an import or manual entry. All stored values are strings. Three
 * @Transient fields never reach the table: the organisation name filled in after a query, and the
 * page number and size used when listing logs.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * @Description 报表数据修改日志：一个取数公式的一次改值
 */
@Table(name = "code_rep_data_log")
public class ReportDataLog extends BaseEntity<ReportDataLog> {

	private static final long serialVersionUID = 1L;

	/** 修改人 */
	private String userName;

	/** 修改时间(yyyy-MM-dd HH:mm:ss) */
	private String changeTime;

	/** 报表编码 */
	private String repCode;

	/** 取数公式 */
	private String formula;

	/** 原值 */
	private String oldValue;

	/** 新值 */
	private String newValue;

	/** 机构编码 */
	private String organId;

	/** 报表日期 */
	private String reportDate;

	/** 修改方式："1" 导入，"0" 手工录入 */
	private String mode;

	/** 机构名称，查询后由机构树填入 */
	@Transient
	private String organName;

	/** 分页：页码(PageHelper.startPage 读取) */
	@Transient
	private Integer pageNum;

	/** 分页：每页条数 */
	@Transient
	private Integer pageSize;

	/**
	 * Leaves every field null, including the transient paging fields.
	 */
	public ReportDataLog() {
		super();
	}

	/**
	 * Fills the nine stored columns in this argument order. organName, pageNum and pageSize stay
	 * null. Every argument is a String, so two swapped arguments still compile and end up stored
	 * in the wrong columns.
	 */
	public ReportDataLog(String userName, String changeTime, String repCode, String formula, String oldValue,
			String newValue, String organId, String reportDate, String mode) {
		super();
		this.userName = userName;
		this.changeTime = changeTime;
		this.repCode = repCode;
		this.formula = formula;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.organId = organId;
		this.reportDate = reportDate;
		this.mode = mode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

	public String getRepCode() {
		return repCode;
	}

	public void setRepCode(String repCode) {
		this.repCode = repCode;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getMode() {
		return mode;
	}

	/**
	 * Accepts any string; the meaningful values are "1" and "0", not numbers or booleans.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getOrganName() {
		return organName;
	}

	/**
	 * Only for display; setting it changes nothing in the table.
	 */
	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public Integer getPageNum() {
		return pageNum;
	}

	/**
	 * Null until set, because this class gives no default page number or page size.
	 */
	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
}
