/*
 * Runs getBiBody against an H2 database in Oracle mode holding RPT.BI_DATA, with index set a
 * mapped to its columns, and checks both the JSON body and the SQL left in props under
 * "_query_sql". One test groups by a row field with a sort and a total ratio; the other combines
 * row and column dimensions with a within-row ratio and no organ restriction.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.jsonreport.QueryConditionable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.google.gson.Gson;
import com.renmefen.report.web.bi.model.json.Graph;
import com.renmefen.report.web.bi.model.json.GroupField;
import com.renmefen.report.web.bi.model.json.SortField;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** BI图表：H2(Oracle 模式)存储表 RPT.BI_DATA，指标集 a */
public class ReportBiBodyTest {

	private static final Gson GSON = new Gson();

	private static FixedTargets targets;

	@BeforeClass
	public static void fillStorage() throws Exception {
		// For organ 001 on 20240131, item A sums to 10 + 15 = 25 and B to 75, the figures the
		// first test expects; organ 002's 100 is counted only in the second test.
		JdbcDataSource db = FixedTargets.h2Oracle("engine_bi", "create schema RPT",
				"create table RPT.BI_DATA (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(10), AMT_6 number(18,2))",
				// 其它机构、其它日期、条件之外的条目的行不应计入
				"insert into RPT.BI_DATA values ('001', '20240131', 'A', 10), ('001', '20240131', 'B', 75),"
						+ " ('001', '20240131', 'A', 15), ('002', '20240131', 'A', 100), ('001', '20231231', 'B', 99),"
						+ " ('001', '20240131', 'C', 1)");
		// Index set a is stored in RPT.BI_DATA, and field code 6 maps to AMT_6, which is why chart
		// fields a.6 and a.{6} both read that column.
		TargetSupport ts = new TargetSupport("a", "1", "2", "RPT.BI_DATA", null, FixedTargets.oracle(db));
		ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
		ts.addTarget(new RepportTarget("REPORT_DATE", "REPORT_DATE", null, "2", true, 2));
		ts.addTarget(new RepportTarget("ITEM_ID", "ITEM_ID", null, "3", true, 3));
		ts.addTarget(new RepportTarget("AMT_6", "AMT_6", "6", "6", false, null));
		targets = new FixedTargets(ts);
	}

	/**
	 * Both measures read AMT_6: the second, written a.{6}, strips to the same name 6 and carries
	 * ratio 1. B's 75 sorts first under C1 DESC, and the shares are 75/100 = 0.75 and 25/100 =
	 * 0.25. The expected SQL puts the condition before organ and date.
	 */
	@Test
	public void oneRowFieldGroupsSumsAndSortsByTheMeasure() {
		// 行：条目；列：6 的合计(aggregate 1)与占合计的比例(ratio 1)；按合计降序
		Graph graph = graph(Arrays.asList(field("a.ITEM_ID", 0, 0, 0)),
				Arrays.asList(field("a.6", 1, 1, 0), field("a.{6}", 1, 0, 1)), Arrays.asList(sort("a.6", 2)));
		// Entry is subclassed only to report type 2, one of the two types the builder accepts.
		Entry entry = new Entry() {
			public byte getType() {
				return 2;
			}
		};
		entry.setEntry(graph);
		// The in condition keeps items A and B and drops C; organ 001 and the date become equality
		// conditions.
		entry.setQueryables(Collections.singletonMap("a", query("001", "20240131", "ITEM_ID", "in", "'A','B'")));
		Map<String, Object> props = new HashMap<>();

		Object body = new ReportDataServiceImpl().getBiBody(targets, entry, props);

		assertEquals("{\"indexset\":\"a\",\"rows\":[\"a.ITEM_ID\"],\"cols\":[],\"measures\":[\"a.6\",\"a.{6}\"],"
				+ "\"data\":[[\"B\",75,0.75],[\"A\",25,0.25]]}", body.toString());
		assertEquals("SELECT ITEM_ID C0, SUM(AMT_6) C1, SUM(AMT_6) C2 FROM RPT.BI_DATA WHERE ITEM_ID in (?, ?)"
				+ " AND ORGAN_ID = ? AND REPORT_DATE = ? GROUP BY ITEM_ID ORDER BY C1 DESC, C0", props.get("_query_sql"));

		// a condition on the organ column that gives no SQL leaves the organ restricted
		entry.setQueryables(Collections.singletonMap("a", query("001", "20240131", "ORGAN_ID", "[a,b]", null)));
		// The same props map is reused, so its "_query_sql" is overwritten by this run.
		new ReportDataServiceImpl().getBiBody(targets, entry, props);
		assertEquals("SELECT ITEM_ID C0, SUM(AMT_6) C1, SUM(AMT_6) C2 FROM RPT.BI_DATA WHERE ORGAN_ID = ? AND REPORT_DATE = ?"
				+ " GROUP BY ITEM_ID ORDER BY C1 DESC, C0", props.get("_query_sql"));
	}

