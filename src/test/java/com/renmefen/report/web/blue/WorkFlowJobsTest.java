/*
 * Drives the report approval workflow through its web endpoints and checks the engine's runtime
 * tables with plain SQL. instances() configures reports, generates one process instance for each
 * and returns their ids; taskId() and taskName() then read the open task of an instance from
 * act_ru_task. Before every test a clerk user is merged in whose only role is not a candidate of
 * the process, and asClerk() swaps the portalServiceImpl user fields to act as that clerk. Each
 * test uses its own report codes so its rows do not clash in the shared database.
 */
package com.renmefen.report.web.blue;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.renmefen.report.web.WebTestBase;

import java.util.List;
import java.util.concurrent.Callable;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.impl.interceptor.Command;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;

/** The report approval workflow (process "blue"): configure reports, generate instances, inbox, approve and reject. */
public class WorkFlowJobsTest extends WebTestBase {

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private ApplicationContext context;

	@Before
	public void clerk() {
		// a user whose only role is not a candidate of the process
		jdbc.update("merge into portal_role (role_id, role_name) key (role_id) values ('wfclerk', 'wfclerk')");
		// merge keeps the clerk setup repeatable, since every test runs it against the same
		// database.
		jdbc.update("merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('wfclerk', 'wfclerk', '000000', 'wfclerk')");
	}

	/** runs body signed in as the clerk */
	private <T> T asClerk(Callable<T> body) throws Exception {
		// Looked up from the context; its userId and userName fields are what decides the
		// signed-in user here.
		Object portal = context.getBean("portalServiceImpl");
		String[] fields = { "userId", "userName" };
		// Saved before the swap and restored in finally, so a failing body still leaves admin
		// signed in.
		Object[] saved = { ReflectionTestUtils.getField(portal, "userId"), ReflectionTestUtils.getField(portal, "userName") };
		try {
			for (String field : fields) {
				ReflectionTestUtils.setField(portal, field, "wfclerk");
			}
			// Callable lets the body both throw and return a value; the lambdas here return their
			// last expression.
			return body.call();
		} finally {
			for (int i = 0; i < fields.length; i++) {
				ReflectionTestUtils.setField(portal, fields[i], saved[i]);
			}
		}
	}

	/**
	 * A workflow config entry in loose JSON, with unquoted keys and single quotes, for head organ
	 * 000000 and role admin.
	 */
	private String row(String code) {
		return "{repCode:'" + code + "',repName:'" + code + " report',beginDate:'20240101',endDate:'20241231',organCode:'000000',roles:'admin'}";
	}

	/** reports configured for the workflow and in code_rep_report; their instances generated; returns the instance ids */
	private List<String> instances(String... codes) throws Exception {
		// config gathers the workflow entries and rows the instance requests, each later wrapped
		// into a JSON array.
		StringBuilder config = new StringBuilder(), rows = new StringBuilder();
		for (String code : codes) {
			jdbc.update("insert into code_rep_report (code, begin_date, end_date, organ_code, name, frequency) values (?, '20240101', '20241231', '000000', ?, 2)",
					code, code + " report");
			// A comma goes only before the second and later entries.
			config.append(config.length() == 0 ? "" : ",").append(row(code));
			rows.append(rows.length() == 0 ? "" : ",").append("{reportCode:'" + code + "',reportName:'" + code
					+ " report',organCode:'000000',organName:'head office',startDate:'20240101',endDate:'20241231'}");
		}
		mvc.perform(post("/report/workFlowReportConfig/saveReportConfig").param("json", "[" + config + "]")).andExpect(jsonPath("$.code").value(1));
		// 20240615 is mid-month; for these reports the instance stores the month end instead.
		mvc.perform(post("/report/workFlowInstance/saveInstance").param("json", "[" + rows + "]").param("businessDate", "20240615"))
				.andExpect(jsonPath("$.code").value(1));
		// Queries only the first and last codes; callers pass one or two codes, so every instance
		// created is returned, ordered by code.
		return jdbc.queryForList("select instance_id from act_pro_instance where report_code in (?, ?) order by report_code", String.class,
				codes[0], codes[codes.length - 1]);
	}

	private String taskName(String instanceId) {
		List<String> names = jdbc.queryForList("select name_ from act_ru_task where proc_inst_id_ = ?", String.class, instanceId);
		// Gives null when the instance has no open task, as after the final approval.
		return names.isEmpty() ? null : names.get(0);
	}

	private String taskId(String instanceId) {
		// queryForObject expects exactly one open task for the instance.
		return jdbc.queryForObject("select id_ from act_ru_task where proc_inst_id_ = ?", String.class, instanceId);
	}

	/**
	 * Wide limits keep every open task on the single page returned.
	 */
	private ResultActions inbox() throws Exception {
		return mvc.perform(get("/report/workFlowInstance/deal-task-list").param("pageNum", "1").param("pageSize", "100")
				.param("limit", "100").param("offset", "0"));
	}

