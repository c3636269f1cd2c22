/*
 * Checks the write paths of ReportDataServiceImpl against one H2 table that holds two index sets.
 * saveReportData writes updates and reports each changed value to a ReportChange, while
 * saveReportDataForGenerate also writes and reports values that did not change. generateReportData
 * evaluates formulas in dependency order before writing, and sumReportData adds sub-organ rows
 * into a parent organ. Each test works on its own date or organ rows, so the shared table can be
 * used in any test order.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;

import com.ec.report.core.engine.ReportChange;
import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.DataSourceConfig;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 写入存储表 RPT.SAVE_DATA(H2 Oracle 模式)：指标集 a 为固定行(机构、日期、条目为主键)，
 * 指标集 d 为明细行(主键 机构^条目)，同一张表。各测试用不同日期，互不影响。
 */
public class ReportSaverTest {

	/**
	 * Kept so that rows can query the table directly.
	 */
	private static JdbcDataSource db;

	private static FixedTargets targets;

	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	/** change 的记录：公式:原值>新值 */
	private final List<String> changes = new ArrayList<>();

	/**
	 * Records each notification as formula:old>new. A missing old value prints as nothing, as in
	 * a.002.{1}:>7.5.
	 */
	private final ReportChange recorder = new ReportChange() {
		public void change(String formula, String oldvalue, String newvalue) {
			changes.add(formula + ":" + oldvalue + ">" + newvalue);
		}
	};

	@BeforeClass
	public static void fillStorage() throws Exception {
		// Rows are grouped by date for each test: 20240131 for save, 20240229 for generate,
		// 20240331 for detail rows, and 20240430 for the organ sum, where organs 013 and 010 must
		// not leak into the result.
		db = FixedTargets.h2Oracle("engine_saver", "create schema RPT",
				"create table RPT.SAVE_DATA (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(10),"
						+ " REPORT_ID varchar(10), AMT_1 number(18,2), AMT_2 number(18,2), DATA_STATE varchar(10))",
				"insert into RPT.SAVE_DATA values ('001', '20240131', '001', 'a', 100, 5, null),"
						+ " ('001', '20240229', '001', 'a', 100, null, null),"
						+ " ('001', '20240331', 'A1', 'd', 1, null, null), ('001', '20240331', 'A2', 'd', 2, null, null),"
						+ " ('002', '20240331', 'A1', 'd', 3, null, null),"
						+ " ('011', '20240430', '001', 'a', 10, 1, null), ('011', '20240430', '002', 'a', 5, null, null),"
						+ " ('012', '20240430', '001', 'a', 20, 2, null), ('013', '20240430', '001', 'a', 1000, 1000, null),"
						+ " ('010', '20240430', '001', 'a', 999, 999, null)");
		DataSourceConfig ds = FixedTargets.oracle(db);
		// Both index sets map onto the same table through separate TargetSupport entries.
		targets = new FixedTargets(storage("a", ds), storage("d", ds));
	}

	/** 指标集 a 为固定行(主键 机构、日期、条目)，d 为明细行(主键 机构^条目)，同一张表 */
	private static TargetSupport storage(String indexsetCode, DataSourceConfig ds) {
		boolean detail = "d".equals(indexsetCode);
		TargetSupport ts = new TargetSupport(indexsetCode, "1", "2", "RPT.SAVE_DATA", null, ds);
		ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
		// For d, the date is neither a key nor positioned, so detail rows are addressed by
		// organ^item alone.
		ts.addTarget(new RepportTarget("REPORT_DATE", "REPORT_DATE", null, "2", !detail, detail ? null : 2));
		ts.addTarget(new RepportTarget("ITEM_ID", "ITEM_ID", null, "3", true, detail ? 2 : 3));
		// REPORT_ID is not a key. The tests show it is written with the index set code on every
		// row they save.
		ts.addTarget(new RepportTarget("REPORT_ID", "REPORT_ID", null, "4", false, null));
		ts.addTarget(new RepportTarget("AMT_1", "AMT_1", "1", "6", false, null));
		ts.addTarget(new RepportTarget("AMT_2", "AMT_2", "2", "6", false, null));
		ts.addTarget(new RepportTarget("DATA_STATE", "DATA_STATE", null, "7", false, null));
		return ts;
	}

