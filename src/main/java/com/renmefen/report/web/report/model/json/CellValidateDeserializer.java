/*
 * Turns a JSON array of cell validation entries into CellValidate objects and attaches each
 * entry's rule list to the matching Cell of the report's DataMeta. Each entry is positional: index
 * 0 is the row, 1 the column, 2 an array of two-string pairs. The report entry must already hold
 * its DataMeta, since both the range check and the cell lookup read it. The finished list is
 * stored on the report entry as well as returned.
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

public class CellValidateDeserializer extends Deserializer implements JsonDeserializer<List<CellValidate>> {
	ReportEntry reportEntry;
	public CellValidateDeserializer(ReportEntry reportEntry){
		this.reportEntry=reportEntry;
	}
	@Override
	public List<CellValidate> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		List<CellValidate> list = new ArrayList<CellValidate>();
		JsonArray array = jsonElement.getAsJsonArray();
		for (int c = 0; c < array.size(); c++) {
			JsonArray ca = array.get(c).getAsJsonArray();
			CellValidate validate = new CellValidate();
			// The list is attached before it is filled, so the pairs added below reach the
			// CellValidate and, through getCellValidate, the Cell as well.
			List<String[]> validates = new ArrayList<String[]>();
			validate.setCellValidate(validates);
			JsonElement validateEle = ca.get(2);
			if (validateEle != null) {
				JsonArray validateArray = validateEle.getAsJsonArray();
				for (int v = 0; validateArray.size() > 0 && v < validateArray.size(); v++) {
					// Only the first two elements of each pair are read, so ["a","b","c"] becomes
					// {"a","b"}.
					validates.add(new String[] { validateArray.get(v).getAsJsonArray().get(0).getAsString(),
							validateArray.get(v).getAsJsonArray().get(1).getAsString() });
				}
			}
			int row = this.getJsonArrayIntValue(ca, 0, -1);
			int column = this.getJsonArrayIntValue(ca, 1, -1);
			checkCellIndex(row, column);
			validate.setRow(row);
			validate.setCol(column);
			list.add(validate);
			
			/* 设置cell的validate */
			Cell cdm = (Cell) reportEntry.getDataMeta().getRowColumn(row,column);
			cdm.setCellValidate(validate.getCellValidate());
		}
		reportEntry.setValidate(list);
		return list;
	}

	/**
	 * Accepts 0 <= row < row count and 0 <= column < widest row, per getMaxRange; with rows of
	 * widths 2, 5 and 4 the range is [3,5], so (0,4) passes and getRowColumn then pads row 0 out
	 * to index 4.
	 */
	private void checkCellIndex(int row, int column) {
		int[] range = reportEntry.getDataMeta().getMaxRange();
		if (row < 0 || column < 0 || row >= range[0] || column >= range[1]) {
			throw new JsonParseException("cell index out of range: " + row + "," + column);
		}
	}

}
