/*
 * Writes a Style as one CSS string, in its map's insertion order, appending !important to every
 * property value that lacks it.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 报表样式序列化处理类
 */
public class StyleSerializer implements JsonSerializer<Style>{
	@Override
	public JsonElement serialize(Style style, Type type,JsonSerializationContext context) {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> entry:style.getStyleMap().entrySet()){
			String value =  entry.getValue();
			 // Example: {color=red, width=5px !important} gives "color:red !important;width:5px
			 // !important;".
			 value =value.contains("!important")?value:value+" !important";
			sb.append(entry.getKey()+":"+value+";");
		}
		return context.serialize(sb.toString(),String.class);
	}
}
