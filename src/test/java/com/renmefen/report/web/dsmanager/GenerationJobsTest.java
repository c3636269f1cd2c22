/*
 * Tests indicator generation from calculation formulas and summary up an organ tree, each run
 * directly and as a task. setUp builds an index set whose rows sit in the LOANS table of an
 * in-memory H2 database named by the set code, adds an ORGANS table to that database, and
 * registers a tree dictionary over it under the given key. The tests then post formulas and start
 * generation or summary with the same tree key as treeId. value() reads results back from LOANS.
 * finished() polls qrtz_task through the injected JdbcTemplate until a task run stops.
 */
package com.renmefen.report.web.dsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.renmefen.report.web.IndexSetFixture;
import com.renmefen.report.web.WebTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Generation of indicator data by calculation formulas and its summary up an organ tree, now and as tasks. */
public class GenerationJobsTest extends WebTestBase {

	/**
	 * Used only by finished() to poll task rows.
	 */
	@Resource
	private JdbcTemplate jdbcTemplate;

	/** An index set whose storage holds two organs' items, and an organ tree 000000 > 001 > 011, 000000 > 002 */
	private void setUp(String code, int treeKey) throws Exception {
		// Only organs 011 and 002 get rows, and L03 stays empty, so any L03 value, or any value
		// for 001 or 000000, must come from generation or summary.
		IndexSetFixture.create(mvc, code, new String[] { "L01", "L02", "L03" }, "011,20240131,L01,100,0",
				"011,20240131,L02,50,0", "002,20240131,L01,300,0", "002,20240131,L02,70,0");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this connection closes,
		// so the controller and value() still see ORGANS and LOANS later.
		String url = "jdbc:h2:mem:" + code + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("create table ORGANS (ID varchar(10), PID varchar(10), NAME varchar(50))");
			st.execute("insert into ORGANS values ('000000', null, 'Head'), ('001', '000000', 'North'), ('002', '000000', 'South'),"
					+ " ('011', '001', 'North 1')");
		}
		// Type 11 with an id/pid/name query defines the organ tree; treeKey is the value the test
		// later sends as treeId.
		mvc.perform(post("/report/repDict/addRepDict").param("key", String.valueOf(treeKey)).param("name", "Organs")
				.param("type", "11").param("sql", "select ID as id, PID as pid, NAME as name from ORGANS").param("dsCode", code));
		// Reloads the dictionary cache after the tree is added, before any request looks it up by
		// treeId.
		mvc.perform(get("/report/tree/refreshDictCache"));
	}

	private MockHttpServletRequestBuilder formula(String left, String right, String type) {
		return formula(left, right, type, "000000");
	}

	/**
	 * The formula is valid from 2020 to 2099, so it covers the report date 2024-01-31. left is in
	 * the form SET.ITEM.TARGET and also serves as the name. type is makeformula for generation or
	 * poolformula for summary.
	 */
	private MockHttpServletRequestBuilder formula(String left, String right, String type, String organ) {
		return post("/report/formula/addOrUpdateFormula").param("leftFormula", left).param("rightFormula", right)
				.param("formula_type", type).param("begin_date", "2020-01-01").param("end_date", "2099-12-31")
				.param("sign", "").param("name", left).param("organ_code", organ);
	}

	/**
	 * Returns null when no row matches. Otherwise stripTrailingZeros plus toPlainString turns a
	 * stored 150.00 into "150", and 100.00 (1E+2) into "100".
	 */
	private String value(String code, String organ, String item, String column) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + code + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select " + column + " from LOANS where ORGAN_ID = '" + organ
						+ "' and REPORT_DATE = '20240131' and ITEM_ID = '" + item + "'")) {
			return rs.next() ? rs.getBigDecimal(1).stripTrailingZeros().toPlainString() : null;
		}
	}

	/** waits for the task to finish and returns its row */
	private Map<String, Object> finished(String taskName) throws InterruptedException {
		// Allows 100 polls 100 ms apart, about ten seconds. Status "0" counts as still running and
		// any other value ends the wait. queryForMap throws if the name matches no row or several
		// rows.
		for (int i = 0; i < 100; i++) {
			Map<String, Object> task = jdbcTemplate.queryForMap("select * from qrtz_task where task_name = ?", taskName);
			if (!"0".equals(task.get("task_status"))) {
				return task;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("task " + taskName + " did not finish");
	}

	@Test
	public void generateIndicatorData() throws Exception {
		setUp("G9", 901);
		mvc.perform(formula("G9.L03.1", "G9.L01.1+G9.L02.1", "makeformula"));
		mvc.perform(formula("G9.L03.2", "G9.L03.1*2", "makeformula"));
		mvc.perform(post("/report/indicator/indicatorGenerat").param("treeId", "901").param("level", "0")
				.param("nodeId", "000000").param("indexsetCode", "G9").param("reportdate", "2024-01-31").param("frequency", "2"))
				.andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.data.length()").value(8));
		// Organ 011: 100 + 50 = 150 in AMT_1, and the second formula doubles that to 300 in AMT_2,
		// so it saw the first formula's result. Organ 002: 300 + 70 = 370.
		assertEquals("150", value("G9", "011", "L03", "AMT_1"));
		assertEquals("300", value("G9", "011", "L03", "AMT_2"));
		assertEquals("370", value("G9", "002", "L03", "AMT_1"));
		// The data parameter arrives with &quot; entities and the model holds it with plain
		// quotes.
		mvc.perform(post("/report/indicator/makeResult").param("data", "[{&quot;value&quot;:&quot;150&quot;}]"))
				.andExpect(view().name("report/dsmanager/indicatorgeneration//makeResult"))
				.andExpect(model().attribute("data", "[{\"value\":\"150\"}]"));

		// the same as a task, for one organ: a changed item is generated again
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:G9;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
				Statement st = conn.createStatement()) {
			// Written straight to the database, so only a rerun can produce the new total.
			st.execute("update LOANS set AMT_1 = 400 where ORGAN_ID = '002' and ITEM_ID = 'L01'");
		}
		mvc.perform(post("/report/indicator/indicatorGeneratInTask").param("treeId", "901").param("level", "3")
				.param("nodeId", "002").param("indexsetCode", "G9").param("reportdate", "2024-01-31").param("frequency", "2")
				.param("taskName", "gen9").param("taskGroup.pkid", "g").param("taskFlow.pkid", "f"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("1", finished("gen9").get("task_status"));
		// 400 + 70 = 470.
		assertEquals("470", value("G9", "002", "L03", "AMT_1"));
	}

	@Test
	public void generateWhereTheTopOrganHasNoFormulas() throws Exception {
		setUp("G8", 903);
		// The formula is bound to organ 002, not to the default 000000.
		mvc.perform(formula("G8.L03.1", "G8.L01.1+G8.L02.1", "makeformula", "002"));
		// organ 002 has its own formula, the others and the index set G8x have none
		mvc.perform(post("/report/indicator/indicatorGenerat").param("treeId", "903").param("level", "0")
				.param("nodeId", "000000").param("indexsetCode", "G8,G8x").param("reportdate", "2024-01-31").param("frequency", "2"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("370", value("G8", "002", "L03", "AMT_1"));
		// Organ 011 has no formula, so no L03 row is written and value() returns null.
		assertNull(value("G8", "011", "L03", "AMT_1"));
	}

	@Test
	public void summariseUpTheOrganTree() throws Exception {
		setUp("S9", 902);
		// Left and right are the same item, so the item's own value is what gets summed.
		mvc.perform(formula("S9.L01.1", "S9.L01.1", "poolformula"));
		mvc.perform(formula("S9.L02.1", "S9.L02.1", "poolformula"));
		mvc.perform(post("/report/summary/sumReportData").param("treeId", "902").param("level", "0").param("nodeId", "000000")
				.param("indexsetCodes", "S9").param("reportdate", "2024-01-31").param("frequency", "2"))
				.andExpect(jsonPath("$.code").value(1));
		// 001 takes 100 from its only child 011. 000000 takes 001's 100 plus 002's 300 = 400. L02
		// becomes 50 + 70 = 120.
		assertEquals("100", value("S9", "001", "L01", "AMT_1"));
		assertEquals("400", value("S9", "000000", "L01", "AMT_1"));
		assertEquals("120", value("S9", "000000", "L02", "AMT_1"));

		// as a task at level 3: the node's own children are summed into it
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:S9;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
				Statement st = conn.createStatement()) {
			st.execute("update LOANS set AMT_1 = 500 where ORGAN_ID = '002' and ITEM_ID = 'L01'");
		}
		mvc.perform(post("/report/summary/sumReportDataInTask").param("treeId", "902").param("level", "3")
				.param("nodeId", "000000").param("indexsetCodes", "S9").param("reportdate", "2024-01-31").param("frequency", "2")
				.param("taskName", "sum9").param("taskGroup.pkid", "g").param("taskFlow.pkid", "f"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("1", finished("sum9").get("task_status"));
		// 001's 100 plus the updated 500 from 002 = 600.
		assertEquals("600", value("S9", "000000", "L01", "AMT_1"));
		// a tree that is not defined fails the task with the processor's message
		mvc.perform(post("/report/summary/sumReportDataInTask").param("treeId", "999").param("level", "0")
				.param("nodeId", "000000").param("indexsetCodes", "S9").param("reportdate", "2024-01-31").param("frequency", "2")
				.param("taskName", "sum9bad").param("taskGroup.pkid", "g").param("taskFlow.pkid", "f"));
		// Tree 999 was never registered; the task still ends, with the failure text in
		// task_result.
		assertEquals("指标汇总失败", finished("sum9bad").get("task_result"));
		mvc.perform(get("/report/summary/task/showlayer")).andExpect(view().name("report/dsmanager/summary/task"));
	}
}
