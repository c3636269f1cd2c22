/*
 * Checks how ReportDataServiceImpl.getReportBody fills a report template from the BODY_DATA
 * storage table: the detail row expands into one row per stored item, the fixed row below it moves
 * down, and its formulas are evaluated. Both data sources are filled once in fillStorage and
 * shared by every test. Each test deserializes a fresh ReportEntry from template, and can first
 * pass query values through QueryConverter.deserialize. getReportBody then reads storage through
 * the FixedTargets built by targets. Paging is run on an Oracle-mode and a MySQL-mode H2 database.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.service.DataSourceConfig;
import com.renmefen.report.web.report.model.json.DataGroupArea;
import com.renmefen.report.web.report.model.json.QueryConverter;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 报表填充：表头一行，分组区域一行明细(机构、条目、栏目 1)，其下一行为合计(sum)与固定公式。
 * 存储表 BODY_DATA 的主键为 机构、日期、条目，数据规则排除条目 003。
 */
public class ReportBodyBuilderTest {

	/**
	 * H2 in Oracle mode, filled once before any test and reused by all of them.
	 */
	private static DataSourceConfig oracle;

	/**
	 * The same rows in an H2 database running in MySQL mode, so paging is exercised with a second
	 * SQL dialect.
	 */
	private static DataSourceConfig mysql;

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own engine.
	 */
	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	@BeforeClass
	public static void fillStorage() throws Exception {
		// Seven rows, of which only four match organ 001, date 20240131 and an item other than
		// 003: items 001 (100), 002 (50), 004 (30) and 005 (20). Item 004 is inserted first, so
		// the expected order comes from the query, not from insertion order.
		String[] sql = { "create table BODY_DATA (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(10), AMT_1 decimal(18,2))",
				// 其它机构、其它日期与规则排除的行不应出现
				"insert into BODY_DATA values ('001', '20240131', '004', 30), ('002', '20240131', '001', 999),"
						+ " ('001', '20240131', '002', 50), ('001', '20231231', '001', 80), ('001', '20240131', '001', 100),"
						+ " ('001', '20240131', '005', 20), ('001', '20240131', '003', 7)" };
		// Both databases run the same statements, so the two dialects see identical data.
		oracle = FixedTargets.oracle(FixedTargets.h2Oracle("body_oracle", sql));
		mysql = FixedTargets.dataSource(FixedTargets.h2("body_mysql", "MySQL", sql), 5);
	}

	@Test
	public void detailRowsExpandAndFixedCellsAreEvaluated() throws Exception {
		// 不经 QueryConverter(getQueryables() 为 null)：机构、日期取自查询项的值
		ReportEntry rfe = ReportEntryBuilder.deserializer(template("false", 20));
		Map<String, Object> props = new HashMap<>();
		engine.getReportBody(targets(oracle), rfe, props);

		// Row 0 is the header and is left as the template wrote it.
		assertEquals("机构", data(rfe, 0, 0));
		// Each row holds organ, item and AMT_1, in item order. These are the four rows that pass
		// the organ, date and item-003 filters.
		String[][] expected = { { "001", "001", "100" }, { "001", "002", "50" }, { "001", "004", "30" }, { "001", "005", "20" } };
		for (int i = 0; i < expected.length; i++) {
			for (int c = 0; c < 3; c++) {
				assertEquals(expected[i][c], data(rfe, 1 + i, c));
			}
			// The stored address of each detail cell joins organ and date with '^' and then the
			// item, for example a.001^20240131^002.{1} for item 002.
			assertEquals("a.001^20240131^" + expected[i][1] + ".{1}", cell(rfe, 1 + i, 2).getPersistFormat());
		}
		// The item column keeps the column name from its a.${ITEM_ID} formula as its target key.
		assertEquals("a.001^20240131^002.{ITEM_ID}", cell(rfe, 2, 1).getPersistFormat());
		// 合计行下移：sum 按全部范围，固定公式按机构、日期取值
		assertEquals("合计", data(rfe, 5, 0));
		// sum(a.{1}) covers every expanded detail row: 100 + 50 + 30 + 20 = 200.
		assertEquals("200", data(rfe, 5, 1));
		// The fixed formula a.001.1 + a.002.{1} reads items 001 and 002 for organ 001 and date
		// 20240131: 100 + 50 = 150.
		assertEquals("150", data(rfe, 5, 2));
		DataGroupArea area = (DataGroupArea) rfe.getDataArea().get(0);
		assertEquals(4, area.getTotalRow());
		assertEquals(3, area.getOtherRow());
		// getReportBody records the SQL it ran in props under _query_sql, and two statements are
		// expected for this template.
		assertEquals(2, ((List<?>) props.get("_query_sql")).size());
	}

	@Test
	public void queryConditionsFilterRows() throws Exception {
		// QueryConverter.deserialize fills the query values from params before the body is built,
		// so the read is narrowed by organ, date and the item list.
		ReportEntry rfe = ReportEntryBuilder.deserializer(template("false", 20));
		Map<String, Object> params = new HashMap<>();
		params.put("organ", "001");
		params.put("date", "20240131");
		// 树查询的 in：QueryConverter 把值改为 '002','004'
		params.put("items", "002,004");
		QueryConverter.deserialize(rfe, params);
		engine.getReportBody(targets(oracle), rfe, new HashMap<String, Object>());

		assertEquals("002", data(rfe, 1, 1));
		assertEquals("004", data(rfe, 2, 1));
		// With only two detail rows, the total row moves up to row 3.
		assertEquals("合计", data(rfe, 3, 0));
		// Only items 002 and 004 are summed: 50 + 30 = 80.
		assertEquals("80", data(rfe, 3, 1));
	}

