package com.ec.report.core.service.impl;

import static org.junit.Assert.assertEquals;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.validate.ReportValidateable;
import com.ec.report.core.engine.validate.Ruleable;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** 行校验：H2(Oracle 模式)存储表 RPT.VAL_DATA，主键 ORGAN_ID、ITEM_NO(数值) */
public class ReportValidatorTest {

	private static final JdbcDataSource DB = new JdbcDataSource();

	private static FixedTargets targets;

	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	@BeforeClass
	public static void fillStorage() throws Exception {
		DB.setURL("jdbc:h2:mem:engine_validate;MODE=Oracle;DB_CLOSE_DELAY=-1");
		try (Connection con = DB.getConnection(); Statement st = con.createStatement()) {
			st.execute("create schema RPT");
			st.execute("create table RPT.VAL_DATA (ORGAN_ID varchar(10), ITEM_NO number(10), AMT_6 number(18,2),"
					+ " AMT_8 number(18,2), V_STATE varchar(200))");
			st.execute("insert into RPT.VAL_DATA values ('861', 10004, 5, 50, null), ('861', 10005, null, 20, null),"
					+ " ('861', 10008, 7, 500, '6:1,8:0'), ('861', 10009, null, null, null)");
		}
		TargetSupport ts = new TargetSupport("bluecheck", "1", "2", "RPT.VAL_DATA", null, FixedTargets.oracle(DB));
		ts.addTarget(new RepportTarget("ITEM_NO", "ITEM_NO", null, "3", true, 2));
		ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
		ts.addTarget(new RepportTarget("AMT_6", "AMT_6", "6", "6", false, null));
		ts.addTarget(new RepportTarget("AMT_8", "AMT_8", "8", "6", false, null));
		ts.addTarget(new RepportTarget("VALIDATE_STATE", "V_STATE", null, "7", false, null));
		targets = new FixedTargets(ts);
	}

	/** 规则：Oracle(1) 下为 sql，其它数据库类型没有条件(同 BaseValidateFormula) */
	private static Ruleable rule(String column, String sql) {
		return new Ruleable() {
			public String getFormula() {
				return column;
			}

			public String getSQL(int dbType) {
				return dbType == 1 ? sql : "";
			}

			public int getType() {
				return 6;
			}
		};
	}

	/** ${6} 不为空，${{8}} 在 0..100 之间：同 ValidateFormulaISNOTNULL、ValidateFormulaBETWEEN 的条件；${{8}} 是 ValidateFormulaController 的列键写法 */
	private static Map<String, ReportValidateable> rules() {
		Ruleable notNull = rule("${6}", "(${6} is not null )");
		Ruleable between = rule("${8}", "(${8} >= 0 and ${8} <= 100)");
		// 没有条件(null)的规则略过
		Ruleable none = rule("${8}", null);
		Map<String, ReportValidateable> rules = new LinkedHashMap<>();
		rules.put("${6}", () -> Arrays.asList(notNull));
		rules.put("${{8}}", () -> Arrays.asList(between, none));
		return rules;
	}

	@Test
	public void rowsBreakingARuleGetZeroAndOnlyRequestedRowsComeBack() {
		List<Map<String, Integer>> result = engine.reportValidateLine(targets, "bluecheck", rules(),
				Arrays.asList("861^10008", "861^10004", "861^10005", "861^99999"));
		assertEquals("[{KEYS=861^10008, ${6}=1, ${{8}}=0}, {KEYS=861^10004, ${6}=1, ${{8}}=1},"
				+ " {KEYS=861^10005, ${6}=0, ${{8}}=1}]", result.toString());
	}

	@Test
	public void viewReadsTheStoredValidateState() {
		List<Map<String, Integer>> result = engine.viewReportValidateResult(targets, "bluecheck", rules(),
				Arrays.asList("861^10008", "861^10004"));
		assertEquals("[{KEYS=861^10008, ${6}=1, ${{8}}=0}, {KEYS=861^10004}]", result.toString());
	}
}
