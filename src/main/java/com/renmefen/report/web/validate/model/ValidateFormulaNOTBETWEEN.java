/*
 * Leaf rule that passes when the target field lies outside min to max, rendered as two SQL
 * comparisons or as a negated BETWEEN call.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaNOTBETWEEN extends BaseValidateFormula {

	
	@Expose
	private String operate = "NOTBETWEEN";
	
	/**
	 * The bounds are boxed Integers; a value absent from the JSON stays null, and StringBuffer
	 * appends it as the text 'null'.
	 */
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
		// Strict comparisons keep both bounds in the excluded range: min 3 and max 15 on 'A03.x'
		// give '(A03.x < 3 or A03.x>15)', so 3 and 15 themselves fail.
		StringBuffer sb = new StringBuffer("(");
		sb.append(targetField);
		sb.append(" < ");
		sb.append(min);
		sb.append(" or ");
		sb.append(targetField);
		sb.append(">");
		sb.append(max);
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String parseJS() {
		// The same range in JS form is 'NOT(BETWEEN(A03.x,3,15))'.
		StringBuffer sb = new StringBuffer("NOT(BETWEEN(");
		sb.append(targetField + ",");
		sb.append(min + ",");
		sb.append(max);
		sb.append("))");
		return sb.toString();
	}

	@Override
	public String parseDB2() {
		return null;
	}

	 
	public int getType() {
		return FORMULA_NOT_BETWEEN_TYPE;
	}
}
