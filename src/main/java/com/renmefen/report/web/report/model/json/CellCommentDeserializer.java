/*
 * Turns a JSON array of comment arrays into CellComment objects. Along the way it copies each
 * description and diameter onto the matching Cell in the report grid, then gives the whole list to
 * the ReportEntry. The grid in reportEntry must already be filled before this runs, since every
 * entry looks up its cell there.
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

public class CellCommentDeserializer extends Deserializer implements JsonDeserializer<List<CellComment>> {
	
	ReportEntry reportEntry;
	public CellCommentDeserializer(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}
	
	@Override
	public List<CellComment> deserialize(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		// 单元格导入解析
		List<CellComment> list = new ArrayList<CellComment>();
		// 批注
		JsonArray array = element.getAsJsonArray();
		for(int i=0; i<array.size(); i++) {
			JsonArray ca = array.get(i).getAsJsonArray();
			
			CellComment comm = new CellComment();
			
			// Passes -1 for the positions and "" for the texts as fallbacks to the inherited
			// Deserializer helpers.
			int row = getJsonArrayIntValue(ca, CellComment.FIELD_INDEX_ROW, -1);
			int column = getJsonArrayIntValue(ca, CellComment.FIELD_INDEX_COLUMN, -1);
			comm.setCellDescription(getJsonArrayStringValue(ca, CellComment.FIELD_INDEX_CELLDESCRIPTION, ""));
			comm.setCellDiameter(getJsonArrayStringValue(ca, CellComment.FIELD_INDEX_CELLDIAMETER, ""));
			
			comm.setRow(row);
			comm.setCol(column);
			list.add(comm);
			
			// The cast expects getRowColumn to return a Cell at that row and column.
			Cell cdm = (Cell) reportEntry.getDataMeta().getRowColumn(row, column);
			cdm.setCellDescription(comm.getCellDescription());
			cdm.setCellDiameter(comm.getCellDiameter());
			
		}
		
		// The list goes to the report entry as well as back to Gson.
		reportEntry.setComment(list);
		return list;
	}

}
