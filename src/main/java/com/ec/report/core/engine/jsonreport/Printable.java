package com.ec.report.core.engine.jsonreport;

/**
 * 报表的打印设置
 */
public interface Printable {
}
