/*
 * BI chart contract exposing its row, column and sort field lists.
 */
package com.ec.report.core.engine.jsonbi;

import java.util.List;

/**
 * BI图表：行、列与排序字段
 */
public interface Graphable {

	List<GroupFieldable> getRows();

	List<GroupFieldable> getCols();

	List<SortFieldable> getSorts();
}
