/*
 * Contract for one BI sort field and its order code.
 */
package com.ec.report.core.engine.jsonbi;

/**
 * BI图表的排序字段
 */
public interface SortFieldable {

	String getField();

	int getOrder();
}
