/*
 * Applies a format string to a cell style belonging to the given workbook.
 */
package com.renmefen.report.web.report.model.poi;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 接口的数据格式化
 */
public interface DataFormatable{
	public void setFormat(Workbook workbook, CellStyle style, String formatstr);
}
