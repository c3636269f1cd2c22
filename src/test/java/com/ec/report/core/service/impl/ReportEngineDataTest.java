/*
 * Checks formula evaluation against stored data: makeReportValueHook reads each reference from
 * RPT.IDX_DATA for one organ and date, through the storage rule of index set a and a data rule
 * that excludes item 003. FunctionEngine.put registers script functions that formulas can call.
 * makeRecalculateHook takes values from props before reading storage, and getFormulaExplain swaps
 * references for the names returned by the overridden FixedTargets methods. The FixedTargets is
 * built once and shared by every test.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;

import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.fun.FunctionEngine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** 引用按存储规则取数：H2(Oracle 模式)中的存储表 RPT.IDX_DATA，指标集 a */
public class ReportEngineDataTest {

	/**
	 * Shared by all tests. The anonymous subclass below fixes the report, item and target names
	 * that getFormulaExplain uses.
	 */
	private static FixedTargets targets;

	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	@BeforeClass
	public static void fillStorage() throws Exception {
		// The rows for another organ and another date come first, so a missing organ or date
		// condition would pick them up.
		JdbcDataSource db = FixedTargets.h2Oracle("engine_data", "create schema RPT",
				"create table RPT.IDX_DATA (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(10),"
						+ " AMT_1 number(18,2), AMT_2 number(18,2))",
				// 其它机构、其它日期的行在前，少了条件就会取错
				"insert into RPT.IDX_DATA values ('002', '20240131', '001', 999, 999), ('001', '20231231', '001', 80, null),"
						+ " ('001', '20240131', '001', 100, 4), ('001', '20240131', '002', 50, 0), ('001', '20240131', '003', 7, 7)");
		TargetSupport ts = new TargetSupport("a", "1", "2", "RPT.IDX_DATA", "#{ITEM_ID,itemRule}", FixedTargets.oracle(db));
		ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
		ts.addTarget(new RepportTarget("REPORT_DATE", "REPORT_DATE", null, "2", true, 2));
		ts.addTarget(new RepportTarget("ITEM_ID", "ITEM_ID", null, "3", true, 3));
		ts.addTarget(new RepportTarget("AMT_1", "AMT_1", "1", "6", false, null));
		ts.addTarget(new RepportTarget("AMT_2", "AMT_2", "2", "6", false, null));
		// 表存储，数据规则排除条目 003；报表、条目与栏目的名称供公式解释
		targets = new FixedTargets(ts) {
			@Override
			public String getReportName(String indexsetCode, String date) {
				return "资产表";
			}

			@Override
			public Map<String, String> getItemMapping(String indexsetCode, String date) {
				return Collections.singletonMap("001", "现金");
			}

			@Override
			public Map<String, String> getTargetName(String indexsetCode, String date) {
				return Collections.singletonMap("1", "余额");
			}
		}.dataRule(" <> '003'");
	}

	@Test
	public void referencesReadTheValueColumnOfTheirRow() {
		Hook<ReportValue, String> hook = engine.makeReportValueHook("001", "20240131", targets, null);
		// Items 001 and 002, target 1: 100 + 50 = 150. The braced {1} and the plain 1 address the
		// same column.
		assertEquals("150", hook.process("a.001.1 + a.002.{1}").toString());
		// AMT_1 over AMT_2 for item 001: 100 / 4 = 25.
		assertEquals("25", hook.process("a.001.1 / a.001.2").toString());
		// 上月(跨年)；n 取绝对值
		assertEquals("80", hook.process("pm(a.001.1, 1)").toString());
		// pm(..., -1) also reads the previous month because n is taken as an absolute value: 100 +
		// 80 = 180.
		assertEquals("180", hook.process("a.001.1 + pm(a.001.1, -1)").toString());
		// 没有行、数据规则排除、没有存储规则：空值
		assertEquals("", hook.process("a.009.1").toString());
		// Item 003 has a row (7), but the data rule hides it.
		assertEquals("", hook.process("a.003.1").toString());
		// Index set b has no storage rule, so the reference reads nothing.
		assertEquals("", hook.process("b.001.1").toString());
	}

	@Test
	public void userFunctionsAreCallableInFormulas() {
		// Registers a script function by its source text. Any hook made afterwards can call it by
		// name.
		FunctionEngine.put("function ratio(a, b) { return b == 0 ? 0 : a / b; }");
		Hook<ReportValue, String> hook = engine.makeReportValueHook("001", "20240131", targets, null);
		assertEquals("25", hook.process("ratio(a.001.1, a.001.2)").toString());
		// a.002.2 is stored as 0, so the function's own b == 0 branch returns 0.
		assertEquals("0", hook.process("ratio(a.001.1, a.002.2)").toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aFunctionBodyThatDoesNotCompileThrows() {
		// The parameter list is not closed, so put rejects the source with an
		// IllegalArgumentException.
		FunctionEngine.put("function broken( { return 1; }");
	}

	@Test
	public void recalculateHookPrefersPropsForTheCurrentPeriod() {
		Map<String, Object> props = new HashMap<>();
		// A prop value can be a ReportValue or a plain object such as the Integer below.
		props.put("a.001.1", new ReportValue((byte) 0, "10"));
		props.put("a.002.{1}", 5);
		Hook<ReportValue, String> hook = engine.makeRecalculateHook("001", "20240131", targets, props);
		// Both references are found in props: 10 + 5 = 15, not the stored 150.
		assertEquals("15", hook.process("a.001.1 + a.002.{1}").toString());
		// 键按原文或左公式写法匹配：a.002.1 不匹配键 a.002.{1}；其它期间从存储读取
		assertEquals("104", hook.process("a.002.1 + a.001.2 + pm(a.001.1, 1) - a.001.1 * 3").toString());
	}

	@Test
	public void explainReplacesReferencesByNames() {
		// The {R1} prefix is dropped and a.001.{1} becomes the report, item and target names. In
		// a.002.RMB.2, item 002 and target 2 have no names, so only the report name is replaced.
		assertEquals("pc(资产表.现金.余额) + 资产表.002.RMB.2",
				engine.getFormulaExplain(targets, "001", "20240131", null, "pc({R1}.a.001.{1}) + a.002.RMB.2"));
	}
}
