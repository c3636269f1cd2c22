/*
 * Gson deserializer that turns a JSON object of named lock arrays into a map from each key to its
 * LockEntity list. Each entry, [row, col] or [row, col, endRow, endCol], becomes cell metadata
 * looked up in the ReportEntry's DataMeta. The resulting map is also stored on the ReportEntry, so
 * its DataMeta must already be set before Gson runs this. Each key gets its own list, even when
 * its array is empty.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class LockEntityDeserializer extends Deserializer implements JsonDeserializer<Map<String,List<LockEntity>>> {
	    ReportEntry reportEntry;
	   	public LockEntityDeserializer(ReportEntry reportEntry){
	   		this.reportEntry=reportEntry;
	   	}
	@Override
	public Map<String, List<LockEntity>> deserialize(JsonElement jsonelement, 
			Type type,JsonDeserializationContext context) throws JsonParseException {	 
		// LinkedHashMap keeps the keys in the order they appear in the JSON object.
		Map<String,List<LockEntity>> map = new LinkedHashMap<String,List<LockEntity>>();
		Set<Entry<String, JsonElement>> entrys= jsonelement.getAsJsonObject().entrySet();
		for(Entry<String, JsonElement> entry: entrys){
			List<LockEntity> list = new ArrayList<LockEntity>();
			map.put(entry.getKey(), list);
			JsonArray arrays = entry.getValue().getAsJsonArray();			
			for(int i=0;i< arrays.size();i++){
				LockEntity le = new LockEntity();
				JsonArray ja = arrays.get(i).getAsJsonArray();				
				
				int fr =ja.get(0).getAsInt();
				int fc =ja.get(1).getAsInt();
				CellDataMetaable fromdm = reportEntry.getDataMeta().getRowColumn(fr, fc);
				le.setCoordsFrom(fromdm);
				// Any other length leaves coordsTo null, so a three-element array behaves like
				// [row, col].
				if(ja.size()==4){
					int er =ja.get(2).getAsInt();
					int ec =ja.get(3).getAsInt();
					CellDataMetaable enddm = reportEntry.getDataMeta().getRowColumn(er, ec);
					le.setCoordsTo(enddm);
				}
				list.add(le);
			}
		}
		reportEntry.setLocks(map);
		return map;
	}

}
