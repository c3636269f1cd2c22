/*
 * Bean that ties one cell, by row and column, to its list of rule pairs. The list is held as given
 * and stays null until it is set.
 */
package com.renmefen.report.web.report.model.json;

import java.util.List;

/**
 * 单元格的校验规则：每条为 [校验公式id, 前端校验规则]
 */
public class CellValidate {

	private int row;

	private int col;

	private List<String[]> cellValidate;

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

	public List<String[]> getCellValidate() {
		return cellValidate;
	}

	public void setCellValidate(List<String[]> cellValidate) {
		this.cellValidate = cellValidate;
	}
}
