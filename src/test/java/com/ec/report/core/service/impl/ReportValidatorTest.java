/*
 * Checks row validation on RPT.VAL_DATA, where rows are keyed by organ and item number.
 * reportValidateLine asks for the SQL condition of each rule and reports, for each requested key
 * found in the table, 1 where the row meets every condition under a column key and 0 where it does
 * not. viewReportValidateResult instead reads the result stored in the state column. The rules map
 * is built fresh by rules() for each call.
 */
package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.validate.ReportValidateable;
import com.ec.report.core.engine.validate.Ruleable;
import com.renmefen.report.web.validate.model.ValidateFormulaBETWEEN;
import com.renmefen.report.web.validate.model.ValidateFormulaISNOTNULL;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** 行校验：H2(Oracle 模式)存储表 RPT.VAL_DATA，主键 ORGAN_ID、ITEM_NO(数值) */
public class ReportValidatorTest {

	/**
	 * Shared by both tests, built once in fillStorage.
	 */
	private static FixedTargets targets;

	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	@BeforeClass
	public static void fillStorage() throws Exception {
		// Row 10009 has no values and no state. Row 10008 already holds a stored state text.
		JdbcDataSource db = FixedTargets.h2Oracle("engine_validate", "create schema RPT",
				"create table RPT.VAL_DATA (ORGAN_ID varchar(10), ITEM_NO number(10), AMT_6 number(18,2),"
						+ " AMT_8 number(18,2), V_STATE varchar(200))",
				"insert into RPT.VAL_DATA values ('861', 10004, 5, 50, null), ('861', 10005, null, 20, null),"
						+ " ('861', 10008, 7, 500, '6:1,8:0'), ('861', 10009, null, null, null)");
		TargetSupport ts = new TargetSupport("bluecheck", "1", "2", "RPT.VAL_DATA", null, FixedTargets.oracle(db));
		// ITEM_NO is added before ORGAN_ID but has key position 2, so keys read organ^item, as in
		// 861^10008.
		ts.addTarget(new RepportTarget("ITEM_NO", "ITEM_NO", null, "3", true, 2));
		ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
		ts.addTarget(new RepportTarget("AMT_6", "AMT_6", "6", "6", false, null));
		ts.addTarget(new RepportTarget("AMT_8", "AMT_8", "8", "6", false, null));
		// The validation state target is stored in the V_STATE column.
		ts.addTarget(new RepportTarget("VALIDATE_STATE", "V_STATE", null, "7", false, null));
		targets = new FixedTargets(ts);
	}

	/**
	 * ${6} 不为空(ValidateFormulaISNOTNULL)，${{8}} 在 0..100 之间(ValidateFormulaBETWEEN)：Oracle(1) 下的条件为
	 * (${6} is not null )、(${8} >= 0 and ${8} <= 100)；${{8}} 是 ValidateFormulaController 的列键写法
	 */
	private static Map<String, ReportValidateable> rules() {
		ValidateFormulaISNOTNULL notNull = new ValidateFormulaISNOTNULL();
		notNull.setTargetField("bluecheck.6");
		ValidateFormulaBETWEEN between = new ValidateFormulaBETWEEN();
		between.setTargetField("bluecheck.{8}");
		between.setMin(0);
		between.setMax(100);
		// 没有条件(null)的规则略过
		Ruleable none = new Ruleable() {
			public String getFormula() {
				return "${8}";
			}

			public String getSQL(int dbType) {
				return null;
			}

			public int getType() {
				return 6;
			}
		};
		Map<String, ReportValidateable> rules = new LinkedHashMap<>();
		// Each map key is the column key reported in the result. The value is a lambda that
		// returns that key's rules.
		rules.put("${6}", () -> Arrays.asList(notNull));
		rules.put("${{8}}", () -> Arrays.asList(between, none));
		return rules;
	}

	@Test
	public void rowsBreakingARuleGetZeroAndOnlyRequestedRowsComeBack() {
		// Key 861^99999 has no row and does not appear in the result, while the other keys keep
		// the order in which they were asked for.
		List<Map<String, Integer>> result = engine.reportValidateLine(targets, "bluecheck", rules(),
				Arrays.asList("861^10008", "861^10004", "861^10005", "861^99999"));
		// 10008: AMT_6 = 7 is set, giving 1, but AMT_8 = 500 is outside 0..100, giving 0. 10004
		// passes both rules. 10005 has a null AMT_6, giving 0, and AMT_8 = 20, giving 1.
		assertEquals("[{KEYS=861^10008, ${6}=1, ${{8}}=0}, {KEYS=861^10004, ${6}=1, ${{8}}=1},"
				+ " {KEYS=861^10005, ${6}=0, ${{8}}=1}]", result.toString());
	}

	@Test
	public void viewReadsTheStoredValidateState() {
		List<Map<String, Integer>> result = engine.viewReportValidateResult(targets, "bluecheck", rules(),
				Arrays.asList("861^10008", "861^10004"));
		// 10008's stored text '6:1,8:0' comes back as ${6}=1 and ${{8}}=0. 10004 has no stored
		// state, so its entry holds only KEYS.
		assertEquals("[{KEYS=861^10008, ${6}=1, ${{8}}=0}, {KEYS=861^10004}]", result.toString());
	}
}
