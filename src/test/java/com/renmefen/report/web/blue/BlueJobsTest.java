/*
 * Checks the filling, approval, plan and supplement pages that work without the workflow, by
 * seeding BLUE_STATISTICS rows through plans() and reading them back through the endpoints or
 * straight from the table through approved(). The plan test builds a second named H2 database
 * holding an organ tree, registers it as a data source and as dictionary 2, and refreshes the
 * dictionary cache before listing plans. The business log test attaches an in-memory appender to
 * the logger secondLogger and switches on the LoggerAspect bean's isOpen field, restoring both in
 * finally because the context is shared.
 */
package com.renmefen.report.web.blue;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.annotation.LoggerMethod;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Report filling without the workflow: home pages, approval, fill plans, supplement review; the business log. */
public class BlueJobsTest extends WebTestBase {

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private ReportFormatService reportFormatService;
	@Autowired
	private ApplicationContext context;

	/** plan rows: organ, report, date, total, to fill, filled, approved */
	private void plans(String... rows) {
		// Each row is split on commas in the order given above; the insert's first column joins
		// organ and report, so APO1 and APV1 give APO1APV1, and the date goes into the last
		// column.
		for (String row : rows) {
			String[] v = row.split(",");
			jdbc.update("insert into BLUE_STATISTICS values (?, ?, ?, ?, ?, ?, ?, ?)", v[0] + v[1], v[0], v[1], v[3], v[4], v[5], v[6], v[2]);
		}
	}

	/**
	 * Reads had_approve for report APV1 only, the report of the approval test.
	 */
	private String approved(String organ) {
		return jdbc.queryForObject("select had_approve from BLUE_STATISTICS where organ_code = ? and report_id = 'APV1'", String.class, organ);
	}

	/**
	 * Requests the first page of ten, which the paged list endpoints take.
	 */
	private MockHttpServletRequestBuilder page(String url) {
		return get(url).param("pageNum", "1").param("pageSize", "10");
	}

	@Test
	public void openHomePages() throws Exception {
		mvc.perform(get("/report/blue/index")).andExpect(view().name("/report/blue/blue/blue-index"));
		mvc.perform(get("/report/dataQuality")).andExpect(view().name("report/blue/dataquality/dataquality-index"));
	}

	@Test
	public void approveWithoutWorkflow() throws Exception {
		// APV1 is registered and given an empty stored format, so the force search has a report
		// and a format to return.
		jdbc.update("insert into code_rep_report (code, begin_date, end_date, organ_code, name, frequency) values ('APV1', '20240101', '20241231', '000000', 'APV1 report', 2)");
		reportFormatService.saveReportFormat("APV1", "000000", "20240101", "20241231", ReportEntryBuilder.getEmptyFormatJson());
		// reportFormatId joins the code, the begin date and the end date with slashes.
		mvc.perform(get("/report/approve/force/search/000000/APV1/20240101/20241231")).andExpect(jsonPath("$.data.organCode").value("000000"))
				.andExpect(jsonPath("$.data.reportdata.sheetName").value("sheet1"))
				.andExpect(jsonPath("$.data.reportdata.params.reportFormatId").value("APV1/20240101/20241231"));
		// APO1 has 3 filled and 0 approved, APO2 has 5 filled and 0 approved, both for 20240630.
		plans("APO1,APV1,20240630,4,1,3,0", "APO2,APV1,20240630,5,0,5,0");
		mvc.perform(post("/report/approve/force/approve").param("organCode", "APO1").param("reportId", "APV1").param("blueDate", "20240630"))
				.andExpect(jsonPath("$.code").value(1));
		// Forced approval copies the filled count, 3, into approved for APO1, while APO2 stays at
		// 0.
		assertEquals("3", approved("APO1"));
		assertEquals("0", approved("APO2"));
		// No plan row exists for 20240101, so the call answers code 0.
		mvc.perform(post("/report/approve/force/approve").param("organCode", "APO1").param("reportId", "APV1").param("blueDate", "20240101"))
				.andExpect(jsonPath("$.code").value(0));
		mvc.perform(get("/report/approve/approve/000000/APV1/20240630")).andExpect(view().name("/report/blue/approve/approve-index"))
				.andExpect(model().attribute("reportList", contains(hasProperty("name", is("APV1 report")))));
		// Rejecting brings APO1's approved count back to 0.
		mvc.perform(post("/report/approve/reject").param("organCode", "APO1").param("reportId", "APV1").param("blueDate", "20240630"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("0", approved("APO1"));
	}

	@Test
	public void trackFillPlansBySubOrgans() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps this named in-memory database alive after the connection closes,
		// so the data source registered below still finds ORGANS.
		String url = "jdbc:h2:mem:planorgans;MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("create table ORGANS (ID varchar(10), PID varchar(10), NAME varchar(50))");
			// PL0 is the root, PL1 and PL2 are its children and PL11 sits under PL1.
			st.execute("insert into ORGANS values ('PL0', null, 'Plan head'), ('PL1', 'PL0', 'Plan north'), ('PL2', 'PL0', 'Plan south'), ('PL11', 'PL1', 'Plan north 1')");
		}
		// Registers the database created above, through the H2 driver with an empty password.
		mvc.perform(post("/report/datasource/addOrUpdateDataSource").param("type", "add").param("dscode", "planorgans").param("dsname", "planorgans")
				.param("dstype", "1").param("dsdriver", "org.h2.Driver").param("dsurl", url).param("username", "sa").param("userpwd", "")
				.param("defaultschema", "PUBLIC"));
		// the organ tree the plans read (dictionary 2)
		mvc.perform(post("/report/repDict/addRepDict").param("key", "2").param("name", "Plan organs").param("type", "11")
				.param("sql", "select ID as id, PID as pid, NAME as name from ORGANS").param("dsCode", "planorgans"));
		// Reloads the dictionaries so dictionary 2 is read from ORGANS before the plan pages use
		// it.
		mvc.perform(get("/report/tree/refreshDictCache"));
		// PL11 is a grandchild of PL0 and PLX is a different report, so neither appears in PL0's
		// sub-list.
		plans("PL0,PLR,20240630,10,2,8,5", "PL1,PLR,20240630,4,0,4,4", "PL2,PLR,20240630,6,6,0,0", "PL11,PLR,20240630,1,1,0,0", "PL1,PLX,20240630,3,3,0,0");

		// Only PL0's own PLR row is listed, and hadBlue is its filled count, 8.
		mvc.perform(page("/report/plan/plan-list").param("organId", "PL0")).andExpect(jsonPath("$.list", hasSize(1)))
				.andExpect(jsonPath("$.list[0].organname").value("Plan head")).andExpect(jsonPath("$.list[0].hadBlue").value("8"));
		// The path is organ, report and date.
		mvc.perform(get("/report/plan/blue/PL0/PLR/20240630")).andExpect(view().name("/report/blue/plan/plan-sub-index"))
				.andExpect(model().attribute("reportId", "PLR"));
		// the organ and its direct sub-organs, for the report and date
		mvc.perform(page("/report/plan/plan-sub-list").param("organCode", "PL0").param("reportId", "PLR").param("blueDate", "20240630"))
				.andExpect(jsonPath("$.list[*].organname", contains("Plan head", "Plan north", "Plan south")))
				.andExpect(jsonPath("$.list[*].haveBlue", contains("2", "0", "6")))
				.andExpect(jsonPath("$.list[*].hadApprove", contains("5", "4", "0")));
		// An unknown organ gives empty lists rather than an error.
		mvc.perform(page("/report/plan/plan-list").param("organId", "NOPE")).andExpect(jsonPath("$.list", empty()));
		mvc.perform(page("/report/plan/plan-sub-list").param("organCode", "NOPE")).andExpect(jsonPath("$.list", empty()));
	}

