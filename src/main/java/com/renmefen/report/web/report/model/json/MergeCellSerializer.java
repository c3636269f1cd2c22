/*
 * Writes a MergeCell as a JSON object with keys row, col, rowspan and colspan, the shape
 * MergeCellDeserializer reads.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class MergeCellSerializer implements JsonSerializer<MergeCell>{

	@Override
	public JsonElement serialize(MergeCell mergeCell, Type type, JsonSerializationContext context) {
		// LinkedHashMap keeps insertion order, so the output always lists row, col, rowspan,
		// colspan.
		Map<String, Integer> mc=new LinkedHashMap<String, Integer>();
		mc.put("row", mergeCell.getRow());
		mc.put("col", mergeCell.getCol());
		mc.put("rowspan", mergeCell.getRowspan());
		mc.put("colspan", mergeCell.getColspan());
		return context.serialize(mc, Map.class);
	}

}
