/*
 * Leaf rule checking that the target field holds only digits, rendered as an Oracle translate test
 * or as an ISNUMBER call.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaISNUMBER extends BaseValidateFormula {

	
	@Expose
	private String operate = "ISNUMBER";

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	@Override
	public String parseOracle() {
		StringBuffer sb = new StringBuffer("(");
		// translate maps '0' to a space and drops the other digits, and trim removes the spaces. A
		// digits-only value therefore ends as NULL ('102' gives ' ', then NULL), while '12a'
		// leaves 'a' and fails.
		sb.append("trim(translate("+targetField+", '0123456789', ' ')) is NULL");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String parseJS() {
		StringBuffer sb = new StringBuffer("ISNUMBER(");
		sb.append(targetField);
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String parseDB2() {
		return null;
	}
	 
	public int getType() {
		return FORMULA_ISNUMBER_TYPE;
	}

}
