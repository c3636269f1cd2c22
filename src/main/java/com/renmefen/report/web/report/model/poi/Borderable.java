/*
 * Contract for objects that apply a short border value to a supplied Apache POI CellStyle.
 */
package com.renmefen.report.web.report.model.poi;

import org.apache.poi.ss.usermodel.CellStyle;

public interface Borderable {
	public void setBolder(CellStyle style, short border);
}
