/*
 * Contract for objects that set alignment on a supplied Apache POI CellStyle.
 */
package com.renmefen.report.web.report.model.poi;

import org.apache.poi.ss.usermodel.CellStyle;

public interface Alignmentable {
	public void setAlignmen(CellStyle style);
}
