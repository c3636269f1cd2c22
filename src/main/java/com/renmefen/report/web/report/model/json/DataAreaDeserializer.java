/*
 * Binds a JSON array of data-area objects into DataGroupArea beans and stores the list on the
 * report entry through setDataArea, while the method itself returns null. Before binding, each
 * object is rewritten in place so its ispage text becomes the byte code DataGroupArea holds.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataAreaDeserializer extends Deserializer implements JsonDeserializer<DataAreaable> {
	ReportEntry reportEntry;
	public DataAreaDeserializer(ReportEntry reportEntry){
		this.reportEntry=reportEntry;
	}

	@Override
	public DataAreaable deserialize(JsonElement dataAreaables, Type arg1, JsonDeserializationContext context)
			throws JsonParseException {
		List<DataAreaable> list = new ArrayList<DataAreaable>();
		JsonArray areas=dataAreaables.getAsJsonArray();
		for(int i=0;i<areas.size();i++){
			// Each area object must carry ispage and areatype; getAsString also gives "true" for a
			// JSON boolean, so both forms map to 1.
			String isPage =areas.get(i).getAsJsonObject().get("ispage").getAsString();
			if("true".equals(isPage)){
				areas.get(i).getAsJsonObject().remove("ispage");
				areas.get(i).getAsJsonObject().addProperty("ispage", (byte)1);
			}else if("false".equals(isPage)){
				areas.get(i).getAsJsonObject().remove("ispage");
				areas.get(i).getAsJsonObject().addProperty("ispage", (byte)2);
			}
			String t = areas.get(i).getAsJsonObject().get("areatype").getAsString();
			// areatype 1, 2 or 3, as number or string, binds to DataGroupArea; 0 throws; any other
			// value adds nothing.
			if(t.equals("1") || t.equals("2") || t.equals("3")){
				DataGroupArea dgp = context.deserialize(areas.get(i), DataGroupArea.class);
				list.add(dgp);
			}
			if(t.equals("0")){
				throw new RuntimeException("暂不支持！");
			}
		}
		reportEntry.setDataArea(list);
		return null;
	}

}
