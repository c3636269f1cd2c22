/*
 * Custom Gson deserializer that builds BiEntry objects from BI entry JSON by dispatching on its
 * numeric "type" member. A static map holds one strategy per type. Type 1 reads a "table" section
 * through the report parser, while types 2 and 3 read a "graph" section and differ only in the
 * type they record. Every strategy also reads the "query" array into ReportQuery objects and
 * stores it on the result. BiEntryBuilder registers this class for BiEntry, so Gson calls
 * deserialize for the top-level object.
 */
package com.renmefen.report.web.bi.model.json;

import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.json.ReportQuery;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renmefen.report.web.report.model.json.Deserializer;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiEntryDeserializer extends Deserializer implements JsonDeserializer<Entry>{
	private static final String JSON_NAME_BIENTRY_TYPE =  "type";
	private static final String JSON_NAME_BIENTRY_GRAPH = "graph";
	private static final String JSON_NAME_BIENTRY_TABLE = "table";
	private static final String JSON_NAME_BIENTRY_QUERY = "query";
	/**
	 * Filled once in the static block and only read afterwards; supporting a new type code means
	 * adding an entry here.
	 */
	private static Map<Byte,BiEntryDeserialize> ENTRY_MAP = new HashMap<>();
	static {
		ENTRY_MAP.put((byte)1, new BiEntryDeserialize(){
			@Override
			public BiEntry deserialize(JsonElement jsonElement, JsonDeserializationContext context) {
				final List<ReportQuery> query = deserializeQuery(jsonElement,context);
				final Entry e = deserializeTable(jsonElement,context);
				// The table entry is wrapped so that queryables set on the BiEntry are forwarded
				// to the inner table entry. The overrides fix the query list and the type 1.
				BiEntry entry = new BiEntry(){

					@Override
					public void setQueryables(Map<String, Queryable> queryables) {
						e.setQueryables(queryables);
					}

					@Override
					public List<ReportQuery> getQuery() {
						return query;
					}

					@Override
					public byte getType() {
						return (byte)1;
					}
					
				};
				entry.setEntry(e);
				// The same query list is stored on both the inner table entry and the wrapper.
				e.setQuery(query);
				entry.setQuery(query);
				entry.setType((byte)1);
				return entry;
			}
		});
		
		ENTRY_MAP.put((byte)3, new BiEntryDeserialize(){
			@Override
			public BiEntry deserialize(JsonElement jsonElement, JsonDeserializationContext context) {
				List<ReportQuery> query = deserializeQuery(jsonElement,context);
				JsonObject jsonEntry = jsonElement.getAsJsonObject();		
				BiEntry entry = deserializeGraph(jsonEntry,context);
				entry.setQuery(query);
				entry.setType((byte)3);
				return entry;
			}
		});
		
		ENTRY_MAP.put((byte)2, new BiEntryDeserialize(){
			@Override
			public BiEntry deserialize(JsonElement jsonElement, JsonDeserializationContext context) {
				List<ReportQuery> query = deserializeQuery(jsonElement,context);
				JsonObject jsonEntry = jsonElement.getAsJsonObject();		
				BiEntry entry = deserializeGraph(jsonEntry,context);
				entry.setQuery(query);
				entry.setType((byte)2);
				return entry;
			}

		});
		
	}
	@Override
	public BiEntry deserialize(JsonElement jsonElement, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// A missing "type" member makes get return null, so this fails with a NullPointerException
		// before any dispatch.
		byte type = jsonElement.getAsJsonObject().get(JSON_NAME_BIENTRY_TYPE).getAsByte();
		if(ENTRY_MAP.containsKey(type)){
			return ENTRY_MAP.get(type).deserialize(jsonElement, context);
		}else{
			// Any type other than 1, 2 or 3 is rejected with an unchecked exception that names the
			// value.
			throw new RuntimeException("BIEntry deserialize type:["+type+"]不支持");
		}
	}
	
	private static List<ReportQuery> deserializeQuery(JsonElement jsonElement,JsonDeserializationContext context){
		JsonElement element = jsonElement.getAsJsonObject().get(JSON_NAME_BIENTRY_QUERY);
		Type type = new TypeToken<List<ReportQuery>>(){}.getType(); 
		List<ReportQuery> query = context.deserialize(element, type); 
		
		return query;
	}
	
	private static Entry deserializeTable(JsonElement jsonElement,JsonDeserializationContext context){
		JsonElement element = jsonElement.getAsJsonObject().get(JSON_NAME_BIENTRY_TABLE);
			// The table section is turned back into JSON text and parsed by ReportEntryBuilder, so
			// it follows that parser's settings instead of this Gson context.
			String js = element.toString();
			return ReportEntryBuilder.deserializer(js);
	}
	
	private static BiEntry deserializeGraph(JsonObject jsonEntry,JsonDeserializationContext context){
		BiEntry entry = new BiEntry();
		JsonElement jsongraph = jsonEntry.get(JSON_NAME_BIENTRY_GRAPH);
		Type type = new TypeToken<Graph>(){}.getType();
		Graph g = context.deserialize(jsongraph, type);
		entry.setEntry(g);
		
		// Graph's fields are interface-typed and named rows, cols and sorts, while the JSON uses
		// row, col and sort. These lists are therefore read explicitly as concrete GroupField and
		// SortField lists and set on the graph.
		JsonElement jsonrow = jsongraph.getAsJsonObject().get("row");
		type = new TypeToken<List<GroupField>>(){}.getType();
		List<GroupField> gfsrow = context.deserialize(jsonrow, type);
		g.setRows(gfsrow);
		
		JsonElement jsoncol = jsongraph.getAsJsonObject().get("col");
		type = new TypeToken<List<GroupField>>(){}.getType();
		List<GroupField> gfscol = context.deserialize(jsoncol, type);
		g.setCols(gfscol);
		
		JsonElement jsonsort = jsongraph.getAsJsonObject().get("sort");
		type = new TypeToken<List<SortField>>(){}.getType();
		List<SortField> gfssort = context.deserialize(jsonsort, type);
		g.setSort(gfssort);
		
		
		return entry;
	}
	
	/**
	 * One strategy per type code; each receives the whole entry object, not just one section.
	 */
	private interface BiEntryDeserialize{
		BiEntry deserialize(JsonElement jsonElement,JsonDeserializationContext context);
	}
}
