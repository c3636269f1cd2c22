/*
 * Carries one record of the REP_VALIDATE_FORMULA table: the report code it belongs to, a begin and
 * end date held as text, a row and column position, the generating formula, its format, a status
 * and a name. The accessors only read and write the fields, with no checks, defaults or
 * conversions, so every rule on these values lives with the callers.
 */
package com.renmefen.report.web.report.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

@Table(name = "REP_VALIDATE_FORMULA")
public class ValidateFormula extends BaseEntity<ValidateFormula>{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = -276985433136972388L;

	private String pkid;

    private String repCode;

    /**
     * beginDate and endDate are plain strings, so any parsing or comparison of the date span is
     * left to the code that uses them.
     */
    private String beginDate;

    private String endDate;

    /**
     * rowNum and colNum are Integer rather than int, so an unset position stays null instead of
     * defaulting to zero.
     */
    private Integer rowNum;

    private Integer colNum;

    private String generateFormula;

    private String validateFormat;

    private String status;

    private String validateName;

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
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

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public Integer getColNum() {
		return colNum;
	}

	public void setColNum(Integer colNum) {
		this.colNum = colNum;
	}

	public String getGenerateFormula() {
		return generateFormula;
	}

	public void setGenerateFormula(String generateFormula) {
		this.generateFormula = generateFormula;
	}

	public String getValidateFormat() {
		return validateFormat;
	}

	public void setValidateFormat(String validateFormat) {
		this.validateFormat = validateFormat;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidateName() {
		return validateName;
	}

	public void setValidateName(String validateName) {
		this.validateName = validateName;
	}

}
