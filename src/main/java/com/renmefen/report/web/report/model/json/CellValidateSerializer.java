/*
 * Writes a CellValidate as the three-slot array [row, col, rule pairs] that
 * CellValidateDeserializer reads.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CellValidateSerializer implements JsonSerializer<CellValidate>{

	@Override
	public JsonElement serialize(CellValidate cellValidate, Type type, JsonSerializationContext context) {
		Object[] ss= new Object[3];
		ss[0]=cellValidate.getRow();
		ss[1]=cellValidate.getCol();
		ss[2]=cellValidate.getCellValidate();
		// Passing Object[].class lets Gson pick each slot's adapter from its runtime type.
		return context.serialize(ss, Object[].class);
	}
	
}
