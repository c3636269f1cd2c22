/*
 * Rule that negates one nested rule, recursing into it for SQL and JS output.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaNOT extends BaseValidateFormula {

	
	@Expose
	private String operate = "NOT";
	
	/**
	 * Nested rule, deserialized through the same adapter; both parse methods dereference it, so it
	 * must be set first.
	 */
	@Expose
	private BaseValidateFormula targetFormula;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public BaseValidateFormula getTargetFormula() {
		return targetFormula;
	}

	public void setTargetFormula(BaseValidateFormula targetFormula) {
		this.targetFormula = targetFormula;
	}

	@Override
	public String parseOracle() {
		StringBuffer sb = new StringBuffer("( not ");
		// The child goes through getSQL(1), so its path is already a placeholder: an ISNULL child
		// on 'A03.x' gives '( not (${x} is null ))'.
		sb.append(targetFormula.getSQL(1));
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String parseJS() {
		StringBuffer sb = new StringBuffer("NOT(");
		// The JS form nests the raw child call, for example 'NOT(ISNULL(A03.x))'.
		sb.append(targetFormula.parseJS());
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String parseDB2() {
		return null;
	}

	 
	public int getType() {
		return FORMULA_NOT_TYPE;
	}


}
