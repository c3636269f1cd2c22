/*
 * Writes a CellComment as a four-element array [row, col, description, diameter]. This follows the
 * slot order of CellComment's FIELD_INDEX constants, so CellCommentDeserializer can read it back.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CellCommentSerializer implements JsonSerializer<CellComment> {

	@Override
	public JsonElement serialize(CellComment cellComment, Type typeOfSrc, JsonSerializationContext context) {
		Object[] ss = { 
				cellComment.getRow(), 
				cellComment.getCol(), 
				cellComment.getCellDescription(),
				cellComment.getCellDiameter() 
			};
		return context.serialize(ss, Object[].class);
	}
	
}
