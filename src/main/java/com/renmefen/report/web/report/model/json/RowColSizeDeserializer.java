/*
 * Turns a two-element JSON array into a RowColSize, reading the first inner array as row heights
 * and the second as column widths, then stores the result on the shared ReportEntry before
 * returning it.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RowColSizeDeserializer extends Deserializer implements JsonDeserializer<RowColSize> {

	ReportEntry reportEntry;

	public RowColSizeDeserializer(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}

	@SuppressWarnings("unchecked")
	@Override
	public RowColSize deserialize(JsonElement jsonelement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		RowColSize result = new RowColSize();
		JsonArray sizeArray = jsonelement.getAsJsonArray();
		List<Short> rowHeights = null;
		List<Short> colWidths = null;
		// If the outer array does not hold exactly two elements, both lists stay null, yet that
		// empty RowColSize is still stored on the ReportEntry.
		if (sizeArray != null && sizeArray.size() == 2) {
			JsonArray rowHeightsArray = sizeArray.get(0).getAsJsonArray();
			// The TypeToken passes the full generic type, so numbers such as 18 become Short
			// elements.
			rowHeights = context.deserialize(rowHeightsArray, new TypeToken<List<Short>>() {
			}.getType());
			result.setRowHeight(rowHeights);
			JsonArray colWidthsArray = sizeArray.get(1).getAsJsonArray();
			colWidths = context.deserialize(colWidthsArray, new TypeToken<List<Short>>() {
			}.getType());
			result.setColWidth(colWidths);
		}
		reportEntry.setRowColSize(result);
		return result;
	}

}
