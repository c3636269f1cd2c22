/*
 * Callback contract that applies one style value to a POI cell style and its font.
 */
package com.renmefen.report.web.report.model.poi;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

public abstract interface Styleable {

	public abstract void setStyle(XSSFCellStyle style, ExcelBuilder builder, String css, XSSFFont font);

}
