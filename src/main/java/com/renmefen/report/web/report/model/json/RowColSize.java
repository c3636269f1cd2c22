/*
 * Holds two lists of short values, row heights and column widths, which the serializer and
 * deserializer map to and from one JSON array of two arrays, rows first.
 */
package com.renmefen.report.web.report.model.json;

import java.util.List;

// "rowColSize" : [ [ 18, 18, 18, 18, 18, 18 ], [ 81, 72, 54, 54, 72, 72, 72, 91, 72, 72,
// 72 ] ]
public class RowColSize {
	private List<Short> rowHeight;
	private List<Short> colWidth;

	public List<Short> getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(List<Short> rowHeight) {
		this.rowHeight = rowHeight;
	}

	public List<Short> getColWidth() {
		return colWidth;
	}

	public void setColWidth(List<Short> colWidth) {
		this.colWidth = colWidth;
	}

}
