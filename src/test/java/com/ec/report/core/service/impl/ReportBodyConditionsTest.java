/*
 * Runs each query-form operator code through QueryConverter.getOperat and
 * ReportBodyConditions.sql. The where fragment it returns, together with the bind values it adds
 * to the list, is run against a four-row H2 table through a ReportDataDAOFactory. The item ids
 * each condition selects are compared with the expected string, and a separate test checks that a
 * very long quoted list is split into one bind value per entry.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;

import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.renmefen.report.web.report.model.json.QueryConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** 查询表单的 15 个运算符(代码 1-15)所得条件，在存储表上取到的行 */
public class ReportBodyConditionsTest {

	/** 运算符代码、列、值、值1、取到的条目 */
	private static final String[][] CASES = { { "1", "ITEM_ID", "B", "", "B" }, { "2", "ITEM_ID", "B", "", "ACD" },
			{ "3", "ITEM_ID", "A,C", "", "AC" }, { "3", "ITEM_ID", "'A','C'", "", "AC" }, { "4", "ITEM_ID", "A,C", "", "BD" },
			{ "5", "AMT_1", "20", "", "A" }, { "6", "AMT_1", "20", "", "AB" }, { "7", "AMT_1", "30", "", "D" },
			{ "8", "AMT_1", "30", "", "CD" }, { "9", "ITEM_ID", "B", "", "B" }, { "10", "ITEM_ID", "B", "", "ACD" },
			{ "11", "AMT_1", "20", "30", "BC" }, { "11", "AMT_1", "20", "", "BCD" }, { "12", "AMT_1", "10", "40", "BC" },
			{ "13", "AMT_1", "10", "40", "ABCD" }, { "14", "AMT_1", "10", "40", "BCD" }, { "15", "AMT_1", "10", "40", "ABC" } };

	@Test
	public void eachOperatorSelectsItsRows() throws Exception {
		DataSourceConfig ds = FixedTargets.oracle(FixedTargets.h2Oracle("body_conditions",
				"create table COND_DATA (ITEM_ID varchar(10), AMT_1 number(18,2))",
				"insert into COND_DATA values ('A', 10), ('B', 20), ('C', 30), ('D', 40)"));
		// An anonymous instance, so the factory's own query method is the one exercised.
		ReportDataDAOFactory dao = new ReportDataDAOFactory() {
		};
		// The ranges show how the bounds are treated. Code 11 with 20 and 30 gives BC, and with no
		// second value it gives BCD. Code 12 over 10..40 excludes both ends (BC), 13 includes both
		// (ABCD), 14 includes only the upper end (BCD) and 15 only the lower end (ABC).
		for (String[] c : CASES) {
			List<Object> params = new ArrayList<>();
			// sql returns only the condition text and appends its bind values to params. That list
			// is then passed to the query unchanged.
			String where = ReportBodyConditions.sql(c[1], QueryConverter.getOperat(c[0]), c[2], c[3], params);
			StringBuilder items = new StringBuilder();
			for (Map<String, Object> row : dao.query(ds, "select ITEM_ID from COND_DATA where " + where + " order by 1", params)) {
				// The select has one column, so the first value of each row is its ITEM_ID.
				items.append(row.values().iterator().next());
			}
			// The failure message carries the operator code and the generated where, so the case
			// that fails can be identified.
			assertEquals(c[0] + " " + where, c[4], items.toString());
		}
	}

	@Test
	public void aLongQuotedListIsReadWhole() {
		StringBuilder organs = new StringBuilder();
		// 20000 quoted values '100000' to '119999', comma-separated, with no comma before the
		// first.
		for (int i = 0; i < 20000; i++) {
			organs.append(i == 0 ? "" : ",").append("'").append(100000 + i).append("'");
		}
		List<Object> params = new ArrayList<>();
		ReportBodyConditions.sql("ORGAN_ID", QueryConverter.getOperat("3"), organs.toString(), "", params);
		// Every entry of the list becomes its own bind value; none are dropped or merged.
		assertEquals(20000, params.size());
	}
}
