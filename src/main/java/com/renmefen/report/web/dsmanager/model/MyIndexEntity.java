/*
 * Maps rows of the rep_my_index table. Each row ties a user name to an index set, item and target
 * code, together with a name, creation time, order, organ, date and currency details. It also
 * holds indexValue, prevPeriodValue, prevYearValue and yearAtFirstValue, which are all stored as
 * String, so any parsing of numbers happens in callers. Only indexSetName is @Transient; every
 * other instance field is a column. The item code has two accessor pairs that read and write the
 * same field.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "rep_my_index")
public class MyIndexEntity extends BaseEntity<MyIndexEntity> {
	private static final long serialVersionUID = 1L;

	private String userName;

	private String indexSetCode;

	private String indexItemCode;

	private String indexTargetCode;

	private String indexName;
	
	private String createTime;
	
	/**
	 * Integer rather than int, so an entry with no order set holds null, and sorting by it must
	 * handle that case.
	 */
	private Integer indexOrder;
	
	@Transient
	private String indexSetName;
	
	private String indexItemTarget;

	/**
	 * Kept as text, so a value such as "1,234.5" or an empty string reaches callers unparsed.
	 * Comparing two of these compares characters, not amounts, so "9" sorts after "10".
	 */
	private String indexValue;
	
	private String prevPeriodValue;
	
	private String prevYearValue;
	
	private String yearAtFirstValue;
	
	private String organId;
	private String organName;
	
	private String paramDate;
	private String currencyUnit;
	private String currencyType;
	
	
	/**
	 * Reads the same field as getIndeItemCode; either pair may be used, and a write through one is
	 * seen by the other.
	 */
	public String getIndexItemCode() {
		return indexItemCode;
	}

	public void setIndexItemCode(String indexItemCode) {
		this.indexItemCode = indexItemCode;
	}
	
	public String getIndexSetName() {
		return indexSetName;
	}

	public void setIndexSetName(String indexSetName) {
		this.indexSetName = indexSetName;
	}

	public String getIndexItemTarget() {
		return indexItemTarget;
	}

	public void setIndexItemTarget(String indexItemTarget) {
		this.indexItemTarget = indexItemTarget;
	}

	public String getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}

	public String getPrevPeriodValue() {
		return prevPeriodValue;
	}

	public void setPrevPeriodValue(String prevPeriodValue) {
		this.prevPeriodValue = prevPeriodValue;
	}

	public String getPrevYearValue() {
		return prevYearValue;
	}

	public void setPrevYearValue(String prevYearValue) {
		this.prevYearValue = prevYearValue;
	}

	public String getYearAtFirstValue() {
		return yearAtFirstValue;
	}

	public void setYearAtFirstValue(String yearAtFirstValue) {
		this.yearAtFirstValue = yearAtFirstValue;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public String getParamDate() {
		return paramDate;
	}

	public void setParamDate(String paramDate) {
		this.paramDate = paramDate;
	}

	
	public String getCurrencyUnit() {
		return currencyUnit;
	}

	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIndexSetCode() {
		return indexSetCode;
	}

	public void setIndexSetCode(String indexSetCode) {
		this.indexSetCode = indexSetCode;
	}

	/**
	 * Second accessor for indexItemCode, returning exactly what getIndexItemCode returns.
	 */
	public String getIndeItemCode() {
		return indexItemCode;
	}

	/**
	 * Writes indexItemCode, so it overwrites any value set through setIndexItemCode.
	 */
	public void setIndeItemCode(String indexItemCode) {
		this.indexItemCode = indexItemCode;
	}

	public String getIndexTargetCode() {
		return indexTargetCode;
	}

	public void setIndexTargetCode(String indexTargetCode) {
		this.indexTargetCode = indexTargetCode;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getIndexOrder() {
		return indexOrder;
	}

	public void setIndexOrder(Integer indexOrder) {
		this.indexOrder = indexOrder;
	}
	
}
