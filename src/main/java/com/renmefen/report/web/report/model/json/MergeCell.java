/*
 * Bean for one merged range. Row and column are primitives that default to 0, while rowspan and
 * colspan are Integer and stay null until set.
 */
package com.renmefen.report.web.report.model.json;

/**
 * 合并单元格：起始行、列与合并的行数、列数
 */
public class MergeCell {

	private int row;

	private int col;

	private Integer rowspan;

	private Integer colspan;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public Integer getRowspan() {
		return rowspan;
	}

	public void setRowspan(Integer rowspan) {
		this.rowspan = rowspan;
	}

	public Integer getColspan() {
		return colspan;
	}

	public void setColspan(Integer colspan) {
		this.colspan = colspan;
	}
}
