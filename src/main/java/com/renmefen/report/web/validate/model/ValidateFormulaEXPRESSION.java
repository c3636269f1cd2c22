/*
 * Rule that passes a raw expression through unchanged, wrapped in parentheses, for both SQL and JS
 * output.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaEXPRESSION extends BaseValidateFormula {
	

	@Expose
	private String operate = "EXPRESSION";
	
	/**
	 * Copied verbatim into both outputs.
	 */
	@Expose
	private String expression;
	
	
	
	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String parseOracle() {
		// 'a > 0' becomes '( a > 0)'; getSQL then replaces any occurrence of targetField inside it
		// with the placeholder.
		return "( "+expression+")";
	}

	@Override
	public String parseJS() {
		return "( "+expression+")";
	}

	@Override
	public String parseDB2() {
		return null;
	}



	 
	public int getType() {
		return FORMULA_EXPRESSION_TYPE;
	}


}
