/*
 * Writes a Cell as a fixed nine-slot JSON array: dataType, unit, dataFormat, data, cssClasses,
 * generateFormat, mutiOptionItemKey, dataAreaType and persistFormat. Default or blank values
 * become "" to shorten the output, so an empty slot stands for the default.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.core.util.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CellSerializer implements JsonSerializer<Cell> {

	@Override
	public JsonElement serialize(Cell cell, Type typeOfSrc, JsonSerializationContext context) {

		// For example, a numeric cell with unit "万元", data 12.5 and no other settings gives [2,
		// "万元", "", "12.5", ...], with the rest empty. Data is written through toString, so its
		// Java type is not kept. The position of each slot is the contract with whatever reads the
		// array.
		Object[] ss = { 
				cell.getDataType() == 1 ? "" : cell.getDataType(), 
				"1".equals(cell.getUnit()) ? "" : cell.getUnit(),
				StringUtil.isBlank(cell.getDataFormat()) ? "" : cell.getDataFormat(),
				(cell != null && cell.getData() != null) ? cell.getData().toString() : "",
				StringUtil.isBlank(cell.getCssClasses()) ? "" : cell.getCssClasses(),
				StringUtil.isBlank(cell.getGenerateFormat()) ? "" : cell.getGenerateFormat(),
				StringUtil.isBlank(cell.getMutiOptionItemKey()) ? "" : cell.getMutiOptionItemKey(),
				(StringUtil.isBlank(cell.getDataAreaType()) || "-1".equals(cell.getDataAreaType())) ? "" : cell.getDataAreaType(),
				StringUtil.isBlank(cell.getPersistFormat()) ? "" : cell.getPersistFormat() 
		};
		return context.serialize(ss, Object[].class);
	}

}
