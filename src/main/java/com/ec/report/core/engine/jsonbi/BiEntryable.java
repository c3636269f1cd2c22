package com.ec.report.core.engine.jsonbi;

/**
 * BI图表报文
 */
public interface BiEntryable {
}
