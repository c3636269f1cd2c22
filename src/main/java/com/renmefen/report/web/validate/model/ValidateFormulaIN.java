/*
 * Membership check on a target field against a list of allowed strings, rendered as an Oracle
 * in-list or as a call for the JS validator. Each renderer quotes every value in the way its
 * target language needs. parseDB2 returns null.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ValidateFormulaIN extends BaseValidateFormula {

	@Expose
	private String operate = "IN";

	/** 允许的取值 */
	@Expose
	private List<String> values;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public String parseOracle() {
		List<String> quoted = new ArrayList<>();
		for (String value : values) {
			// Each value becomes an SQL string literal with inner single quotes doubled, so it's
			// becomes 'it''s'.
			quoted.add("'" + value.replace("'", "''") + "'");
		}
		// Values a and b give (field in ('a','b')), with the values kept in list order.
		return "(" + targetField + " in (" + String.join(",", quoted) + "))";
	}

	@Override
	public String parseJS() {
		List<String> quoted = new ArrayList<>();
		for (String value : values) {
			// Backslashes are doubled first and quotes escaped second, so it's becomes 'it\'s'.
			// Doing the steps in the other order would also double the backslash added for the
			// quote.
			quoted.add("'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'");
		}
		// For the same values this gives IN(field,'a','b').
		return "IN(" + targetField + "," + String.join(",", quoted) + ")";
	}

	@Override
	public String parseDB2() {
		return null;
	}

	public int getType() {
		return FORMULA_IN_TYPE;
	}
}
