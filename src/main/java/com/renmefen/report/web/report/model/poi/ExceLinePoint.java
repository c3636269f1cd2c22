/*
 * Immutable end point of one diagonal line in a slanted header, given as column x and row y plus a
 * flag for the edge it sits on. All three values are set once in the constructor.
 */
package com.renmefen.report.web.report.model.poi;

/**
 * 斜线表头中一条斜线的终点
 */
public class ExceLinePoint {

	/** 终点列 */
	private int x;

	/** 终点行 */
	private int y;

	/** 0 终点在最后一行，1 终点在最后一列 */
	private int coordinate;

	public ExceLinePoint(int x, int y, int coordinate) {
		this.x = x;
		this.y = y;
		this.coordinate = coordinate;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getCoordinate() {
		return coordinate;
	}
}
