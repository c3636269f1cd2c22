/*
 * Immutable box for one text piece in a slanted header, running from a start column and row to an
 * end column and row, with a flag for the edge it sits on. All values are fixed in the constructor
 * and can only be read afterwards.
 */
package com.renmefen.report.web.report.model.poi;

/**
 * 斜线表头中一段文字的位置(起止列、行)
 */
public class ExcelTextPoint {

	/** 起始列 */
	private int dx1;

	/** 起始行 */
	private int dy1;

	/** 结束列 */
	private int dx2;

	/** 结束行 */
	private int dy2;

	/** 0 位于最后一行，1 位于最后一列 */
	private int coordinate;

	public ExcelTextPoint(int dx1, int dy1, int dx2, int dy2, int coordinate) {
		this.dx1 = dx1;
		this.dy1 = dy1;
		this.dx2 = dx2;
		this.dy2 = dy2;
		this.coordinate = coordinate;
	}

	public int getDx1() {
		return dx1;
	}

	public int getDy1() {
		return dy1;
	}

	public int getDx2() {
		return dx2;
	}

	public int getDy2() {
		return dy2;
	}

	public int getCoordinate() {
		return coordinate;
	}
}
