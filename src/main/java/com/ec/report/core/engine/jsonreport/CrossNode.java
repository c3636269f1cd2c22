/*
 * Groups one cross-tab's row, column and measure cells as arrays.
 */
package com.ec.report.core.engine.jsonreport;

public abstract class CrossNode {
	public abstract CrossCell[] getRowCells();
	public abstract CrossCell[] getColumnCells();
	public abstract CrossCell[] getMeasCells();
}