	/**
	 * The blank organ is trimmed to null, so no organ condition is added and organ 002's row
	 * counts. Item A totals 25 + 100 = 125, giving 0.2 and 0.8, and B's only row gives 75/75 = 1;
	 * with no sorts the order is just C0, C1.
	 */
	@Test
	public void rowAndColumnFieldsGroupTogetherAndRatioIsWithinTheRow() {
		// 行：条目；列：机构与 6 的合计占同一条目合计的比例(ratio 2)；不限机构
		Graph graph = graph(Arrays.asList(field("a.ITEM_ID", 0, 0, 0)),
				Arrays.asList(field("a.ORGAN_ID", 0, 0, 0), field("a.6", 1, 1, 2)), null);
		Entry entry = new Entry() {
			public byte getType() {
				return 3;
			}
		};
		entry.setEntry(graph);
		entry.setQueryables(Collections.singletonMap("a", query("", "20240131", "ITEM_ID", "in", "'A','B'")));
		Map<String, Object> props = new HashMap<>();

		Object body = new ReportDataServiceImpl().getBiBody(targets, entry, props);

		assertEquals("{\"indexset\":\"a\",\"rows\":[\"a.ITEM_ID\"],\"cols\":[\"a.ORGAN_ID\"],\"measures\":[\"a.6\"],"
				+ "\"data\":[[\"A\",\"001\",0.2],[\"A\",\"002\",0.8],[\"B\",\"001\",1]]}", body.toString());
		assertEquals("SELECT ITEM_ID C0, ORGAN_ID C1, SUM(AMT_6) C2 FROM RPT.BI_DATA WHERE ITEM_ID in (?, ?) AND REPORT_DATE = ?"
				+ " GROUP BY ITEM_ID, ORGAN_ID ORDER BY C0, C1", props.get("_query_sql"));
	}

	/**
	 * A null sorts list leaves the ORDER BY to the dimensions alone.
	 */
	private static Graph graph(List<GroupField> rows, List<GroupField> cols, List<SortField> sorts) {
		Graph graph = new Graph();
		graph.setRows(rows);
		graph.setCols(cols);
		graph.setSort(sorts);
		return graph;
	}

	/** 报文中的图表字段(同 BiEntryBuilder 由 JSON 读入) */
	private static GroupField field(String field, int property, int aggregate, int ratio) {
		return GSON.fromJson("{\"field\":\"" + field + "\",\"property\":" + property + ",\"aggregate\":" + aggregate
				+ ",\"ratio\":" + ratio + "}", GroupField.class);
	}

	private static SortField sort(String field, int order) {
		return GSON.fromJson("{\"field\":\"" + field + "\",\"order\":" + order + "}", SortField.class);
	}

	/** 机构、日期与一个条件 */
	private static Queryable query(String organ, String date, String field, String operator, String value) {
		QueryConditionable condition = new QueryConditionable() {
			public String getFiledname() {
				return field;
			}

			public String getOperator() {
				return operator;
			}

			public String getFiledValue() {
				return value;
			}

			public String getFiledValue1() {
				return null;
			}
		};
		return new Queryable() {
			public Map<String, QueryConditionable> getConditionMap() {
				return Collections.singletonMap(field, condition);
			}

			public String getOrganid() {
				return organ;
			}

			public String getOrginFiled() {
				return "ORGAN_ID";
			}

			public String getReportDate() {
				return date;
			}

			public String getReportDateFiled() {
				return "REPORT_DATE";
			}

			public void setOrganid(String organId) {
			}

			public void setOrganidFiled(String organField) {
			}

			public void setReportDate(String reportDate) {
			}

			public void setReportDatefiled(String reportDateField) {
			}
		};
	}
}
