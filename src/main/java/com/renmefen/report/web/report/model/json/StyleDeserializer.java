/*
 * Turns a JSON object that maps class names to CSS text into an ordered map of Style objects, one
 * per entry, and stores that map on the ReportEntry given at construction as well as returning it.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.core.util.StringUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 报表的样式反序列化处理类
 */
public class StyleDeserializer implements JsonDeserializer<Map<String,Style>>{
	
	ReportEntry reportEntry;
	
	public StyleDeserializer(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}

	/**
	 * 反序列化实现，将json实体转换成报表样式实体
	 */
	@Override
	public Map<String,Style> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		Map<String,Style> stylemap =new LinkedHashMap<String,Style>();
		Set<Map.Entry<String,JsonElement>> entrySet = json.getAsJsonObject().entrySet();
		Iterator<Map.Entry<String,JsonElement>> style  = entrySet.iterator();
		while(style.hasNext()) {
			Map.Entry<String,JsonElement> entry = style.next();
			// Underscores are removed from the key, so "c_2_3" is stored as "c23".
			String name = entry.getKey().replace("_", "");			
			// Each value must be a JSON string; "color:red;font-weight:bold !important" yields
			// color=red and font-weight=bold, with "!important" stripped.
			String stylestring = entry.getValue().getAsString();
			Style sty = new Style();
			sty.setStyleMapKey(name);
			// Each declaration must hold a colon; empty pieces, as after a trailing semicolon, are
			// dropped by split.
			String[] styles = StringUtil.split(stylestring,';');
			for (String s:styles){
				String[] props = StringUtil.split(s, ':');
				sty.put(props[0].trim(),props[1].replace("!important", "").trim());
			}
			stylemap.put(name, sty);
		}
		// Side effect: the report's style map is replaced by this one.
		reportEntry.setStyleMap(stylemap);
		return stylemap;
	}

}
