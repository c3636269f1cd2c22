/*
 * Gson adapter that picks the concrete rule class from the JSON object's 'operate' string, then
 * has the context deserialize the same element into that class. Child rule fields are declared as
 * the base type, so the context routes them back through this adapter. A nested tree is therefore
 * resolved one node at a time, top down.
 */
package com.renmefen.report.web.validate.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renmefen.report.web.report.model.json.Deserializer;

import java.lang.reflect.Type;

public class ValidateFormulaDeserializer extends Deserializer implements JsonDeserializer<BaseValidateFormula> {

	/**
	 * The element must be a JSON object with an 'operate' member: getAsJsonObject throws for other
	 * elements, and a missing member yields null, so getAsString throws a NullPointerException.
	 */
	@Override
	public BaseValidateFormula deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

		// 根据operate字段选择具体的校验公式类型
		String operate = jsonElement.getAsJsonObject().get("operate").getAsString();
		// Matching is exact and case sensitive; the checks are separate ifs, but each name is
		// distinct, so at most one sets formulaType.
		Type formulaType = null;
		if ("AND".equals(operate)) {
			// The concrete type, not the base type, goes to the context, so that call does not
			// re-enter this adapter for the same element.
			formulaType = new TypeToken<ValidateFormulaAND>() {
			}.getType();
		}
		if ("OR".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaOR>() {
			}.getType();
		}
		if ("NOT".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaNOT>() {
			}.getType();
		}
		if ("LEN".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaLEN>() {
			}.getType();
		}
		
		if ("IN".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaIN>() {
			}.getType();
		}
		
		if ("BETWEEN".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaBETWEEN>() {
			}.getType();
		}
		if ("NOTBETWEEN".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaNOTBETWEEN>() {
			}.getType();
		}
		if ("REGEXP".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaREGEXP>() {
			}.getType();
		}
		if ("ISNULL".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaISNULL>() {
			}.getType();
		}
		if ("ISNOTNULL".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaISNOTNULL>() {
			}.getType();
		}
		if ("ISNUMBER".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaISNUMBER>() {
			}.getType();
		}
		if ("EXPRESSION".equals(operate)) {
			formulaType = new TypeToken<ValidateFormulaEXPRESSION>() {
			}.getType();
		}
		// Deserializing into the concrete class fills its @Expose fields, and any field typed as
		// BaseValidateFormula re-enters deserialize.
		return context.deserialize(jsonElement, formulaType);
	}

}
