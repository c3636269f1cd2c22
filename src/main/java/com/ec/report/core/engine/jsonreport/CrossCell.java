/*
 * Contract for a cross-tab cell: its cell metadata, an area array, a sort string, values held per
 * string key, and an ordering among cells.
 */
package com.ec.report.core.engine.jsonreport;

import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;

public interface CrossCell extends Comparable<CrossCell> {
	public CellDataMetaable getCell();
	public int[] getArea();
	public void setValue(String key,ReportValue rv);
	public ReportValue getValue(String key);
	public String getSort();
}
