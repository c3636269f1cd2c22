/*
 * Inclusive range check on a target field, rendered as an Oracle condition or as a call for the JS
 * validator. parseDB2 returns null.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaBETWEEN extends BaseValidateFormula {

	@Expose
	private String operate = "BETWEEN";

	@Expose
	private Integer min;

	@Expose
	private Integer max;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	@Override
	public String parseOracle() {
		// Both bounds are inclusive. With targetField amount, min 1 and max 10, this gives (amount
		// >= 1 and amount <= 10).
		return "(" + targetField + " >= " + min + " and " + targetField + " <= " + max + ")";
	}

	@Override
	public String parseJS() {
		// The same values become a function call, for example BETWEEN(amount,1,10).
		return "BETWEEN(" + targetField + "," + min + "," + max + ")";
	}

	@Override
	public String parseDB2() {
		return null;
	}

	/**
	 * The type code is the base class constant, and it matches the operate value BETWEEN.
	 */
	public int getType() {
		return FORMULA_BETWEEN_TYPE;
	}
}