	@Test
	public void reviewSupplementPlans() throws Exception {
		// 000000 is the signed-in admin's organ; SUPX belongs to another organ and must not be
		// returned.
		plans("000000,SUP1,20240630,9,1,8,7", "SUPX,SUP1,20240630,5,5,0,0");
		mvc.perform(get("/report/supplementTrial/toSupplementTrial")).andExpect(view().name("report/blue/approve/supplement_trial"))
				.andExpect(model().attribute("organId", "000000"));
		// always the signed-in user's organ
		mvc.perform(page("/report/supplementTrial/queryPlanList").param("reportId", "SUP1").param("organId", "SUPX"))
				.andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.data.pageInfo.list[*].organCode", contains("000000")))
				.andExpect(jsonPath("$.data.pageInfo.list[0].hadApprove").value("7"));
	}

	/** a bean with a method marked for the business log */
	public static class Marked {
		/**
		 * The menu value appears as plans in the logged message checked below.
		 */
		@LoggerMethod(menu = "plans")
		public String find(String organ) {
			return organ;
		}
	}

	@Test
	public void businessLogAroundMarkedMethods() throws Exception {
		// Collects events in memory; a Logback appender drops events until it is started.
		ListAppender<ILoggingEvent> log = new ListAppender<>();
		log.start();
		((Logger) LoggerFactory.getLogger("secondLogger")).addAppender(log);
		// Fetched before the try so finally can switch the aspect off whatever happens.
		Object aspect = context.getBean("LoggerAspect");
		try {
			// initializeBean on the parent context runs its bean post-processors, so the object
			// returned is the advised one; a bare new Marked() would never be logged.
			Marked marked = (Marked) context.getParent().getAutowireCapableBeanFactory().initializeBean(new Marked(), "marked");
			marked.find("PL0");
			assertThat(log.list, empty()); // report.open.businessLog=false
			// Switched on by reflection because the configuration leaves the business log off.
			ReflectionTestUtils.setField(aspect, "isOpen", true);
			assertEquals("PL0", marked.find("PL0"));
			// The message is @@-separated: the user first, then the menu, then the arguments as
			// JSON keyed by parameter name.
			assertThat(log.list.get(0).getMessage(), startsWith("admin@@"));
			assertThat(log.list.get(0).getMessage(), endsWith("@@plans@@{\"organ\":\"PL0\"}"));
			// dispatched services are logged by ClickLogService
			mvc.perform(page("/report/supplementTrial/queryPlanList"));
			// The second entry comes from the dispatched queryPlanList call.
			assertThat(log.list.get(1).getMessage(), containsString("@@report/supplementTrialService@@queryPlanList@@"));
		} finally {
			// Turned off and detached again, because the context and the logger outlive this test.
			ReflectionTestUtils.setField(aspect, "isOpen", false);
			((Logger) LoggerFactory.getLogger("secondLogger")).detachAppender(log);
		}
	}
}
