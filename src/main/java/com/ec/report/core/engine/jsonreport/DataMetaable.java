package com.ec.report.core.engine.jsonreport;

import java.util.List;

/**
 * 报表的单元格表格
 */
public interface DataMetaable {

	/** 各行的单元格(原样，非副本)，行可长短不一 */
	List<List<CellDataMetaable>> getCellDataMetas();

	/** (r, c) 的单元格，行、列不够时补空白单元格 */
	CellDataMetaable getRowColumn(int r, int c);

	/** (r, c) 换为空白单元格 */
	void removeOtherColumn(int r, int c);
}
