/*
 * Writes a RowColSize as a JSON array of two arrays, row heights then column widths, which is the
 * layout the deserializer reads back.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RowColSizeSerializer implements JsonSerializer<RowColSize> {

	@Override
	public JsonElement serialize(RowColSize rowColSize, Type type, JsonSerializationContext context) {
		// The order of the two adds fixes the positions that the deserializer relies on.
		List<List<Short>> size = new ArrayList<List<Short>>();
		size.add(rowColSize.getRowHeight());
		size.add(rowColSize.getColWidth());
		// The TypeToken keeps the nested generic type for the context.
		return context.serialize(size, new TypeToken<List<List<Short>>>() {
		}.getType());
	}

}
