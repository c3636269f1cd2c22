package com.ec.report.core.engine.jsonreport;

/**
 * 分组数据区域
 */
public interface DataGroupAreaable extends DataAreaable {
}
