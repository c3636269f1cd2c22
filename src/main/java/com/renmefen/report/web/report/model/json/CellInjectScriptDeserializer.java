/*
 * Parses a JSON array of [row, col, eventType, content] arrays into CellInjectScript records. It
 * copies the event type and script text onto the Cell at that position in the report grid, then
 * gives the list to the report entry. The grid in reportEntry must already be loaded, because each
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

public class CellInjectScriptDeserializer extends Deserializer implements JsonDeserializer<List<CellInjectScript>>  {
	
	ReportEntry reportEntry;
	public CellInjectScriptDeserializer(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}
	
	@Override
	public List<CellInjectScript> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonArray array = element.getAsJsonArray();
		List<CellInjectScript> list = new ArrayList<CellInjectScript>();
		for(int i=0; i<array.size(); i++) {
			CellInjectScript cs = new CellInjectScript();
			JsonArray ar = array.get(i).getAsJsonArray();
			int r = ar.get(0).getAsInt();
			int c = ar.get(1).getAsInt();
			cs.setRow(r);
			cs.setCol(c);
			// Slots 2 and 3 are read with getAsString, so a JSON number there is accepted in its
			// text form.
			cs.setScriptEventType(ar.get(2).getAsString());
			cs.setScriptContent(ar.get(3).getAsString());
			
			// The cast expects getRowColumn to return a Cell at (r, c).
			Cell cdm = (Cell) reportEntry.getDataMeta().getRowColumn(r,c);
			cdm.setScriptEventType(cs.getScriptEventType());
			cdm.setScriptContent(cs.getScriptContent());
			
			list.add(cs);
		}
		reportEntry.setScript(list);
		
		return list;
	}

}
