package com.ec.report.core.engine.jsonreport;

/**
 * 交叉表数据区域
 */
public interface DataCrossAreaable extends DataAreaable {
}