	@Test
	public void configureReportsForTheWorkflow() throws Exception {
		mvc.perform(get("/report/workFlowReportConfig/toReportConfig")).andExpect(view().name("report/blue/workflow/workflow_report_config"));
		// Two entries are saved in one call; the query by name WFC returns both, in any order.
		mvc.perform(post("/report/workFlowReportConfig/saveReportConfig").param("json", "[" + row("WFC1") + "," + row("WFC2") + "]"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/workFlowReportConfig/queryReportConfigList").param("pageNum", "1").param("pageSize", "10")
				.param("repName", "WFC"))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.data.pageInfo.list[*].repCode", containsInAnyOrder("WFC1", "WFC2")))
				.andExpect(jsonPath("$.data.pageInfo.list[0].roles").value("admin"));
	}

	@Test
	public void generateInstancesForConfiguredReports() throws Exception {
		List<String> ids = instances("WFG1", "WFG2");
		// the configured reports the page offers
		mvc.perform(get("/report/workFlowInstance/list").param("pageNum", "1").param("pageSize", "10").param("repName", "WFG"))
				.andExpect(jsonPath("$.list[*].repCode", containsInAnyOrder("WFG1", "WFG2")));
		assertEquals(2, ids.size());
		// Each new instance waits at the same first task.
		assertEquals("审核", taskName(ids.get(0)));
		assertEquals("审核", taskName(ids.get(1)));
		// monthly report: business date is the month end
		assertEquals("20240630", jdbc.queryForObject("select business_date from act_pro_instance where instance_id = ?", String.class, ids.get(0)));
	}

	@Test
	public void workMyInbox() throws Exception {
		String id = instances("WFI1").get(0);
		mvc.perform(get("/report/workFlowInstance/showlayer")).andExpect(view().name("report/blue/workflow/task"));
		mvc.perform(get("/report/workFlowInstance/getAllRoles")).andExpect(jsonPath("$.data.resultList[*].id", hasItem("admin")));
		// The JSONPath filter picks out this instance among all open tasks; its task points to the
		// workflow approve page.
		inbox().andExpect(jsonPath("$.list[?(@.processInstanceId == '" + id + "')].name").value("审核"))
				.andExpect(jsonPath("$.list[?(@.processInstanceId == '" + id + "')].url").value("/report/approve/workflow/approve/index"));
		// a user without the step's role does not see it
		asClerk(() -> inbox().andExpect(jsonPath("$.list[?(@.processInstanceId == '" + id + "')]", empty())));

		// Approves with the comment fine; the handled list then shows it as the first comment,
		// together with the report name.
		mvc.perform(post("/report/approve/workflow/approve/" + taskId(id) + "/" + id + "/fine"));
		mvc.perform(get("/report/workFlowInstance/dealed-task-list").param("limit", "1000").param("offset", "0"))
				.andExpect(jsonPath("$.list[?(@.processInstanceId == '" + id + "')].comments[0]").value("fine"))
				.andExpect(jsonPath("$.list[?(@.processInstanceId == '" + id + "')].reportName").value("WFI1 report"));
	}

	@Test
	public void approveAndRejectTasks() throws Exception {
		String id = instances("WFA1").get(0);
		String audit = taskId(id);
		// The path is report code, begin date, end date, task id and instance id; name in the
		// model is the open task's name.
		mvc.perform(get("/report/approve/workflow/approve/index/WFA1/20240101/20241231/" + audit + "/" + id))
				.andExpect(view().name("/report/blue/approve/workflow-auditing-index")).andExpect(model().attribute("name", "审核"));
		// Code 1 means admin may act on this task.
		mvc.perform(get("/report/approve/workflow/" + audit)).andExpect(jsonPath("$.code").value(1));
		// a task of another role is refused
		asClerk(() -> mvc.perform(get("/report/approve/workflow/" + audit)).andExpect(jsonPath("$.code").value(0)));
		// The clerk's reject answers code 0 and the clerk's approve throws out of perform; either
		// way the open task keeps its id, as checked next.
		asClerk(() -> mvc.perform(post("/report/approve/workflow/reject/" + audit + "/" + id + "/no")).andExpect(jsonPath("$.code").value(0)));
		asClerk(() -> assertThrows(Exception.class, () -> mvc.perform(post("/report/approve/workflow/approve/" + audit + "/" + id + "/ok"))));
		assertEquals(audit, taskId(id));

		// Approval by admin moves the instance on to its second task, which has a new id.
		mvc.perform(post("/report/approve/workflow/approve/" + audit + "/" + id + "/ok")).andExpect(jsonPath("$.code").value(1));
		String check = taskId(id);
		mvc.perform(get("/report/approve/workflow/check/index/WFA1/20240101/20241231/" + check + "/" + id))
				.andExpect(view().name("/report/blue/approve/workflow-check-index")).andExpect(model().attribute("name", "复核"));
		// reject sends it back to audit
		mvc.perform(post("/report/approve/workflow/reject/" + check + "/" + id + "/redo")).andExpect(jsonPath("$.code").value(1));
		// After the reject the instance waits at the first task again.
		assertEquals("审核", taskName(id));
		// a done task can no longer be acted on
		mvc.perform(get("/report/approve/workflow/" + check)).andExpect(jsonPath("$.code").value(0));

		// Two more approvals, for the first and then the second task, end the process, leaving no
		// open task and nothing in the inbox.
		mvc.perform(post("/report/approve/workflow/approve/" + taskId(id) + "/" + id + "/ok"));
		mvc.perform(post("/report/approve/workflow/approve/" + taskId(id) + "/" + id + "/ok"));
		assertNull(taskName(id));
		inbox().andExpect(jsonPath("$.list[?(@.processInstanceId == '" + id + "')]", empty()));
	}

	/** the engine finds the tables it made, kept in lower case by the database, so a restart does not make them again */
	@Test
	public void engineFindsItsTables() {
		ProcessEngine engine = context.getBean(ProcessEngine.class);
		// Runs inside the engine's command context to reach its database session; true means the
		// engine sees its own tables.
		assertTrue(engine.getManagementService().executeCommand((Command<Boolean>) ctx -> ctx.getDbSqlSession().isEngineTablePresent()));
	}
}
