/*
 * Tests indicator target rules end to end on in-memory H2 databases in Oracle or DB2 mode. setUp
 * creates two joinable loan tables and a STORE schema holding the storage table. It registers two
 * data sources on that one database, with default schemas PUBLIC and STORE, then a data model with
 * a table storage rule and column mappings, and index sets name and name + "p". rule() builds the
 * editor's JSON. saveAndRun() saves a rule, checks its mapped formulas and processing details, and
 * runs its stored SQL through the controller after forH2 adjusts it. It then returns the rows
 * stored(). The tests cover preview, update and delete, a large group count, column-dimension
 * pivots per dialect, drill-down and a report's data map.
 */
package com.renmefen.report.web.dsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.design.ReportTemplate;
import com.renmefen.report.web.dsmanager.model.RuleProcessingDetailEntity;
import com.renmefen.report.web.dsmanager.service.RuleProcessingDetailService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Indicator target rules on H2 sources in Oracle and DB2 mode: two joined loan tables, a status condition, organ and
 * date as common dimensions, the product as row (mapped to indicators), balance and interest as measures, written into
 * the storage table STORE.IDX_DATA of the same database.
 */
public class TargetRuleJobsTest extends WebTestBase {

	/**
	 * Reads processing details by rule code in saveAndRun.
	 */
	@Resource
	private RuleProcessingDetailService ruleProcessingDetailService;

	private static String url(String name, String mode) {
		// The same name and mode always open the same database. DB_CLOSE_DELAY=-1 keeps it alive
		// between connections.
		return "jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
	}

