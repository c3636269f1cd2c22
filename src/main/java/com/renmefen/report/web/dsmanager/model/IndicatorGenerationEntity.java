/*
 * Represents one generated indicator record for table REP_DATA_01: organ, report date, currency,
 * report, item and the time the data was produced. Every field is a String, dates included, so no
 * format is checked here. Values are filled either through the six-argument constructor or through
 * the setters.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * 
 * Title: 指标数据实体
 */
@Table(name = "REP_DATA_01")
public class IndicatorGenerationEntity extends BaseEntity<IndicatorGenerationEntity> {
	
	private static final long serialVersionUID = 1L;
	
	private String organId;// 机构id
	private String reportDate;// 报表日期
	private String currenty;// 币种
	private String reportId;// 报表id
	private String itemId;// 报表项目id
	private String createDate;// 数据生成时间
	
	/**
	 * Leaves all six fields null, for filling through the setters afterwards.
	 */
	public IndicatorGenerationEntity() {	}
	/**
	 * Assigns the six values in parameter order. Because all of them are Strings, passing two
	 * arguments in swapped order still compiles and only shows up in the stored data.
	 */
	public IndicatorGenerationEntity(String organId, String reportDate,
			String currenty, String reportId, String itemId, String createDate) {
		super();
		this.organId = organId;
		this.reportDate = reportDate;
		this.currenty = currenty;
		this.reportId = reportId;
		this.itemId = itemId;
		this.createDate = createDate;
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
	public String getCurrenty() {
		return currenty;
	}
	public void setCurrenty(String currenty) {
		this.currenty = currenty;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Lists all six fields in declaration order; an unset field prints as the text null, e.g.
	 * organId=null.
	 */
	@Override
	public String toString() {
		return "IndicatorGenerationEntity [organId=" + organId
				+ ", reportDate=" + reportDate + ", currenty=" + currenty
				+ ", reportId=" + reportId + ", itemId=" + itemId
				+ ", createDate=" + createDate + "]";
	}
}
