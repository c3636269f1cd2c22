/*
 * Parses a JSON array of seven-slot arrays into CellCrossTable records. It copies each record's
 * settings onto the Cell at its row and column in the report grid, then gives the whole list to
 * the report entry. The grid in reportEntry must already be loaded, because every record looks up
 * its cell there.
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

public class CellCrossTableDeserializer extends Deserializer implements JsonDeserializer<List<CellCrossTable>>  {
	
	ReportEntry reportEntry;
	public CellCrossTableDeserializer(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}
	
	@Override
	public List<CellCrossTable> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonArray array = element.getAsJsonArray();
		
		List<CellCrossTable> list = new ArrayList<CellCrossTable>();
		
		for(int i=0; i<array.size(); i++) {
			CellCrossTable cct = new CellCrossTable();
			
			JsonArray ar = array.get(i).getAsJsonArray();
			// Each entry has the layout [row, col, [a, b], [a, b], extendDirection, order, drill].
			// For example, [3, 1, [0, 1], [2, 0], 0, 1, 0] sets cell (3, 1) to leftParent {0, 1},
			// topParent {2, 0}, extend down, descending order, drill 0. All seven slots are
			// required, because get and getAsInt fail on a short or non-numeric entry.
			int r = ar.get(0).getAsInt();
			int c = ar.get(1).getAsInt();
			cct.setRow(r);
			cct.setCol(c);
			
			JsonArray leftParentJson = ar.get(2).getAsJsonArray();
			// Only the first two numbers of each parent array are read, so extra numbers are
			// ignored and fewer make get fail.
			cct.setLeftParent(new int[]{leftParentJson.get(0).getAsInt(),leftParentJson.get(1).getAsInt()});
			JsonArray topParentJson = ar.get(3).getAsJsonArray();
			cct.setTopParent(new int[]{topParentJson.get(0).getAsInt(),topParentJson.get(1).getAsInt()});
			cct.setExtendDirection(ar.get(4).getAsInt());
			cct.setOrder(ar.get(5).getAsInt());
			cct.setDrill(ar.get(6).getAsInt());
			list.add(cct);
			
			Cell cell = (Cell) reportEntry.getDataMeta().getRowColumn(r,c);
			// The int arrays are passed by reference, so the Cell and the CellCrossTable share
			// them.
			cell.setLeftParent(cct.getLeftParent());
			cell.setTopParent(cct.getTopParent());
			cell.setExtendDirection(cct.getExtendDirection());
			cell.setOrder(cct.getOrder());
			cell.setDrill(cct.getDrill());
		}
		reportEntry.setCrossTable(list);// 透视表的引用
		
		return list;
	}

}
