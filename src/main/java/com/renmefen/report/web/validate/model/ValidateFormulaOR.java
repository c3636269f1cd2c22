/*
 * Composite rule that joins a list of child rules with logical OR, recursing into each child for
 * both SQL and JS output.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ValidateFormulaOR extends BaseValidateFormula {

	
	@Expose
	private String operate = "OR";
	
	/**
	 * Child rules, each deserialized through the same adapter; both parse methods call size on
	 * this list, so it must not be null.
	 */
	@Expose
	private List<BaseValidateFormula> formulas;
	
	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public List<BaseValidateFormula> getFormulas() {
		return formulas;
	}

	public void setFormulas(List<BaseValidateFormula> formulas) {
		this.formulas = formulas;
	}

	@Override
	public String parseOracle() {
		// Children go through getSQL(1), so their paths are already placeholders; two children
		// give '(a or b)', and an empty list gives '()'.
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < formulas.size(); i++) {
			BaseValidateFormula subFormula = formulas.get(i);
			sb.append(subFormula.getSQL(1));
			sb.append(i == (formulas.size()-1) ? "" : " or ");
		}
		sb.append(")");
		return sb.toString();
	}

	
	@Override
	public String parseJS() {
		// The separator is skipped after the last child, so two children give 'OR(x,y)'.
		StringBuffer sb = new StringBuffer("OR(");
		for (int i = 0; i < formulas.size(); i++) {
			BaseValidateFormula subFormula = formulas.get(i);
			sb.append(subFormula.parseJS());
			sb.append(i == (formulas.size()-1) ? "" : ",");
		}
		sb.append(")");
		return sb.toString();
	}
	
	@Override
	public String parseDB2() {
		return null;
	}

	 
	public int getType() {
		return FORMULA_OR_TYPE;
	}

}
