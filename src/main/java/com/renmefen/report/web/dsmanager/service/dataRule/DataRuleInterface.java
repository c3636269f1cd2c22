/*
 * Contract for rules that turn a column name into a SQL condition fragment.
 */
package com.renmefen.report.web.dsmanager.service.dataRule;

import java.sql.SQLException;

public interface DataRuleInterface {
	String getConditionByColumn(String column) throws SQLException;
}
