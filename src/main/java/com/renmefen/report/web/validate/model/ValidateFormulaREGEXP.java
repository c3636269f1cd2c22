/*
 * Leaf rule matching the target field against a regular expression, through Oracle regexp_like or
 * a REGEXP call.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

public class ValidateFormulaREGEXP extends BaseValidateFormula {

	@Expose
	private String operate = "REGEXP";
	
	@Expose
	private String regexp;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	@Override
	public String parseOracle() {
		// Pattern '^[0-9]{3}$' on 'A03.x' gives '( regexp_like(A03.x, '^[0-9]{3}$') )'; a null
		// regexp appends the text 'null'.
		StringBuffer sb = new StringBuffer("(");
		sb.append(" regexp_like(");
		sb.append(targetField);
		sb.append(", '");
		// 单引号转义，避免破坏SQL字符串字面量
		sb.append(regexp == null ? null : regexp.replace("'", "''"));
		sb.append("') )");
		return sb.toString();
	}

	@Override
	public String parseJS() {
		// The pattern goes in raw and unquoted: 'REGEXP(A03.x,^[0-9]{3}$)'.
		StringBuffer sb = new StringBuffer("REGEXP(");
		sb.append(targetField);
		sb.append(",");
		sb.append(regexp);
		sb.append(")");
		return sb.toString();
	}
	
	@Override
	public String parseDB2() {
		return null;
	}
	
	public int getType() {
		return FORMULA_EXPRESSION_TYPE;
	}
}
