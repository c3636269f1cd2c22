/*
 * Checks that ValidateFormulaBuilder turns one quoted-JSON rule into two exact strings. parseJS
 * gives a formula for the report page, and getSQL gives a database condition.
 */
package com.renmefen.report.web.validate.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules as the report page gets them (the cell's formula made CELLDATA(), as ReportDataService does) and as SQL. */
public class ValidateFormulaTest {

	private static String js(String rule) {
		// The A.{1} placeholder is swapped for CELLDATA() before parsing, so page formulas name
		// the cell that way.
		return ValidateFormulaBuilder.deserializer(rule.replace("A.{1}", "CELLDATA()")).parseJS();
	}

	@Test
	public void rulesForThePageAndForTheDatabase() {
		assertEquals("AND(ISNOTNULL(CELLDATA()),BETWEEN(CELLDATA(),10,60))", js("{'operate':'AND','targetField':'A.{1}',"
				+ "'formulas':[{'operate':'ISNOTNULL','targetField':'A.{1}'},{'operate':'BETWEEN','targetField':'A.{1}','min':10,'max':60}]}"));
		// On the page, NOTBETWEEN becomes NOT wrapped around BETWEEN.
		assertEquals("NOT(BETWEEN(CELLDATA(),1,9))", js("{'operate':'NOTBETWEEN','targetField':'A.{1}','min':1,'max':9}"));
		String in = "{'operate':'IN','targetField':'A.{1}','values':['L01','it\\'s']}";
		assertEquals("IN(CELLDATA(),'L01','it\\'s')", js(in));
		// The rule is parsed unchanged here. The page keeps the backslash escape, while SQL
		// doubles the quote, giving 'it''s'.
		assertEquals("(${1} in ('L01','it''s'))", ValidateFormulaBuilder.deserializer(in).getSQL(1));
		// In SQL, NOTBETWEEN becomes an or of below-min and above-max, so 1 and 9 themselves pass.
		assertEquals("(${1} < 1 or ${1}>9)",
				ValidateFormulaBuilder.deserializer("{'operate':'NOTBETWEEN','targetField':'A.{1}','min':1,'max':9}").getSQL(1));
		assertEquals("(length(${1}) <= 5)", ValidateFormulaBuilder.deserializer("{'operate':'LEN','targetField':'A.{1}','max':5}").getSQL(1));
		// LEN with only max gives one bound, while min plus max joins both with and.
		assertEquals("(length(${1}) >= 3 and length(${1}) <= 15)",
				ValidateFormulaBuilder.deserializer("{'operate':'LEN','targetField':'A.{1}','min':3,'max':15}").getSQL(1));
		// a rule on two cells carries its cells in its parts only
		assertEquals("((${1} is not null ) and (${2} is not null ))", ValidateFormulaBuilder.deserializer("{'operate':'AND','formulas':"
				+ "[{'operate':'ISNOTNULL','targetField':'A.{1}'},{'operate':'ISNOTNULL','targetField':'A.{2}'}]}").getSQL(1));
	}
}