	/** source and storage tables, the two data sources, a model with its table storage rule and mappings, index sets */
	private String setUp(String name, String mode, String dstype) throws Exception {
		try (Connection conn = DriverManager.getConnection(url(name, mode), "sa", ""); Statement st = conn.createStatement()) {
			st.execute("create table LOAN_ACCT (ACCT_NO varchar(10), ORGAN_ID varchar(10), REPORT_DATE varchar(8), PRODUCT varchar(10), BAL decimal(18,2), INT_AMT decimal(18,2))");
			st.execute("create table ACCT_INFO (ACCT_NO varchar(10), STATUS varchar(1), CHANNEL varchar(1))");
			// Product O'D carries an apostrophe, written '' inside the literal; rowMap maps it to
			// I002.
			st.execute("insert into LOAN_ACCT values ('A1','001','20240131','P1',100,1), ('A2','001','20240131','P1',50,2),"
					+ " ('A3','001','20240131','O''D',70,3), ('A4','002','20240131','P1',10,4), ('A5','002','20240131','O''D',999,9)");
			// A5 has status C, so the rule's STATUS = 'N' condition drops it. The channels split
			// the accounts into X (A1, A3, A5) and Y (A2, A4).
			st.execute("insert into ACCT_INFO values ('A1','N','X'), ('A2','N','Y'), ('A3','N','X'), ('A4','N','Y'), ('A5','C','X')");
			st.execute("create schema STORE");
			st.execute("create table STORE.IDX_DATA (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(20), REPORT_ID varchar(20),"
					+ " AMT_1 decimal(18,2), AMT_2 decimal(18,2), AMT_3 decimal(18,2), AMT_4 decimal(18,2))");
			// rows the rules update (index sets name and name + "p"), and one of another index set they leave alone
			st.execute("insert into STORE.IDX_DATA values ('001','20240131','I001','" + name + "',0,0,null,null),"
					+ " ('001','20240131','I001','" + name + "p',0,0,0,0), ('001','20240131','I001','OTHER',5,5,5,5)");
		}
		// Both data sources point at the same database. The first, named after the test, reads the
		// source tables; the second, with suffix "st", serves the storage rule. dstype is "1" with
		// Oracle mode and "2" with DB2 mode in these tests.
		for (String[] ds : new String[][] { { name, "PUBLIC" }, { name + "st", "STORE" } }) {
			mvc.perform(post("/report/datasource/addOrUpdateDataSource").param("type", "add").param("dscode", ds[0])
					.param("dsname", ds[0]).param("dstype", dstype).param("dsdriver", "org.h2.Driver").param("dsurl", url(name, mode))
					.param("username", "sa").param("userpwd", "").param("defaultschema", ds[1])).andExpect(jsonPath("$.code").value(1));
		}
		mvc.perform(post("/report/datamodel/addDataModel").param("modelCode", name).param("modelName", name).param("description", ""))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/storerules/addStoreRule").param("modelCode", name).param("beginDate", "2024-01-01")
				.param("endDate", "2099-12-31").param("dscode", name + "st").param("storeType", "2").param("stroageschema", "STORE")
				.param("tableName", "IDX_DATA").param("validateResultTable", "").param("storeContent", "STORE.IDX_DATA")
				.param("storeOperateType", "1")).andExpect(jsonPath("$.code").value(1));
		// The model is new, so the first listed storage rule is the one just added.
		String ruleId = JSONObject.parseObject(mvc.perform(get("/report/storerules/list").param("pageNum", "1").param("pageSize", "10")
				.param("modelCode", name)).andReturn().getResponse().getContentAsString()).getJSONArray("list").getJSONObject(0).getString("ruleId");
		// Each entry is source column, mapping name, mapping column and number. AMT_1 to AMT_4 map
		// to VALUE numbered 1 to 4, matching the target codes .1 to .4 that the rules' indicators
		// end in.
		String[][] maps = { { "ORGAN_ID", "1", "ORGAN_ID", "" }, { "REPORT_DATE", "2", "REPORT_DATE", "" }, { "ITEM_ID", "4", "ITEM_ID", "" },
				{ "REPORT_ID", "5", "REPORT_ID", "" }, { "AMT_1", "6", "VALUE", "1" }, { "AMT_2", "6", "VALUE", "2" },
				{ "AMT_3", "6", "VALUE", "3" }, { "AMT_4", "6", "VALUE", "4" } };
		MockHttpServletRequestBuilder mapping = post("/report/storageMapping/insertOrUpdateBatch").param("modelCode", name).param("ruleId", ruleId);
		for (int i = 0; i < maps.length; i++) {
			// Indexed names such as list[0].srcCol let the request bind as a list of mappings.
			String p = "list[" + i + "].";
			mapping.param(p + "srcCol", maps[i][0]).param(p + "mappingName", maps[i][1]).param(p + "mappingCol", maps[i][2])
					.param(p + "mappingColType", "1").param(p + "mappingColNum", maps[i][3]).param(p + "remarks", maps[i][3].isEmpty() ? "" : "amount " + maps[i][3])
					.param(p + "primaryKey", "0").param(p + "type", "add");
		}
		mvc.perform(mapping).andExpect(jsonPath("$.code").value(1));
		// Generates both index sets from the model: name for row-only rules and name + "p" for
		// pivot rules.
		for (String set : new String[] { name, name + "p" }) {
			mvc.perform(post("/report/datamodel/generation").param("modelCode", name).param("indexsetCode", set).param("indexsetName", set)
					.param("beginDate", "2024-01-01").param("endDate", "2099-12-31")).andExpect(jsonPath("$.code").value(1));
		}
		return ruleId;
	}

	private static final String ROWS = "[{'fieldName':'PRODUCT','tableName':'a','fullName':'a.PRODUCT','groupType':'dimension'}]";

	/**
	 * The editor's rule (' stands for " and ` for '); the data source is the test's name, rule code and index set the
	 * given code. Without column dimensions a measure goes to one storage column, with them one per column value.
	 */
	private static String rule(String name, String code, String storageRuleId, String type, String rows, String columns, String columnMap) {
		// The same query definition serves as the first query and as parentQueryDef of the joined
		// ACCT_INFO.
		String a = "{'table':'LOAN_ACCT','displayName':'a','sql':'select * from LOAN_ACCT'}";
		// reportId is the code, so stored rows carry REPORT_ID = code, which stored() filters on.
		// The ' characters are replaced before the ` characters; swapping the order would turn the
		// SQL quotes from ` into " as well. columnMap keys are the measure alone, or
		// channel|measure when there are column dimensions.
		return ("{'ruleCode':'" + code + "','ruleName':'loans " + code + "','ruleClass':'1','startDate':'2024-01-01','failDate':'2099-12-31',"
				+ "'ruleProperty':'1','ruleCycle':'M','ruleStatus':'1','description':'','type':'" + type + "','ruleJson':{"
				+ "'dataSourceId':'" + name + "','storageRuleId':'" + storageRuleId + "','reportId':'" + code + "',"
				+ "'fieldDefs':[{'dbName':'ORGAN_ID','remarks':'organ','tableName':'a','columnType':'organ_id'},"
				+ "{'dbName':'REPORT_DATE','remarks':'date','tableName':'a','columnType':'report_date'}],"
				+ "'queryDefs':[" + a + ",{'table':'ACCT_INFO','displayName':'b','sql':'select * from ACCT_INFO','relationship':'left',"
				+ "'relationshipFields':[{'leftField':'ACCT_NO','rightField':'ACCT_NO'}],'parentQueryDef':" + a + ",'params':[]}],"
				+ "'conditionDefts':{'oprator':'and','rules':[{'alia':'b','tableName':'ACCT_INFO','fieldName':'STATUS','funName':'=','type':'string','value':'N'}],"
				+ "'rulesGroup':[],'sql':'b.STATUS = `N`'},"
				+ "'groupDefts':{'columns':" + columns + ",'rows':" + rows + ","
				+ "'metric':[{'fieldName':'BAL','tableName':'a','functionName':'SUM(%s)','groupType':'metric'},"
				+ "{'fieldName':'INT_AMT','tableName':'a','functionName':'SUM(%s)','groupType':'metric'}],"
				+ "'publicdimension':[{'fieldName':'ORGAN_ID','tableName':'a','fieldType':'organ_id'},"
				+ "{'fieldName':'REPORT_DATE','tableName':'a','fieldType':'report_date'}]},"
				+ "'rowMap':{'P1':'I001','O`D':'I002'},'columnMap':" + columnMap + "}}").replace('\'', '"').replace('`', '\'');
	}

	/**
	 * Uses the name as rule code and index set, with no column dimensions and one storage column
	 * per measure.
	 */
	private static String rule(String name, String storageRuleId, String type, String rows) {
		return rule(name, name, storageRuleId, type, rows, "[]", "{'SUM(a.BAL)':'AMT_1','SUM(a.INT_AMT)':'AMT_2'}");
	}

	/**
	 * Only status-N accounts count. 001 P1: A1 + A2 = 100 + 50 = 150, interest 1 + 2 = 3. 001 O'D:
	 * A3 = 70, interest 3. 002 P1: A4 = 10, interest 4. AMT_3 and AMT_4 stay null.
	 */
	private static final List<String> EXPECTED = Arrays.asList("001|20240131|I001|150|3|null|null",
			"001|20240131|I002|70|3|null|null", "002|20240131|I001|10|4|null|null");

	/** rows as organ|date|item|amt_1..amt_4, sorted */
	private static List<String> rows(List<JSONObject> data) {
		List<String> out = new ArrayList<>();
		for (JSONObject r : data) {
			StringBuilder s = new StringBuilder(r.getString("organ_id") + "|" + r.getString("report_date") + "|" + r.getString("item_id"));
			for (int i = 1; i <= 4; i++) {
				java.math.BigDecimal amount = r.getBigDecimal("amt_" + i);
				// 150.00 becomes "150". A null amount appends the text "null", as in EXPECTED.
				s.append("|").append(amount == null ? null : amount.stripTrailingZeros().toPlainString());
			}
			out.add(s.toString());
		}
		// Sorted so the comparisons do not depend on row order.
		Collections.sort(out);
		return out;
	}

	private List<String> stored(String name, String mode, String reportId) throws Exception {
		List<JSONObject> data = new ArrayList<>();
		// Every column is read as a string; rows() turns the amounts back into numbers.
		try (Connection conn = DriverManager.getConnection(url(name, mode), "sa", ""); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select * from STORE.IDX_DATA where REPORT_ID = '" + reportId + "'")) {
			while (rs.next()) {
				JSONObject r = new JSONObject();
				for (String c : new String[] { "organ_id", "report_date", "item_id", "amt_1", "amt_2", "amt_3", "amt_4" }) {
					r.put(c, rs.getString(c));
				}
				data.add(r);
			}
		}
		return rows(data);
	}

	/** the stored MERGE without the alias before its INSERT columns, which Oracle takes and H2 does not (README, "Target rules on H2") */
	private static String forH2(String sql) {
		// Removes "m." only between " Insert( " and the next " )", e.g. " Insert( m.ORGAN_ID,
		// m.AMT_1 )" becomes " Insert( ORGAN_ID, AMT_1 )". Text before and after is kept.
		int i = sql.indexOf(" Insert( "), j = sql.indexOf(" )", i);
		return sql.substring(0, i) + sql.substring(i, j).replace("m.", "") + sql.substring(j);
	}

	/** save the rule, run its stored SQL on the source: returns the stored rows; checks its indicators and details */
	private List<String> saveAndRun(String name, String mode, String code, String json, List<String> indicators) throws Exception {
		mvc.perform(post("/report/target/rule/addOrUpdateTargetRule").contentType(MediaType.APPLICATION_JSON).content(json))
				.andExpect(jsonPath("$.code").value(1));
		// The end date is sent as 2099-12-31 and read back as 20991231.
		JSONObject saved = JSONObject.parseObject(mvc.perform(post("/report/target/rule/getTargetRule").param("pageNum", "1")
				.param("pageSize", "10").param("ruleCode", code)).andExpect(jsonPath("$.list[0].failDate").value("20991231"))
				.andReturn().getResponse().getContentAsString()).getJSONArray("list").getJSONObject(0);
		List<String> formulas = new ArrayList<>();
		// machFormulas is comma-separated with each entry prefixed by the code and a dot; e.g.
		// "trora.I001.1" becomes "I001.1".
		for (String f : saved.getString("machFormulas").split(",")) {
			formulas.add(f.substring(code.length() + 1));
		}
		Collections.sort(formulas);
		assertEquals(indicators, formulas);
		// the processing details: each focus row (three here) with each of its measures
		RuleProcessingDetailEntity key = new RuleProcessingDetailEntity();
		key.setRuleCode(code);
		List<String> details = new ArrayList<>();
		for (RuleProcessingDetailEntity d : ruleProcessingDetailService.select(key)) {
			// Details for any other index set collapse to "other set", which would then fail the
			// comparison below.
			details.add(code.equals(d.getIndexCode()) ? d.getItemCode() + "." + d.getTargetCode() : "other set");
		}
		// Three focus rows times the measures per row: 3 * 4 / 2 = 6 for the row rule, and 3 * 8 /
		// 2 = 12 for the pivot rule, which has four value columns.
		assertEquals(3 * indicators.size() / 2, details.size());
		assertEquals(indicators, new ArrayList<>(new TreeSet<>(details)));
		// The stored SQL runs on the source data source, named after the test.
		mvc.perform(post("/report/target/rule/runRuleSql").param("ruleSqls", forH2(saved.getString("ruleSql"))).param("dataSources", name))
				.andExpect(jsonPath("$.code").value(1));
		// The OTHER row is left at 5 in every column.
		assertEquals(Collections.singletonList("001|20240131|I001|5|5|5|5"), stored(name, mode, "OTHER"));
		return stored(name, mode, code);
	}

	/** preview the rule's rows, save and run it: the storage table holds the same rows */
	private void previewSaveRun(String name, String mode, String storageRuleId) throws Exception {
		String json = rule(name, storageRuleId, "add", ROWS);
		// The preview SQL comes back as the response text and is passed on to prevview.
		String sql = mvc.perform(post("/report/target/rule/getprevViewSql").contentType(MediaType.APPLICATION_JSON).content(json))
				.andReturn().getResponse().getContentAsString();
		String data = (String) mvc.perform(post("/report/target/rule/prevview").param("sql", sql).param("dscode", name))
				.andExpect(view().name("report/dsmanager/rule/rule-prevview")).andReturn().getModelAndView().getModel().get("data");
		// The preview already holds the same three rows that the stored run must produce.
		assertEquals(EXPECTED, rows(JSONArray.parseArray(data, JSONObject.class)));
		assertEquals(EXPECTED, saveAndRun(name, mode, name, json, Arrays.asList("I001.1", "I001.2", "I002.1", "I002.2")));
	}

	@Test
	public void buildPreviewAndRunRule() throws Exception {
		String storageRuleId = setUp("trora", "Oracle", "1");
		// The code is free before the save and taken after it.
		mvc.perform(post("/report/target/rule/checkRuleCode").param("ruleCode", "trora")).andExpect(content().string("true"));
		previewSaveRun("trora", "Oracle", storageRuleId);
		mvc.perform(post("/report/target/rule/checkRuleCode").param("ruleCode", "trora")).andExpect(content().string("false"));
		mvc.perform(post("/report/target/rule/add/showlayer").param("ruleCode", "trora"))
				.andExpect(view().name("report/dsmanager/rule/rule-add")).andExpect(model().attributeExists("rule", "dataset", "queryDefs"));
		// type "update" with a new name changes the saved rule in place.
		mvc.perform(post("/report/target/rule/addOrUpdateTargetRule").contentType(MediaType.APPLICATION_JSON)
				.content(rule("trora", storageRuleId, "update", ROWS).replace("loans trora", "loans 2"))).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/target/rule/getTargetRule").param("pageNum", "1").param("pageSize", "10").param("ruleCode", "trora"))
				.andExpect(jsonPath("$.list[0].ruleName").value("loans 2"));
		mvc.perform(post("/report/target/rule/delete").param("ruleCode", "trora")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/target/rule/getTargetRule").param("pageNum", "1").param("pageSize", "10").param("ruleCode", "trora"))
				.andExpect(jsonPath("$.total").value(0));

		// a rule without rows is refused
		mvc.perform(post("/report/target/rule/addOrUpdateTargetRule").contentType(MediaType.APPLICATION_JSON)
				.content(rule("trora", storageRuleId, "add", "[]"))).andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.msg").value("行、度量。公共维度必须选择字段！"));
	}

	/** a saved rule stores every group, beyond the preview's first thousand */
	@Test
	public void aRuleStoresAllItsGroups() throws Exception {
		String storageRuleId = setUp("trbig", "Oracle", "1");
		try (Connection conn = DriverManager.getConnection(url("trbig", "Oracle"), "sa", ""); Statement st = conn.createStatement()) {
			// 1500 accounts each with its own organ B1..B1500 make 1500 extra groups, all status
			// N. SYSTEM_RANGE is an H2 table function.
			st.execute("insert into LOAN_ACCT select 'B' || X, 'B' || X, '20240131', 'P1', 1, 0 from SYSTEM_RANGE(1, 1500)");
			st.execute("insert into ACCT_INFO select 'B' || X, 'N', 'X' from SYSTEM_RANGE(1, 1500)");
		}
		mvc.perform(post("/report/target/rule/addOrUpdateTargetRule").contentType(MediaType.APPLICATION_JSON)
				.content(rule("trbig", storageRuleId, "add", ROWS))).andExpect(jsonPath("$.code").value(1));
		String ruleSql = JSONObject.parseObject(mvc.perform(post("/report/target/rule/getTargetRule").param("pageNum", "1")
				.param("pageSize", "10").param("ruleCode", "trbig")).andReturn().getResponse().getContentAsString())
				.getJSONArray("list").getJSONObject(0).getString("ruleSql");
		mvc.perform(post("/report/target/rule/runRuleSql").param("ruleSqls", forH2(ruleSql)).param("dataSources", "trbig"))
				.andExpect(jsonPath("$.code").value(1));
		List<String> stored = stored("trbig", "Oracle", "trbig");
		// 1500 new groups plus the three original ones = 1503.
		assertEquals(1503, stored.size());
		assertTrue(stored.containsAll(EXPECTED));
	}

	/** with a column dimension (the channel), each measure goes to one storage column per channel */
	private void pivot(String name, String mode, String storageRuleId) throws Exception {
		// The rule code and index set are name + "p", with CHANNEL of the joined table as the
		// column dimension.
		String json = rule(name, name + "p", storageRuleId, "add", ROWS, "[{'fieldName':'CHANNEL','tableName':'b'}]",
				"{'X|SUM(a.BAL)':'AMT_1','X|SUM(a.INT_AMT)':'AMT_2','Y|SUM(a.BAL)':'AMT_3','Y|SUM(a.INT_AMT)':'AMT_4'}");
		// 001 I001: X holds A1 (100, 1) and Y holds A2 (50, 2). 001 I002: only X holds A3 (70, 3).
		// 002 I001: only Y holds A4 (10, 4).
		assertEquals(Arrays.asList("001|20240131|I001|100|1|50|2", "001|20240131|I002|70|3|null|null", "002|20240131|I001|null|null|10|4"),
				saveAndRun(name, mode, name + "p", json, Arrays.asList("I001.1", "I001.2", "I001.3", "I001.4", "I002.1", "I002.2", "I002.3", "I002.4")));
	}

	/** the generators' SQL: the row rule on DB2, rules with a column dimension on Oracle and DB2 */
	@Test
	public void generatedSqlPerDialect() throws Exception {
		// One DB2-mode database holds both the row rule and the pivot rule, because they store
		// under the distinct REPORT_IDs trdb2 and trdb2p.
		String db2 = setUp("trdb2", "DB2", "2");
		previewSaveRun("trdb2", "DB2", db2);
		pivot("trdb2", "DB2", db2);
		pivot("trorp", "Oracle", setUp("trorp", "Oracle", "1"));
	}

	/** drill into a figure of the rule's index set: the source rows behind it; the data map of a report on its index sets */
	@Test
	public void drillIntoAFigureAndMapItsReport() throws Exception {
		mvc.perform(post("/report/target/rule/addOrUpdateTargetRule").contentType(MediaType.APPLICATION_JSON)
				.content(rule("trdrl", setUp("trdrl", "Oracle", "1"), "add", ROWS))).andExpect(jsonPath("$.code").value(1));
		String url = "/report/design/report/";
		// I009 has no mapping in the rule, so it has no drilling storage.
		mvc.perform(post(url + "hasDrillingStorage").param("formula", "trdrl.I001.1")).andExpect(jsonPath("$.data.result").value(true));
		mvc.perform(post(url + "hasDrillingStorage").param("formula", "trdrl.I009.1")).andExpect(jsonPath("$.data.result").value(false));
		// I001.1 of organ 001 (150) is the balance of its accounts A1 and A2
		String data = (String) mvc.perform(post(url + "dataDrilling").param("formula", "trdrl.I001.1").param("organCode", "001")
				.param("date", "20240131")).andExpect(view().name("report/design/report/report-dataDrilling"))
				.andExpect(model().attribute("column", "[{\"field\":\"organ_id\",\"title\":\"organ\"},{\"field\":\"report_date\",\"title\":\"date\"}]"))
				.andReturn().getModelAndView().getModel().get("data");
		List<String> accounts = new ArrayList<>();
		for (JSONObject r : JSONArray.parseArray(data, JSONObject.class)) {
			accounts.add(r.getString("acct_no") + "|" + r.getString("product") + "|" + r.getString("bal"));
		}
		assertEquals(Arrays.asList("A1|P1|100", "A2|P1|50"), accounts);
		// Without organCode the drill-down renders the error view.
		mvc.perform(post(url + "dataDrilling").param("formula", "trdrl.I001.1").param("date", "20240131")).andExpect(view().name("error"));

		// a report on the index sets trdrl and trdrlp: report, its formulas, index sets, model and storage table, linked
		ReportTemplate.add(mvc, "trdrl");
		// The path carries organ, report code and validity dates; the format refers to both index
		// sets.
		mvc.perform(post(url + "saveformat/000000/trdrl/20240101/20241231").param("data", ReportTemplate.json("trdrl", "trdrlp")))
				.andExpect(content().string("更新成功"));
		String map = (String) mvc.perform(post(url + "dataMap").param("reportCodes", "trdrl"))
				.andExpect(view().name("report/design/report/report-dataMap")).andReturn().getModelAndView().getModel().get("data");
		// Each fragment names one node of the map (storage table, model, both index sets, an item,
		// the report) or one link between them. Together they form the chain storage table to
		// model to index set to item to report.
		for (String part : new String[] { "_storage\",\"value\":\"STORE.IDX_DATA\"}],\"category\":\"数据表",
				"[{\"name\":\"trdrl_datemodel\",\"value\":\"trdrl\"}],\"category\":\"模型",
				"{\"name\":\"trdrl_dataset\",\"value\":\"trdrl\"}", "{\"name\":\"trdrlp_dataset\",\"value\":\"trdrlp\"}",
				"{\"name\":\"trdrl.{1}_Item\",\"value\":\"trdrl.{1}\"}", "[{\"name\":\"trdrl_report\",\"value\":\"Report trdrl\"}],\"category\":\"报表",
				"trdrl.{1}_Item\",\"target\":\"trdrl_report", "trdrlp_dataset\",\"target\":\"trdrlp.L03_Item",
				"trdrl_datemodel\",\"target\":\"trdrlp_dataset", "_storage\",\"target\":\"trdrl_datemodel" }) {
			assertTrue(part, map.contains(part));
		}
	}
}
