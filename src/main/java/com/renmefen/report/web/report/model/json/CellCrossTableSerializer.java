/*
 * Writes a CellCrossTable as [row, col, leftParent, topParent, extendDirection, order, drill].
 * Gson renders the int arrays as nested JSON arrays, which is the shape CellCrossTableDeserializer
 * reads back.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CellCrossTableSerializer implements JsonSerializer<CellCrossTable> {
	
	@Override
	public JsonElement serialize(CellCrossTable cct, Type typeOfSrc, JsonSerializationContext context) {
		Object[] objs = {
				cct.getRow(),
				cct.getCol(),
				cct.getLeftParent(),
				cct.getTopParent(),
				cct.getExtendDirection(),
				cct.getOrder(),
				cct.getDrill()
		};
		return context.serialize(objs, Object[].class);
	}
	
}
