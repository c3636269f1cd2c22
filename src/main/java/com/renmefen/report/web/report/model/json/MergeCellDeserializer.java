/*
 * Reads merge regions given as objects with row, col, rowspan and colspan, records each as a
 * MergeCell and writes the spans onto the anchor Cell of the report's DataMeta. The DataMeta must
 * already be on the report entry. The list is stored there through setMergeCells and also
 * returned.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MergeCellDeserializer implements JsonDeserializer<List<MergeCell>>{
	ReportEntry reportEntry;

	public MergeCellDeserializer(ReportEntry reportEntry){
		this.reportEntry=reportEntry;
	}

	@Override
	public java.util.List<MergeCell> deserialize(JsonElement ele, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		JsonArray jsondatamergeCell=ele.getAsJsonArray();
		List<MergeCell> mcs = new ArrayList<MergeCell>();
		for(int r=0;r<jsondatamergeCell.size();r++){
			JsonElement mergjson = jsondatamergeCell.get(r);
			MergeCell mc = new MergeCell();
			int row = mergjson.getAsJsonObject().get("row").getAsInt();
			int col = mergjson.getAsJsonObject().get("col").getAsInt();
			int rowspan = mergjson.getAsJsonObject().get("rowspan").getAsInt();
			int colspan = mergjson.getAsJsonObject().get("colspan").getAsInt();
			// Only row and col are range-checked; row 3 in a three-row grid throws
			// JsonParseException, since valid rows run 0 to 2.
			checkCellIndex(row, col);
			mc.setRow(row);
			mc.setCol(col);
			mc.setRowspan(rowspan);
			mc.setColspan(colspan);
			Cell cell = (Cell)reportEntry.getDataMeta().getRowColumn(row, col);
			cell.setRowspan(rowspan);
			cell.setColspan(colspan);
			
			mcs.add(mc);
		}
		reportEntry.setMergeCells(mcs);
		return mcs;
	}

	private void checkCellIndex(int row, int col) {
		int[] range = reportEntry.getDataMeta().getMaxRange();
		if (row < 0 || col < 0 || row >= range[0] || col >= range[1]) {
			throw new JsonParseException("cell index out of range: " + row + "," + col);
		}
	}

}
