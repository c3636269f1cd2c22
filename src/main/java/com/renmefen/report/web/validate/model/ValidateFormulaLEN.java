/*
 * Holds a length rule on one target field, with an optional min and max, and renders it as an
 * Oracle SQL condition or as a LEN(...) call text; the Expose marks let Gson serialize these
 * fields.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaLEN extends BaseValidateFormula {

	@Expose
	private String operate = "LEN";
	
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
		StringBuffer sb = new StringBuffer("(");
		// With no max the rule is an exact length, so min 5 on NAME gives (length(NAME) = 5).
		if(max==null){
			sb.append("length("+targetField+") = ");
			sb.append(min);
		}
		if(min==null&&max!=null){
			sb.append("length("+targetField+") <= ");
			sb.append(max);
		}
		// Both bounds give an inclusive range, e.g. min 2 and max 8 give (length(F) >= 2 and
		// length(F) <= 8).
		if(min!=null&&max!=null){
			sb.append("length("+targetField+") >= ");
			sb.append(min);
			sb.append(" and length("+targetField+") <= ");
			sb.append(max);
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String parseJS() {
		// The max argument is appended only when set, so min 3 and max 9 on F give LEN(F,3,9),
		// while min 3 alone gives LEN(F,3).
		StringBuffer sb = new StringBuffer("LEN(");
		sb.append(targetField);
		sb.append(",");
		sb.append(min);
		if (max!=null) {
			sb.append(",");
			sb.append(max);
		}
		sb.append(")");
		return sb.toString();
	}
	
	@Override
	public String parseDB2() {
		// This rule produces no DB2 text, so callers get null.
		return null;
	}

	 
	public int getType() {
		return FORMULA_LEN_TYPE;
	}
}
