/*
 * Entry subtype that adds a byte type code, which BiEntryDeserializer sets to the JSON type it
 * dispatched on: 1, 2 or 3.
 */
package com.renmefen.report.web.bi.model.json;

import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.jsonbi.BiEntryable;

public class BiEntry extends Entry implements BiEntryable{
	byte type;
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
}
