/*
 * Drives the graph endpoints under /report/bi/graph through MockMvc, checking JSON responses, view
 * names, model attributes and rows read straight from the database. Each test creates graphs under
 * ids that no other test uses, because rows persist in the shared in-memory database. To act as
 * someone else, as() rewrites the userId and userName fields of the portalServiceImpl bean, which
 * the tests treat as the signed-in user, and puts the old values back afterwards. The storage test
 * first builds index set BIG through IndexSetFixture, then posts an unsaved format to read its
 * aggregated rows.
 */
package com.renmefen.report.web.bi;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.IndexSetFixture;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The graph catalogue, graph design and data on an index set's storage, distributing, sharing and keeping graphs. */
public class GraphJobsTest extends WebTestBase {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Typed as Object because only its private fields are touched, through reflection.
	 */
	@Resource(name = "portalServiceImpl")
	private Object portal;

	@Resource
	private ReportFormatService reportFormatService;

	/**
	 * Builds a save request for a bar graph with a fixed layout without performing it; the same
	 * request creates a new graph or updates the one with that id.
	 */
	private MockHttpServletRequestBuilder saveFormat(String graphId, String name, String dataFormat) {
		return post("/report/bi/graph/saveFormat").param("graphId", graphId).param("graphName", name).param("graphType", "bar")
				.param("dataFormat", dataFormat).param("layoutFormat", "{\"w\":1}");
	}

	/** runs the calls as another signed-in user */
	private void as(String user, Call call) throws Exception {
		// Both fields are saved first so the finally block restores them even if the call throws;
		// otherwise later tests, which share the bean, would run as this user.
		Object[] saved = { ReflectionTestUtils.getField(portal, "userId"), ReflectionTestUtils.getField(portal, "userName") };
		ReflectionTestUtils.setField(portal, "userId", user);
		ReflectionTestUtils.setField(portal, "userName", user);
		try {
			call.run();
		} finally {
			ReflectionTestUtils.setField(portal, "userId", saved[0]);
			ReflectionTestUtils.setField(portal, "userName", saved[1]);
		}
	}

	/**
	 * Like Runnable but allowed to throw, so lambdas can call mvc.perform directly.
	 */
	private interface Call {
		void run() throws Exception;
	}

