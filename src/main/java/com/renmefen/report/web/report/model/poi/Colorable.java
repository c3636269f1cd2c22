/*
 * Resolves a colour string to an XSSFColor for XLSX cell styling.
 */
package com.renmefen.report.web.report.model.poi;

import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * 接口颜色
 */
public interface Colorable {
    public XSSFColor getColor(String colorStr);
}
