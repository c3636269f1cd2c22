/*
 * Static helpers that read one entry of a Gson JsonArray and return a caller-supplied default when
 * that entry is JSON null.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonArray;

public class Deserializer {
	static int getJsonArrayIntValue(JsonArray ja, int i, int def){
		if(ja.get(i).isJsonNull())return def;
		return ja.get(i).getAsInt();
	}
	static String getJsonArrayStringValue(JsonArray ja, int i, String def){
		// This variant also falls back when the index is past the array end or the string is
		// empty.
		return ((ja.size()>i && !ja.get(i).isJsonNull() && ja.get(i).getAsString().length()!=0) ? ja.get(i).getAsString() : def);
	}
}
