/*
 * Base for validation rules read from JSON. Each rule carries a target field path, an alarm level
 * and an error message, and each subclass renders the rule as Oracle SQL text or as a JS-style
 * function call. getSQL asks the subclass for its Oracle text and then swaps the raw target path
 * for the placeholder built by getFormula. Composite rules call getSQL on their children, so child
 * paths in their output appear as placeholders.
 */
package com.renmefen.report.web.validate.model;

import com.ec.report.core.engine.validate.Ruleable;
import com.google.gson.annotations.Expose;

public abstract class BaseValidateFormula implements Ruleable {

	/**
	 * Numeric type codes returned by the subclasses' getType methods.
	 */
	public static int FORMULA_AND_TYPE = 1;
	public static int FORMULA_OR_TYPE = 2;
	public static int FORMULA_NOT_TYPE = 3;
	public static int FORMULA_BETWEEN_TYPE = 4;
	public static int FORMULA_NOTBETWEEN_TYPE = 5;
	public static int FORMULA_EXPRESSION_TYPE = 6;
	public static int FORMULA_IN_TYPE = 7;
	public static int FORMULA_ISNOTNULL_TYPE = 8;
	public static int FORMULA_ISNULL_TYPE = 9;
	public static int FORMULA_ISNUMBER_TYPE = 10;
	public static int FORMULA_LEN_TYPE = 11;
	public static int FORMULA_REGEXP_TYPE = 12;
	public static int FORMULA_NOT_BETWEEN_TYPE = 13;


	/**
	 * Dotted path of the field a rule checks; leaf rules splice it into their output as is, and
	 * getSQL later replaces it.
	 */
	@Expose
	protected String targetField;

	@Expose
	protected int alarmLevel = 1;

	@Expose
	protected String errorMsg;

	@Expose
	protected String persistFormula;

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}

	public int getAlarmLevel() {
		return alarmLevel;
	}


	public String getPersistFormula() {
		return persistFormula;
	}

	public void setPersistFormula(String persistFormula) {
		this.persistFormula = persistFormula;
	}

	public void setAlarmLevel(int alarmLevel) {
		this.alarmLevel = alarmLevel;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Throws a NullPointerException when targetField is null; a path with no dot is used whole,
	 * because lastIndexOf returns -1 and the substring starts at 0.
	 */
	@Override
	public String getFormula() {
		// 取targetField最后一段，转为${...}形式的占位符
		String formula = targetField.substring(targetField.lastIndexOf(".")+1);
		// A segment already in braces only gets a '$' prefix: 'A03.item.{3}' gives '{3}', then
		// '${3}', while 'A03.amount' gives '${amount}'.
		formula = formula.indexOf("}") == -1  ? "${"+formula+"}" : "$"+formula;
		return formula;
	}


	/**
	 * 将报表填报模型解析为SQL语句
	 */
	 
	public String getSQL(int dbType) {
		String result = "";
		
		// Only dbType 1 produces Oracle text; any other code leaves result empty.
		if (dbType == 1) {
			result = parseOracle();
		}
		// Every literal occurrence of targetField is replaced; a null targetField skips the
		// replacement, as for AND, OR and NOT nodes built without one.
		return targetField == null ? result : result.replace(targetField,getFormula());

	}
	
	/**
	 * 获取ORACLE的解析语句
	 */
	public abstract String parseOracle();
	

	/**
	 * 获取JS表达式
	 */
	public abstract String parseJS();
	
	/**
	 * 获取DB2的解析语句
	 */
	public abstract String parseDB2();
}
