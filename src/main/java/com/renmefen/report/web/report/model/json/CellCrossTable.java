/*
 * Holds one cross-table record tied to a cell by row and column: the two parent references, the
 * extend direction, the sort order and the drill flag. CellCrossTableDeserializer builds these
 * records and copies the same values onto the Cell. CellCrossTableSerializer writes them back as a
 * seven-slot array.
 */
package com.renmefen.report.web.report.model.json;

/**
 * <h1>透视表单元格类.</h1>
 * <p>
 * 一个报表对象中包含的单元格透视表相关对象
 */
public class CellCrossTable {

	private int row; // 行号
	private int col; // 列号
	/**
	 * When read from JSON, this and topParent are two-element arrays, and the same instances are
	 * shared with the Cell.
	 */
	private int[] leftParent; // 左交叉主表
	private int[] topParent; // 上交叉主表
	/**
	 * This and the next two fields are nullable Integers, but the deserializer always sets them,
	 * since it reads every slot with getAsInt.
	 */
	private Integer extendDirection; // 扩展方向
	private Integer order; // 排序
	private Integer drill; // 是否下钻

	/**
	 * 获取行
	 * 
	 * @return
	 */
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

	public int[] getLeftParent() {
		return leftParent;
	}

	public void setLeftParent(int[] leftParent) {
		this.leftParent = leftParent;
	}

	public int[] getTopParent() {
		return topParent;
	}

	public void setTopParent(int[] topParent) {
		this.topParent = topParent;
	}

	public Integer getExtendDirection() {
		return extendDirection;
	}

	public void setExtendDirection(Integer extendDirection) {
		this.extendDirection = extendDirection;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getDrill() {
		return drill;
	}

	public void setDrill(Integer drill) {
		this.drill = drill;
	}

}
