/*
 * Contract for one BI row or column field and its numeric settings.
 */
package com.ec.report.core.engine.jsonbi;

/**
 * BI图表的行或列字段
 */
public interface GroupFieldable {

	/** IDX.字段 */
	String getField();

	int getProperty();

	int getAggregate();

	int getRatio();

	String geText();
}
