/*
 * Tests the upkeep of an index set's dimensions (item codes) and metrics (target codes) through
 * their controllers, and the catalogue that groups dimensions under dictionary classes. Each test
 * first creates its own index set (DIM1, MET1 or CAT1), and all later requests name that set.
 * Helpers build add or update requests and write Excel uploads with Apache POI. codes() reads the
 * full list back as a space-separated string in display order, so both membership and order can be
 * checked. The dimension and metric tests end by saving a report format through
 * ReportFormatService whose cell formula refers to the set. They then check that getRows or
 * getCols returns the entry that formula names.
 */
package com.renmefen.report.web.dsmanager;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.design.service.ReportFormatService;

import java.io.ByteArrayOutputStream;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Dimensions (rows) and metrics (columns) of an index set, the rows/columns of a report format, and the indicator catalogue. */
public class IndexSetItemsJobsTest extends WebTestBase {

	/**
	 * Saves report formats directly, without going through a controller.
	 */
	@Resource
	private ReportFormatService reportFormatService;

	/**
	 * The name is the code plus " set", which the sort view and catalogue list assertions later
	 * expect, e.g. "DIM1 set".
	 */
	private void addIndexSet(String code) throws Exception {
		mvc.perform(post("/report/dataset/addOrUpdateDataSet").param("type", "add").param("indexset_code", code)
				.param("begin_date", "2024-01-01").param("end_date", "2024-12-31").param("indexset_name", code + " set")
				.param("frequency", "2").param("description", "").param("indexset_type", "1").param("model_code", "none"))
				.andExpect(jsonPath("$.code").value(1));
	}

	/**
	 * type is "add" or "update". class1 is the dictionary class id the dimension is filed under,
	 * or empty for none.
	 */
	private MockHttpServletRequestBuilder dimension(String type, String set, String code, String name, String class1) {
		return post("/report/dimension/addOrUpdateDimension").param("type", type).param("indexset_code", set).param("code", code)
				.param("begin_date", "2024-01-01").param("end_date", "2024-12-31").param("item_name", name)
				.param("frequency", "2").param("item_type1", class1);
	}

	/**
	 * Every metric goes into MET1; code becomes target_code.
	 */
	private MockHttpServletRequestBuilder metric(String type, String code, String name) {
		return post("/report/metric/addOrUpdateMetric").param("type", type).param("indexset_code", "MET1")
				.param("target_code", code).param("target_name", name).param("begin_date", "2024-01-01").param("end_date", "2024-12-31");
	}

	/** a sheet of rows, as an .xls or .xlsx file */
	private static MockMultipartFile excel(Workbook wb, String name, String[]... rows) throws Exception {
		// Each cell is written as a string. Row 0 is HEADER in every call of this class.
		Sheet sheet = wb.createSheet("items");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook is closed after writing, so each call needs a fresh HSSFWorkbook (.xls) or
		// XSSFWorkbook (.xlsx).
		wb.write(out);
		wb.close();
		// The part name "file" is the name both import endpoints read.
		return new MockMultipartFile("file", name, "application/octet-stream", out.toByteArray());
	}

	/**
	 * No code "code" ever shows up in the lists after an import, so the import treats this first
	 * row as a header.
	 */
	private static final String[] HEADER = { "code", "name", "begin", "end", "frequency" };

