/*
 * Builds a POI Workbook from a ReportEntry. build is the entry point, buildTable assembles one
 * table from its DataMeta, and the getters expose the finished workbook and the colour resolver.
 */
package com.renmefen.report.web.report.model.poi;

import com.renmefen.report.web.report.model.json.DataMeta;
import com.renmefen.report.web.report.model.json.ReportEntry;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel 构建接口
 */
public interface ExcelBuilder {

    /**
     * 资源构建的入口
     * @param entry
     */
    public void build(ReportEntry entry);

    /**
     * 构建表格的方法,表格分析进行组装
     */
    public void buildTable(DataMeta meta, ReportEntry entry);

    /**
     * Returns the workbook that build fills.
     */
    public Workbook getWorkbook();

    public Colorable getColorable();
}