	@Test
	public void pagingReturnsThePageAndTheTotal() throws Exception {
		// ROW_NUMBER() 与 LIMIT 两种分页
		for (DataSourceConfig ds : new DataSourceConfig[] { oracle, mysql }) {
			// Paging is on at 3 rows a page. The four matching rows make page 1 hold 001, 002 and
			// 004, and page 2 hold only 005.
			ReportEntry rfe = ReportEntryBuilder.deserializer(template("true", 3));
			DataGroupArea area = (DataGroupArea) rfe.getDataArea().get(0);
			// The page number is set on the area before getReportBody reads it.
			area.setPagenumber(2);
			Map<String, Object> params = new HashMap<>();
			params.put("organ", "001");
			params.put("date", "20240131");
			QueryConverter.deserialize(rfe, params);
			engine.getReportBody(targets(ds), rfe, new HashMap<String, Object>());

			// Page 2 holds a single row, so the total row comes right after it at row 2.
			assertEquals("005", data(rfe, 1, 1));
			assertEquals("合计", data(rfe, 2, 0));
			// The total row count stays 4, the number of matching rows across all pages.
			assertEquals(4, area.getTotalRow());
			// 4 rows at 3 per page give 2 pages, and page 2 is the one requested, which matches
			// {2, 2}.
			assertArrayEquals(new int[] { 2, 2 }, area.getPagination());
			assertTrue(area.islastpage());
		}
	}

	/** 报表格式：第 0 行表头，第 1 行明细(区域 [1,0,1,2])，第 2 行合计 */
	private static String template(String ispage, int pagerowsize) {
		// Builds the JSON text that ReportEntryBuilder.deserializer reads: three rows of three
		// cells, one data area over row 1, and three query items. The ispage and pagerowsize
		// arguments are inserted unquoted and quoted as shown.
		return "{\"sheetName\":\"s\",\"colHeaders\":true,\"rowHeaders\":true,\"toolbars\":true,\"dataMeta\":["
				+ "[" + c("机构", "") + "," + c("条目", "") + "," + c("金额", "") + "],"
				+ "[" + c("", "a.{ORGAN_ID}") + "," + c("", "a.${ITEM_ID}") + "," + c("", "a.{1}") + "],"
				+ "[" + c("合计", "") + "," + c("", "sum(a.{1})") + "," + c("", "a.001.1 + a.002.{1}") + "]],"
				+ "\"dataArea\":[{\"reportid\":\"a\",\"area\":[1,0,1,2],\"detail\":[1,1],\"areatype\":\"1\",\"ispage\":\"" + ispage
				+ "\",\"pagerowsize\":" + pagerowsize + "}],\"query\":["
				+ query("机构", "text", "organ", "ORGAN_ID", "1", "001") + ","
				+ query("日期", "text", "date", "REPORT_DATE", "1", "20240131") + ","
				+ query("条目", "tree", "items", "ITEM_ID", "3", "") + "]}";
	}

	/**
	 * A cell is a nine-element string array with the displayed data at index 3 and the formula at
	 * index 5.
	 */
	private static String c(String data, String formula) {
		return "[\"1\",\"1\",\"\",\"" + data + "\",\"\",\"" + formula + "\",\"\",\"\",\"\"]";
	}

	/**
	 * Each query item points at index set a through a.${field}, so its value filters that column
	 * of the storage table.
	 */
	private static String query(String lable, String type, String name, String field, String op, String value) {
		return "{\"lable\":\"" + lable + "\",\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"field\":\"" + field
				+ "\",\"indexset\":[\"a.${" + field + "}\"],\"logicaloperation\":\"" + op + "\",\"value\":\"" + value + "\"}";
	}

	private static CellDataMetaable cell(ReportFormateEntityable rfe, int r, int c) {
		return rfe.getDataMeta().getRowColumn(r, c);
	}

	private static String data(ReportFormateEntityable rfe, int r, int c) {
		return String.valueOf(cell(rfe, r, c).getData());
	}

	/** 指标集 a 的表存储：主键 机构、日期、条目，栏目 1 在 AMT_1；数据规则排除条目 003 */
	private static FixedTargets targets(DataSourceConfig ds) {
		// The rule text #{ITEM_ID,itemRule} is where the data rule set by dataRule below is
		// applied to ITEM_ID.
		TargetSupport ts = new TargetSupport("a", "1", "2", "BODY_DATA", "#{ITEM_ID,itemRule}", ds);
		// Organ, date and item are marked true with positions 1 to 3, which gives the storage key
		// order organ^date^item used in the persist formats above.
		ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
		ts.addTarget(new RepportTarget("REPORT_DATE", "REPORT_DATE", null, "2", true, 2));
		ts.addTarget(new RepportTarget("ITEM_ID", "ITEM_ID", null, "3", true, 3));
		// AMT_1 carries target code 1, which {1} and .1 refer to in formulas. It has no key
		// position.
		ts.addTarget(new RepportTarget("AMT_1", "AMT_1", "1", "6", false, null));
		// The data rule " <> '003'" drops item 003 from every read.
		return new FixedTargets(ts).dataRule(" <> '003'");
	}
}
