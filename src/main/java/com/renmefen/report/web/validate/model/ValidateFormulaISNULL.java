/*
 * Leaf rule requiring the target field to be empty, rendered as an SQL null test or as an ISNULL
 * call.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaISNULL extends BaseValidateFormula {

	
	@Expose
	private String operate = "ISNULL";

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	@Override
	public String parseOracle() {
		// Path 'A03.x' gives '(A03.x is null )', which getSQL turns into '(${x} is null )'.
		StringBuffer sb = new StringBuffer("(");
		sb.append(targetField);
		sb.append(" is null )");
		return sb.toString();
	}

	@Override
	public String parseJS() {
		// The JS form keeps the raw path: 'ISNULL(A03.x)'.
		StringBuffer sb = new StringBuffer("ISNULL(");
		sb.append(targetField);
		sb.append(")");
		return sb.toString();
	}
	
	@Override
	public String parseDB2() {
		return null;
	}
	 
	public int getType() {
		return FORMULA_ISNULL_TYPE;
	}

}
