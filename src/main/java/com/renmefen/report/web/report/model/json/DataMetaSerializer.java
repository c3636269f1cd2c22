/*
 * Gson serializer that writes a DataMeta as nothing but its grid of cell metadata: a list of rows,
 * each a list of cells.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class DataMetaSerializer implements JsonSerializer<DataMeta> {
	@Override
	public JsonElement serialize(DataMeta dataMeta, Type type,
			JsonSerializationContext context) {
		List<List<CellDataMetaable>> list = dataMeta.getCellDataMetas();		
		// The raw List type lets Gson choose each element's adapter from its runtime class.
		return context.serialize(list, List.class);
	}
}