	private String codes(String url, String set, String key) throws Exception {
		// isall=1 returns a plain JSON array of every row rather than a page.
		String list = mvc.perform(get(url).param("indexset_code", set).param("isall", "1")).andReturn().getResponse()
				.getContentAsString();
		StringBuilder sb = new StringBuilder();
		// Joins the key field of each row in response order, e.g. A04 then A01 gives "A04 A01";
		// trim drops the last space.
		for (Object row : JSONArray.parseArray(list)) {
			sb.append(((com.alibaba.fastjson.JSONObject) row).getString(key)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void maintainDimensions() throws Exception {
		addIndexSet("DIM1");
		mvc.perform(dimension("add", "DIM1", "A01", "Loans", "")).andExpect(jsonPath("$.code").value(1));
		// a code that is taken is refused
		mvc.perform(post("/report/dimension/checkDimension").param("indexset_code", "DIM1").param("code", "A01"))
				.andExpect(content().string("false"));
		mvc.perform(post("/report/dimension/checkDimension").param("indexset_code", "DIM1").param("code", "A09"))
				.andExpect(content().string("true"));
		// A code that is already taken is refused by add as well as by the check.
		mvc.perform(dimension("add", "DIM1", "A01", "Again", "")).andExpect(jsonPath("$.code").value(0));

		// rows from an .xls and an .xlsx; a file with a taken code or a missing cell adds nothing
		mvc.perform(multipart("/report/dimension/importForExcel").file(excel(new HSSFWorkbook(), "d.xls", HEADER,
				new String[] { "A02", "Deposits", "20240101", "20241231", "2" },
				new String[] { "A03", "Bonds", "20240101", "20241231", "2" })).param("indexCode", "DIM1"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(multipart("/report/dimension/importForExcel").file(excel(new XSSFWorkbook(), "d.xlsx", HEADER,
				new String[] { "A04", "Cash", "20240101", "20241231", "2" })).param("indexCode", "DIM1"))
				.andExpect(jsonPath("$.code").value(1));
		// A05 is new but A02 is taken, and A05 does not appear in the list afterwards, so a single
		// bad row rejects the whole file.
		mvc.perform(multipart("/report/dimension/importForExcel").file(excel(new XSSFWorkbook(), "d.xlsx", HEADER,
				new String[] { "A05", "Gold", "20240101", "20241231", "2" },
				new String[] { "A02", "Deposits", "20240101", "20241231", "2" })).param("indexCode", "DIM1"))
				.andExpect(jsonPath("$.code").value(0));
		// An empty name in any row refuses the file, including its complete A06 row.
		mvc.perform(multipart("/report/dimension/importForExcel").file(excel(new HSSFWorkbook(), "d.xls", HEADER,
				new String[] { "A06", "Silver", "20240101", "20241231", "2" },
				new String[] { "A07", "", "20240101", "20241231", "2" })).param("indexCode", "DIM1"))
				.andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.msg").value("请将信息填写完整"));
		org.junit.Assert.assertEquals("A01 A02 A03 A04", codes("/report/dimension/list", "DIM1", "code"));

		// delete two in a batch, rename, reorder, delete one
		mvc.perform(post("/report/dimension/delDimensionBatch").param("dimensionCodes", "A02", "A03").param("indexCode", "DIM1"))
				.andExpect(jsonPath("$.code").value(1));
		// The update sends the row's current validity as old_begin_date and old_end_date in
		// yyyyMMdd form, next to the new dates in yyyy-MM-dd form.
		mvc.perform(dimension("update", "DIM1", "A01", "All loans", "").param("old_begin_date", "20240101")
				.param("old_end_date", "20241231")).andExpect(jsonPath("$.code").value(1));
		// item_order puts A04 before A01.
		mvc.perform(post("/report/dimension/keepdimensionp").param("alldimensionp", "[{\"indexset_code\":\"DIM1\",\"code\":\"A04\","
				+ "\"item_order\":1,\"begin_date\":\"20240101\",\"end_date\":\"20241231\"},{\"indexset_code\":\"DIM1\",\"code\":\"A01\","
				+ "\"item_order\":2,\"begin_date\":\"20240101\",\"end_date\":\"20241231\"}]")).andExpect(jsonPath("$.code").value(1));
		// A page of size 1 holds only A04, while total still counts both, so paging follows
		// item_order.
		mvc.perform(post("/report/dimension/list").param("indexset_code", "DIM1").param("pageNum", "1").param("pageSize", "1"))
				.andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.list[*].code", contains("A04")));
		org.junit.Assert.assertEquals("A04 A01", codes("/report/dimension/list", "DIM1", "code"));
		mvc.perform(post("/report/dimension/delete").param("indexset_code", "DIM1").param("code", "A01"))
				.andExpect(jsonPath("$.code").value(1));
		org.junit.Assert.assertEquals("A04", codes("/report/dimension/list", "DIM1", "code"));
		mvc.perform(post("/report/dimension/sort").param("indexset_code", "DIM1").param("typeName", "指标"))
				.andExpect(view().name("report/dsmanager/dataset/dataset-dimension-sort"))
				.andExpect(model().attribute("dataset", hasProperty("indexsetName", is("DIM1 set"))));

		// the rows of the index sets a saved report format refers to
		reportFormatService.saveReportFormat("REPD", "000000", "20240101", "20241231",
				"{\"sheetName\":\"s\",\"colHeaders\":true,\"rowHeaders\":true,\"toolbars\":true,\"dataMeta\":[[[\"1\",\"1\",\"\",\"\",\"\",\"DIM1.A04.1\",\"\",\"\",\"\"]]]}");
		mvc.perform(get("/report/dimension/getRows").param("repcode", "REPD").param("startDate", "20240101")
				.param("endDate", "20241231")).andExpect(jsonPath("$[*].code", contains("A04")));
	}

	@Test
	public void maintainMetrics() throws Exception {
		addIndexSet("MET1");
		mvc.perform(metric("add", "1", "Balance")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(metric("add", "2", "Rate")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/metric/checkMetric").param("indexset_code", "MET1").param("code", "2"))
				.andExpect(content().string("false"));
		mvc.perform(metric("update", "2", "Average rate").param("old_begin_date", "20240101").param("old_end_date", "20241231"))
				.andExpect(jsonPath("$.code").value(1));
		// The ordering endpoint for metrics takes the same parameter name as for dimensions, but
		// with target_order; here target 2 goes first.
		mvc.perform(post("/report/metric/keepmetric").param("alldimensionp", "[{\"indexset_code\":\"MET1\",\"target_code\":\"2\","
				+ "\"target_order\":1,\"begin_date\":\"20240101\",\"end_date\":\"20241231\"},{\"indexset_code\":\"MET1\","
				+ "\"target_code\":\"1\",\"target_order\":2,\"begin_date\":\"20240101\",\"end_date\":\"20241231\"}]"))
				.andExpect(jsonPath("$.code").value(1));
		org.junit.Assert.assertEquals("2 1", codes("/report/metric/list", "MET1", "target_code"));

		// export, delete both in a batch, import back; importing them again is refused
		String rows = mvc.perform(get("/report/metric/list").param("indexset_code", "MET1").param("isall", "1")).andReturn()
				.getResponse().getContentAsString();
		// The export's bytes are uploaded unchanged below.
		byte[] file = mvc.perform(post("/report/metric/toExport").param("jsonString", rows).param("fileName", "m.target"))
				.andReturn().getResponse().getContentAsByteArray();
		mvc.perform(post("/report/metric/delMetricBatch").param("metricCodes", "1", "2").param("indexCode", "MET1"))
				.andExpect(jsonPath("$.code").value(1));
		MockMultipartFile upload = new MockMultipartFile("file", "m.target", "application/octet-stream", file);
		mvc.perform(multipart("/report/metric/importMetric").file(upload).param("indexCode", "MET1"))
				.andExpect(jsonPath("$.code").value(1));
		// The same file again is refused because both codes now exist.
		mvc.perform(multipart("/report/metric/importMetric").file(upload).param("indexCode", "MET1"))
				.andExpect(jsonPath("$.code").value(0));
		// The exact same JSON as before the delete shows that export and import keep every field
		// and the order.
		org.junit.Assert.assertEquals(rows, mvc.perform(get("/report/metric/list").param("indexset_code", "MET1")
				.param("isall", "1")).andReturn().getResponse().getContentAsString());
		mvc.perform(post("/report/metric/delete").param("indexset_code", "MET1").param("target_code", "1"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/metric/sort").param("indexset_code", "MET1").param("typeName", "指标"))
				.andExpect(view().name("report/dsmanager/dataset/dataset-metric-sort"));

		// MET1.{2} resolves to target code 2, so getCols returns its renamed name.
		reportFormatService.saveReportFormat("REPM", "000000", "20240101", "20241231",
				"{\"sheetName\":\"s\",\"colHeaders\":true,\"rowHeaders\":true,\"toolbars\":true,\"dataMeta\":[[[\"1\",\"1\",\"\",\"\",\"\",\"MET1.{2}\",\"\",\"\",\"\"]]]}");
		mvc.perform(get("/report/metric/getCols").param("repcode", "REPM").param("startDate", "20240101")
				.param("endDate", "20241231")).andExpect(jsonPath("$[*].target_name", contains("Average rate")));
	}

	/**
	 * Adds a dictionary class under parentId (0 for top level) and looks up its id by name in the
	 * tree response. The scan runs from the end, so if several entries share the name, the last
	 * one is taken. It throws with the name if none matches.
	 */
	private int addClass(String name, Object parentId) throws Exception {
		mvc.perform(post("/report/dictionaryClass/addorUpdateDictionaryClass").param("type", "add").param("dicid", "")
				.param("dicname", name).param("dicvalue", name).param("parentId", String.valueOf(parentId))
				.param("description", "")).andExpect(jsonPath("$.code").value(1));
		JSONArray tree = JSONArray.parseArray(
				mvc.perform(get("/report/dictionaryClass/tree")).andReturn().getResponse().getContentAsString());
		for (int i = tree.size() - 1; i >= 0; i--) {
			if (name.equals(tree.getJSONObject(i).getString("dicname"))) {
				return tree.getJSONObject(i).getIntValue("dicid");
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void browseCatalogue() throws Exception {
		// Catalogue child sits under Catalogue root; Catalogue other is a second top-level class.
		int root = addClass("Catalogue root", 0);
		int child = addClass("Catalogue child", root);
		int other = addClass("Catalogue other", 0);
		addIndexSet("CAT1");
		// C1 is filed under the child class, C2 under the other class, and C3 under none.
		mvc.perform(dimension("add", "CAT1", "C1", "Loans", String.valueOf(child))).andExpect(jsonPath("$.code").value(1));
		mvc.perform(dimension("add", "CAT1", "C2", "Deposits", String.valueOf(other))).andExpect(jsonPath("$.code").value(1));
		mvc.perform(dimension("add", "CAT1", "C3", "Cash", "")).andExpect(jsonPath("$.code").value(1));

		// a class takes in its subclasses
		mvc.perform(get("/report/indicator/list").param("dicid", String.valueOf(root)).param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.list[*].code", contains("C1"))).andExpect(jsonPath("$.list[0].cone").value("Catalogue child"))
				.andExpect(jsonPath("$.list[0].indexset_name").value("CAT1 set"));
		// Three items with a page size of 2 leave only C3 on page 2.
		mvc.perform(get("/report/indicator/list").param("indexset_code", "CAT1").param("pageNum", "2").param("pageSize", "2"))
				.andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.list[*].code", contains("C3")));
		// The columns map includes the top-level class name among its values.
		mvc.perform(get("/report/indicator/search")).andExpect(view().name("report/dsmanager/indicatorgeneration/indicator"))
				.andExpect(model().attribute("MyIndexCount", 0))
				.andExpect(model().attribute("columns", org.hamcrest.Matchers.hasValue("Catalogue root")));
	}
}
