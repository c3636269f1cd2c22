package com.ec.report.core.engine.jsonreport;

/**
 * 报表的单元格表格
 */
public interface DataMetaable {
}