	@Test
	public void saveWritesChangedValuesOnlyUnlessAlways() throws Exception {
		// A LinkedHashMap keeps insertion order, so the notifications come out in a fixed order.
		Map<String, Object> updates = new LinkedHashMap<>();
		updates.put("a.001.{1}", "120");
		// An array value gives two strings. The stored AMT_2 is 5, and 5.00 compares equal to it,
		// so no change is reported.
		updates.put("a.001.{2}", new String[] { "", "5.00" });
		// {6}.{DATA_STATE} addresses a column that has no target code by its name.
		updates.put("a.001.{6}.{DATA_STATE}", new String[] { "", "新增" });
		// Item 002 has no row yet, so it is inserted and its old value shows as empty.
		updates.put("a.002.{1}", "7.5");
		// An empty value on the new row is not reported, and AMT_2 stays null.
		updates.put("a.002.{2}", "");
		// Index set b is not the one being saved and leaves nothing in the table.
		updates.put("b.001.{1}", "9");
		engine.saveReportData(targets, "a", "001", "20240131", null, updates, recorder);
		assertEquals(Arrays.asList("a.001.{1}:100>120", "a.001.{6}.{DATA_STATE}:>新增", "a.002.{1}:>7.5"), changes);
		assertEquals("[[001, 120, 5, 新增, a], [002, 7.5, null, null, a]]",
				rows("select ITEM_ID, AMT_1, AMT_2, DATA_STATE, REPORT_ID from RPT.SAVE_DATA where REPORT_DATE = '20240131' order by 1"));

		// 值没有变化：只有 always 时写入并通知
		changes.clear();
		Map<String, Object> same = new LinkedHashMap<>();
		// 5 equals the stored value, so saveReportData writes nothing and reports nothing.
		same.put("a.001.{2}", "5");
		engine.saveReportData(targets, "a", "001", "20240131", null, same, recorder);
		assertEquals(0, changes.size());
		// The generate variant writes and reports even an unchanged value, giving 5>5.
		engine.saveReportDataForGenerate(targets, "a", "001", "20240131", null, same, recorder);
		assertEquals(Arrays.asList("a.001.{2}:5>5"), changes);
	}

	@Test
	public void detailKeysJoinedWithCaretAddressTheirRow() throws Exception {
		Map<String, Object> updates = new LinkedHashMap<>();
		// The key 001^A2 gives the organ and item. Row A2 exists, so the update fills its AMT_2.
		updates.put("d.001^A2.{2}", "8");
		updates.put("d.002^A1.{1}", new String[] { "", "30" });
		// 机构为空(如保存校验结果)：机构是主键，取自公式
		engine.saveReportData(targets, "d", "", "20240331", null, updates, recorder);
		// A2's AMT_2 was null and shows as empty. A1 of organ 002 had 3 and becomes 30.
		assertEquals(Arrays.asList("d.001^A2.{2}:>8", "d.002^A1.{1}:3>30"), changes);
		assertEquals("[[001, A1, 1, null], [001, A2, 2, 8], [002, A1, 30, null]]",
				rows("select ORGAN_ID, ITEM_ID, AMT_1, AMT_2 from RPT.SAVE_DATA where REPORT_DATE = '20240331' order by 1, 2"));
	}

	@Test
	public void generateComputesDependenciesFirst() throws Exception {
		// The formulas are listed in reverse of their dependencies. The engine still computes 003
		// = 100 + 1 = 101 first, then 004 = 101 * 2 = 202, then 005 = 202 + 101 = 303.
		String[][] formulas = { { "a.005.1", "a.004.1 + a.003.{1}" }, { "a.004.1", "a.003.1 * 2" }, { "a.003.1", "a.001.1 + 1" } };
		engine.generateReportData(targets, "a", "001", formulas, "20240229", recorder);
		// Each computed value is reported in the order it was produced.
		assertEquals(Arrays.asList("a.003.1:>101", "a.004.1:>202", "a.005.1:>303"), changes);
		assertEquals("[[001, 100], [003, 101], [004, 202], [005, 303]]",
				rows("select ITEM_ID, AMT_1 from RPT.SAVE_DATA where REPORT_DATE = '20240229' order by 1"));
	}

	@Test
	public void sumAddsSubOrgansIntoParent() throws Exception {
		// Maps each item to the targets to sum: both 1 and 2 for item 001, only 1 for item 002.
		Map<String, String> colMap = new LinkedHashMap<>();
		colMap.put("001", "1,2");
		colMap.put("002", "1");
		// Only organs 011 and 012 are summed into 010, so 013's 1000 stays out. Item 001 gives
		// AMT_1 10 + 20 = 30 and AMT_2 1 + 2 = 3, replacing 010's 999.
		engine.sumReportData("a", "20240430", "010", "011, 012", targets.getTargetSupport("a", null, "20240430"), colMap);
		// Item 002 exists only for 011, so its row is created with AMT_1 5. Its AMT_2 stays null
		// because 2 is not listed for item 002.
		assertEquals("[[001, 30, 3, a], [002, 5, null, a]]",
				rows("select ITEM_ID, AMT_1, AMT_2, REPORT_ID from RPT.SAVE_DATA where ORGAN_ID = '010' order by 1"));
	}

	/** 查询结果，每行为列值的列表；数值去掉末尾 0 */
	private static String rows(String sql) throws Exception {
		// Each row is a list of its column values, and the whole result is printed through
		// List.toString.
		List<List<Object>> rows = new ArrayList<>();
		try (Connection con = db.getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<>();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					Object value = rs.getObject(c);
					// Trailing zeros are stripped and the number is printed plainly, so 120.00
					// prints as 120 and 100.00 as 100 rather than 1E+2.
					row.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value);
				}
				rows.add(row);
			}
		}
		return rows.toString();
	}
}
