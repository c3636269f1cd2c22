/*
 * Turns a JSON rule description into a tree of validation rule objects with Gson. A custom
 * deserializer is registered for the abstract base type, so every node, including list elements
 * and nested rules, is mapped to a concrete class by its 'operate' value. main deserializes a
 * sample AND rule and prints its Oracle and JS forms.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表核校规则构造器
 */
public class ValidateFormulaBuilder {
	
	private static Logger logger = LoggerFactory.getLogger(ValidateFormulaBuilder.class);

	/**
	 * Overload that wraps the text in a StringReader.
	 */
	public static BaseValidateFormula deserializer(String reportTxt) {
		return deserializer(new StringReader(reportTxt));
	}

	public static BaseValidateFormula deserializer(Reader reader) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Lenient parsing lets the single-quoted keys and strings used in main be read.
		gsonBuilder.setLenient();
		gsonBuilder.enableComplexMapKeySerialization();// 支持Map的key为复杂对象的形式
		gsonBuilder.serializeNulls();
		gsonBuilder.setPrettyPrinting();// 格式化输出
		// Only @Expose fields are filled, so a new rule field needs the annotation to be read from
		// JSON.
		gsonBuilder.excludeFieldsWithoutExposeAnnotation(); // 过滤掉没有加@Expose注解的字段
		gsonBuilder.disableHtmlEscaping();
		gsonBuilder.create();
		// The adapter is keyed on BaseValidateFormula, so it covers the top level and every field
		// declared with that type, such as child lists and NOT's target.
		gsonBuilder.registerTypeAdapter(BaseValidateFormula.class, new ValidateFormulaDeserializer());
		Gson gson = gsonBuilder.create();
		return gson.fromJson(reader, BaseValidateFormula.class);
	}
	
	public static void main(String[] args) throws UnsupportedEncodingException, FileNotFoundException {
		String json = "{ \t'operate':'AND',"
				+ "\t'formulas':["
				+ "\t\t{"
				+ "\t\t\t'operate':'LEN',"
				+ "\t\t\t'targetField':'A03.item.{3}',"
				+ "\t\t\t'min':3,"
				+ "\t\t\t'max':15"
				+ "\t\t},"
				+ "\t\t{"
				+ "\t\t\t'operate':'ISNOTNULL',"
				+ "\t\t\t'targetField':'A03.item.{3}'"
				+ "\t\t}"
				+ "\t],"
				+ "\t'alarmLevel':3,"
				+ "\t'errorMsg':'A03.item.{3}字段非空 且 长度在3到15 校验失败'"
				+ "}";
		
		System.out.println(json);
		BaseValidateFormula entity = deserializer(json);
		System.out.println("JSON:\t" + json);
		// Oracle output uses each child's getSQL(1), so the ISNOTNULL child becomes '(${3} is not
		// null )'.
		System.out.println("ORACLE:\t" + entity.parseOracle());
		// JS output keeps raw paths because parseJS never calls getSQL: the ISNOTNULL child gives
		// 'ISNOTNULL(A03.item.{3})'.
		System.out.println("JS:\t" + entity.parseJS());
	}
}
