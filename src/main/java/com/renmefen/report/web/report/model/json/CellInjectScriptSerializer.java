/*
 * Writes a CellInjectScript as [row, col, eventType, content], the four-slot order that
 * CellInjectScriptDeserializer reads.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CellInjectScriptSerializer implements JsonSerializer<CellInjectScript> {
	
	@Override
	public JsonElement serialize(CellInjectScript sc, Type typeOfSrc, JsonSerializationContext context) {
		Object[] objs = {
				sc.getRow(),
				sc.getCol(),
				sc.getScriptEventType(),
				sc.getScriptContent()
		};
		return context.serialize(objs, Object[].class);
	}
	
}