	@Test
	public void manageCatalogue() throws Exception {
		// GC1 starts as a minimal type 2 graph, and the msg checked is the text a first save
		// returns.
		mvc.perform(saveFormat("GC1", "Loans", "{\"type\":2}")).andExpect(jsonPath("$.msg").value("保存成功"));
		// checkGraphId answers false for an id that is taken and true for a free one; GC0 is never
		// created.
		mvc.perform(get("/report/bi/graph/checkGraphId").param("graphId", "GC1")).andExpect(content().string("false"));
		mvc.perform(get("/report/bi/graph/checkGraphId").param("graphId", "GC0")).andExpect(content().string("true"));
		mvc.perform(get("/report/bi/graph")).andExpect(view().name("report/bi/graph/graph-list"))
				.andExpect(model().attribute("userId", "admin"));
		mvc.perform(get("/report/bi/graph/update/showlayer").param("graphId", "GC1"))
				.andExpect(view().name("report/bi/graph/graph-update"))
				.andExpect(model().attribute("graph", hasProperty("graphName", is("Loans"))));
		// Renames GC1; the filtered list below shows the new name.
		mvc.perform(post("/report/bi/graph/update").param("graphId", "GC1").param("graphName", "Loans by organ"))
				.andExpect(jsonPath("$.code").value(1));
		// Kept as a builder so the same filtered request can be performed again after the delete
		// and after the import.
		MockHttpServletRequestBuilder list = post("/report/bi/graph/list").param("pageNum", "1").param("pageSize", "10")
				.param("graphId", "GC1");
		mvc.perform(list).andExpect(jsonPath("$.list[0].graphName").value("Loans by organ"));

		// getBiData returns the stored graph under data.result; its biJson is wrapped in a JSON
		// array because export takes a list of graphs and returns the zip as bytes.
		String graph = mvc.perform(get("/report/bi/graph/getBiData/GC1")).andReturn().getResponse().getContentAsString();
		byte[] zip = mvc.perform(post("/report/bi/graph/export").param("jsonString",
				"[" + JSONObject.parseObject(graph).getJSONObject("data").getJSONObject("result").getString("biJson") + "]"))
				.andReturn().getResponse().getContentAsByteArray();
		// Deleting GC1 forces the import to recreate it: a total of 0, then a row with the old
		// name, proves the export and import round trip.
		mvc.perform(post("/report/bi/graph/batchdelete").param("graphIds[]", "GC1")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(list).andExpect(jsonPath("$.total").value(0));
		mvc.perform(multipart("/report/bi/graph/import").file(new MockMultipartFile("file", "graphs.zip", "application/zip", zip)))
				.andExpect(jsonPath("$.code").value(1));
		// The reimported graph is owned by admin, the default signed-in user.
		mvc.perform(list).andExpect(jsonPath("$.list[0].graphName").value("Loans by organ"))
				.andExpect(jsonPath("$.list[0].createBy").value("admin"));

		// a graph of another user is not overwritten
		as("bi_other", () -> mvc.perform(saveFormat("GC2", "Theirs", "{\"type\":2}")));
		// A single .graph file rather than a zip, naming bi_other's GC2 with other content; code 0
		// is the refusal.
		mvc.perform(multipart("/report/bi/graph/import").file(new MockMultipartFile("file", "GC2.graph", "text/plain",
				"{\"graphId\":\"GC2\",\"graphName\":\"Mine\",\"dataFormat\":\"{}\"}".getBytes("UTF-8"))))
				.andExpect(jsonPath("$.code").value(0));
		// Read from the table directly, because the refused import must leave bi_other's
		// dataFormat as it was saved.
		assertEquals("{\"type\":2}", jdbcTemplate.queryForObject("select data_format from bi_format where graph_id = 'GC2'", String.class));
	}

	/** rows organ and item, columns date and the sum of target 1; a query item narrows it */
	private static final String GRAPH = "{\"type\":2,\"graph\":{\"row\":[{\"field\":\"BIG.ORGAN_ID\"},{\"field\":\"BIG.ITEM_ID\"}],"
			+ "\"col\":[{\"field\":\"BIG.REPORT_DATE\"},{\"field\":\"BIG.1\",\"property\":1,\"aggregate\":1}],\"sort\":[]},"
			+ "\"query\":[{\"lable\":\"Item\",\"type\":\"text\",\"name\":\"item\",\"indexset\":[\"BIG.${ITEM_ID}\"],"
			+ "\"field\":\"ITEM_ID\",\"logicaloperation\":\"1\"}]}";

	/**
	 * Posts the unsaved GRAPH format with a value for the query item and pulls the rows array out
	 * of data.resMap.biBody; an empty item applies no narrowing.
	 */
	private String graphData(String item) throws Exception {
		String body = mvc.perform(post("/report/bi/graph/getGraphData").param("biformat", GRAPH).param("item", item))
				.andExpect(jsonPath("$.code").value(1)).andReturn().getResponse().getContentAsString();
		// Turned back into a string so a test can compare the whole row set, order included.
		return JSONObject.parseObject(body).getJSONObject("data").getJSONObject("resMap").getJSONObject("biBody")
				.getJSONArray("data").toJSONString();
	}

	@Test
	public void designGraphOnStorageData() throws Exception {
		// Creates index set BIG with items L01 and L02 and six rows, read as organ, date, item and
		// value, as the expected output shows.
		IndexSetFixture.create(mvc, "BIG", new String[] { "L01", "L02" }, "001,20240131,L01,10,0", "001,20240131,L01,5,0",
				"001,20240229,L01,30,0", "001,20240131,L02,20,0", "002,20240131,L01,40,0", "002,20240229,L02,50,0");
		// Organ 001, item L01 and date 20240131 has the values 10 and 5, so it becomes the single
		// row 15; every other combination occurs once and keeps its value, and rows come ordered
		// by organ, item and date.
		assertEquals("[[\"001\",\"L01\",\"20240131\",15],[\"001\",\"L01\",\"20240229\",30],[\"001\",\"L02\",\"20240131\",20],"
				+ "[\"002\",\"L01\",\"20240131\",40],[\"002\",\"L02\",\"20240229\",50]]", graphData(""));
		// Item L02 leaves only the two L02 rows, 20 and 50, because the query item is bound to
		// BIG.${ITEM_ID}.
		assertEquals("[[\"001\",\"L02\",\"20240131\",20],[\"002\",\"L02\",\"20240229\",50]]", graphData("L02"));

		// Opening the designer for the not yet saved id GD1 puts design in the action attribute.
		mvc.perform(get("/report/bi/graph/design/GD1")).andExpect(view().name("report/bi/graph/graph-design"))
				.andExpect(model().attribute("action", "design"));
		mvc.perform(saveFormat("GD1", "Loans", GRAPH)).andExpect(jsonPath("$.msg").value("保存成功"));
		// A second save of GD1, now with a sort on BIG.1 of order 2, returns the update message
		// instead of the first-save one.
		mvc.perform(saveFormat("GD1", "Loans", GRAPH.replace("\"sort\":[]", "\"sort\":[{\"field\":\"BIG.1\",\"order\":2}]")))
				.andExpect(jsonPath("$.msg").value("更新成功"));
		// The stored format comes back with that sort kept, and with 000000 as the default organ.
		mvc.perform(get("/report/bi/graph/getBiData/GD1")).andExpect(jsonPath("$.data.result.defaultOrganId").value("000000"))
				.andExpect(jsonPath("$.data.result.biJson.dataEntity.graph.sort[0].order").value(2));
		// getQuerys maps each query name to its label, so item gives Item.
		mvc.perform(get("/report/bi/graph/getQuerys/GD1")).andExpect(jsonPath("$.data.result.item").value("Item"));
		mvc.perform(get("/report/bi/graph/fontawesome").param("id", "icon1")).andExpect(view().name("report/bi/graph/font-awesome"))
				.andExpect(model().attribute("id", "icon1"));
		// The content is trimmed and HTML-escaped before it reaches the model: " <b>x</b> "
		// becomes &lt;b&gt;x&lt;/b&gt;.
		mvc.perform(get("/report/bi/graph/richText").param("content", " <b>x</b> "))
				.andExpect(view().name("report/bi/graph/rich-text")).andExpect(model().attribute("content", "&lt;b&gt;x&lt;/b&gt;"));
	}

	@Test
	public void distributeShareAndKeepGraphs() throws Exception {
		// merge with a key keeps the insert repeatable when the database is shared with earlier
		// tests.
		jdbcTemplate.update("merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('bi_u1', 'bi_u1', '001', '')");
		mvc.perform(saveFormat("GS1", "Shared loans", "{\"type\":2}"));
		// Lists users other than the signed-in one; bi_u1 from the merge above must be among them.
		mvc.perform(get("/report/bi/graph/getAllUserExceptLoginUser").param("pageNum", "1").param("pageSize", "100"))
				.andExpect(jsonPath("$.list[*].userId", hasItem("bi_u1")));
		mvc.perform(get("/report/bi/graph/listForRoles").param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.list[*].roleId", hasItem("admin")));
		// Distributes GS1 to bi_u1; the distribute page then lists exactly that one user.
		mvc.perform(post("/report/bi/graph/saveuser").param("graphId", "GS1").param("userIds", "bi_u1"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/bi/graph/distribute").param("graphId", "GS1"))
				.andExpect(view().name("report/bi/graph/graph-distribute"))
				.andExpect(model().attribute("users", contains(hasProperty("userName", is("bi_u1")))));
		// Sharing goes through the report designer's share endpoint, with the graph id passed as
		// reportId.
		mvc.perform(post("/report/design/share/save").param("reportId", "GS1").param("reportName", "Shared loans")
				.param("shareUser", "bi_u1")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/bi/graph/share/showlayer").param("graphId", "GS1"))
				.andExpect(view().name("report/design/report/report-share"));
		// Two collection catalogues held by bi_u1, with 9101 under 9100 and both of type graph,
		// for the collect step below.
		jdbcTemplate.update("merge into code_collect_types (id, name, parent_id, holder, catalog_type) key (id)"
				+ " values ('9100', 'Graphs', '0', 'bi_u1', 'graph'), ('9101', 'Loans', '9100', 'bi_u1', 'graph')");

		// Every call in this block is made as bi_u1.
		as("bi_u1", () -> {
			// The preview navigation of bi_u1 holds exactly one entry, GS1, the graph distributed
			// to that user.
			mvc.perform(get("/report/bi/graph/preview/x")).andExpect(view().name("report/bi/graph/graph-preview"))
					.andExpect(model().attribute("navs", contains(hasEntry("graphId", "GS1"))));
			mvc.perform(post("/report/bi/graph/list").param("pageNum", "1").param("pageSize", "10").param("graphId", "GS1"))
					.andExpect(jsonPath("$.list[0].createBy").value("admin"));
			// Shared graphs come back as a flat tree: the sharer node admin first, then GS1, whose
			// pId sharer_admin links it to that node.
			mvc.perform(get("/report/bi/graph/getShareGraphs")).andExpect(jsonPath("$[0].name").value("admin"))
					.andExpect(jsonPath("$[1].graphId").value("GS1")).andExpect(jsonPath("$[1].pId").value("sharer_admin"));
			mvc.perform(get("/report/bi/graph/collect/showlayer").param("graphId", "GS1"))
					.andExpect(view().name("report/design/report/report-collect")).andExpect(model().attribute("catalogType", "graph"));
			// Files GS1 into catalogue 9101; graphCollectData then lists Loans with Shared loans
			// as its child.
			mvc.perform(post("/report/design/collect/save").param("checknode", "[{\"id\":\"9101\"}]")
					.param("reportName", "Shared loans").param("reportId", "GS1")).andExpect(jsonPath("$.code").value(1));
			mvc.perform(get("/report/bi/graph/graphCollectData")).andExpect(jsonPath("$[0].name").value("Loans"))
					.andExpect(jsonPath("$[0].children[0].name").value("Shared loans"));
		});
	}

	/** GraphController's copies of the report designer's new-report and format pages */
	@Test
	public void reportDesignerCopies() throws Exception {
		// addReport renders the report designer view for head organ 000000.
		mvc.perform(get("/report/bi/graph/addReport")).andExpect(view().name("/report/design/reportformat"))
				.andExpect(model().attribute("organCode", "000000"));
		// Stores an empty format for BIR1 through the service so the format page has one to load;
		// the URL path is organ, code, begin date and end date.
		reportFormatService.saveReportFormat("BIR1", "000000", "20240101", "20241231", ReportEntryBuilder.getEmptyFormatJson());
		mvc.perform(get("/report/bi/graph/format/000000/BIR1/20240101/20241231")).andExpect(view().name("/report/design/reportformat"))
				.andExpect(model().attribute("repCode", "BIR1"));
	}
}
