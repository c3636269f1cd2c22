package com.ec.report.core.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataGroupAreaable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetbase;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.commons.lang3.StringUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 报表填充：表头一行，分组区域一行明细(机构、条目、栏目 1)，其下一行为合计(sum)与固定公式。
 * 存储表 BODY_DATA 的主键为 机构、日期、条目，数据规则排除条目 003。
 * 报表模型(report/model/json)在 pom 的编译排除中，测试时把它编译到临时目录再加载。
 */
public class ReportBodyBuilderTest {

	private static final DataSourceConfig ORACLE = dataSource("body_oracle;MODE=Oracle", 1);

	private static final DataSourceConfig MYSQL = dataSource("body_mysql;MODE=MySQL", 5);

	private static final String MODEL = "com.renmefen.report.web.report.model.json.";

	private static ClassLoader model;

	private final ReportDataServiceImpl engine = new ReportDataServiceImpl();

	@BeforeClass
	public static void compileModel() throws Exception {
		Path out = Files.createTempDirectory("report-model");
		String classpath = StringUtils.join(Arrays.asList(location(Gson.class), location(StringUtils.class),
				location(ReportBodyBuilder.class)), java.io.File.pathSeparator);
		List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-encoding", "UTF-8", "-d", out.toString(), "-cp", classpath));
		// LockEntityDeserializer 本身编译不过，与本测试无关
		try (Stream<Path> files = Files.list(Paths.get(System.getProperty("basedir", "."),
				"src/main/java/com/renmefen/report/web/report/model/json"))) {
			files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("LockEntityDeserializer.java"))
					.forEach(f -> args.add(f.toString()));
		}
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		assertEquals(err.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, err, err, args.toArray(new String[0])));
		model = new URLClassLoader(new URL[] { out.toUri().toURL() }, ReportBodyBuilderTest.class.getClassLoader());
	}

	@BeforeClass
	public static void fillStorage() throws Exception {
		for (DataSourceConfig ds : new DataSourceConfig[] { ORACLE, MYSQL }) {
			try (Connection con = ((JdbcDataSource) ds.getDataSource()).getConnection(); Statement st = con.createStatement()) {
				st.execute("create table BODY_DATA (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(10), AMT_1 decimal(18,2))");
				// 其它机构、其它日期与规则排除的行不应出现
				st.execute("insert into BODY_DATA values ('001', '20240131', '004', 30), ('002', '20240131', '001', 999),"
						+ " ('001', '20240131', '002', 50), ('001', '20231231', '001', 80), ('001', '20240131', '001', 100),"
						+ " ('001', '20240131', '005', 20), ('001', '20240131', '003', 7)");
			}
		}
	}

	@Test
	public void detailRowsExpandAndFixedCellsAreEvaluated() throws Exception {
		// 不经 QueryConverter(getQueryables() 为 null)：机构、日期取自查询项的值
		ReportFormateEntityable rfe = deserialize(template("false", 20));
		Map<String, Object> props = new HashMap<>();
		engine.getReportBody(targets(ORACLE), rfe, props);

		assertEquals("机构", data(rfe, 0, 0));
		String[][] expected = { { "001", "001", "100" }, { "001", "002", "50" }, { "001", "004", "30" }, { "001", "005", "20" } };
		for (int i = 0; i < expected.length; i++) {
			for (int c = 0; c < 3; c++) {
				assertEquals(expected[i][c], data(rfe, 1 + i, c));
			}
			assertEquals("a.001^20240131^" + expected[i][1] + ".{1}", cell(rfe, 1 + i, 2).getPersistFormat());
		}
		assertEquals("a.001^20240131^002.{ITEM_ID}", cell(rfe, 2, 1).getPersistFormat());
		// 合计行下移：sum 按全部范围，固定公式按机构、日期取值
		assertEquals("合计", data(rfe, 5, 0));
		assertEquals("200", data(rfe, 5, 1));
		assertEquals("150", data(rfe, 5, 2));
		DataGroupAreaable area = (DataGroupAreaable) rfe.getDataArea().get(0);
		assertEquals(4, get(area, "getTotalRow"));
		assertEquals(3, get(area, "getOtherRow"));
		assertEquals(2, ((List<?>) props.get("_query_sql")).size());
	}

	@Test
	public void queryConditionsFilterRows() throws Exception {
		ReportFormateEntityable rfe = deserialize(template("false", 20));
		Map<String, Object> params = new HashMap<>();
		params.put("organ", "001");
		params.put("date", "20240131");
		// 树查询的 in：QueryConverter 把值改为 '002','004'
		params.put("items", "002,004");
		convertQuery(rfe, params);
		engine.getReportBody(targets(ORACLE), rfe, new HashMap<String, Object>());

		assertEquals("002", data(rfe, 1, 1));
		assertEquals("004", data(rfe, 2, 1));
		assertEquals("合计", data(rfe, 3, 0));
		assertEquals("80", data(rfe, 3, 1));
	}

	@Test
	public void pagingReturnsThePageAndTheTotal() throws Exception {
		// ROW_NUMBER() 与 LIMIT 两种分页
		for (DataSourceConfig ds : new DataSourceConfig[] { ORACLE, MYSQL }) {
			ReportFormateEntityable rfe = deserialize(template("true", 3));
			DataGroupAreaable area = (DataGroupAreaable) rfe.getDataArea().get(0);
			area.setPagenumber(2);
			Map<String, Object> params = new HashMap<>();
			params.put("organ", "001");
			params.put("date", "20240131");
			convertQuery(rfe, params);
			engine.getReportBody(targets(ds), rfe, new HashMap<String, Object>());

			assertEquals("005", data(rfe, 1, 1));
			assertEquals("合计", data(rfe, 2, 0));
			assertEquals(4, get(area, "getTotalRow"));
			assertArrayEquals(new int[] { 2, 2 }, (int[]) get(area, "getPagination"));
			assertTrue((Boolean) get(area, "islastpage"));
		}
	}

	/** 报表格式：第 0 行表头，第 1 行明细(区域 [1,0,1,2])，第 2 行合计 */
	private static String template(String ispage, int pagerowsize) {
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

	private static String c(String data, String formula) {
		return "[\"1\",\"1\",\"\",\"" + data + "\",\"\",\"" + formula + "\",\"\",\"\",\"\"]";
	}

	private static String query(String lable, String type, String name, String field, String op, String value) {
		return "{\"lable\":\"" + lable + "\",\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"field\":\"" + field
				+ "\",\"indexset\":[\"a.${" + field + "}\"],\"logicaloperation\":\"" + op + "\",\"value\":\"" + value + "\"}";
	}

	/** ReportEntryBuilder.deserializer */
	private static ReportFormateEntityable deserialize(String json) throws Exception {
		return (ReportFormateEntityable) model.loadClass(MODEL + "ReportEntryBuilder").getMethod("deserializer", String.class)
				.invoke(null, json);
	}

	/** QueryConverter.deserialize */
	private static void convertQuery(ReportFormateEntityable rfe, Map<String, Object> params) throws Exception {
		model.loadClass(MODEL + "QueryConverter").getMethod("deserialize", Entry.class, Map.class).invoke(null, rfe, params);
	}

	private static Object get(Object bean, String getter) throws Exception {
		return bean.getClass().getMethod(getter).invoke(bean);
	}

	private static String location(Class<?> type) throws Exception {
		return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	private static CellDataMetaable cell(ReportFormateEntityable rfe, int r, int c) {
		return rfe.getDataMeta().getRowColumn(r, c);
	}

	private static String data(ReportFormateEntityable rfe, int r, int c) {
		return String.valueOf(cell(rfe, r, c).getData());
	}

	private static DataSourceConfig dataSource(String db, int type) {
		JdbcDataSource source = new JdbcDataSource();
		source.setURL("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
		return new DataSourceConfig() {
			public Object getDataSource() {
				return source;
			}

			public int getType() {
				return type;
			}
		};
	}

	/** 指标集 a 的表存储：主键 机构、日期、条目，栏目 1 在 AMT_1 */
	private static Targetbase targets(DataSourceConfig ds) {
		return new Targetbase() {
			@Override
			public TargetSupport getTargetSupport(String indexsetCode, String organId, String date) {
				TargetSupport ts = new TargetSupport("a", "1", "2", "BODY_DATA", "#{ITEM_ID,itemRule}", ds);
				ts.addTarget(new RepportTarget("ORGAN_ID", "ORGAN_ID", null, "1", true, 1));
				ts.addTarget(new RepportTarget("REPORT_DATE", "REPORT_DATE", null, "2", true, 2));
				ts.addTarget(new RepportTarget("ITEM_ID", "ITEM_ID", null, "3", true, 3));
				ts.addTarget(new RepportTarget("AMT_1", "AMT_1", "1", "6", false, null));
				return "a".equals(indexsetCode) ? ts : null;
			}

			public String getDataRuleResult(String column, String ruleClass) {
				return column + " <> '003'";
			}

			public String getReportName(String indexsetCode, String date) {
				return null;
			}

			public Map<String, String> getItemMapping(String indexsetCode, String date) {
				return null;
			}

			public Map<String, String> getTargetName(String indexsetCode, String date) {
				return null;
			}

			public Map<String, String> getTargetName(String indexsetCode, String startDate, String endDate) {
				return null;
			}

			public List<Map<String, Object>> getTargetMapping(String indexsetCode, String date) {
				return null;
			}

			public List<Map<String, Object>> getTargetMapping(String indexsetCode, String startDate, String endDate) {
				return null;
			}

			public DataSourceConfig getDataSource(String indexsetCode, String date) {
				return ds;
			}

			public DataSourceConfig getDataSource(String dscode) {
				return ds;
			}

			public String getTableRuleStr(String ruleId) {
				return null;
			}
		};
	}
}
