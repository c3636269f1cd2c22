/*
 * Runs a report built by ReportTemplate through its preview, query, fill, refill, Excel import and
 * change-log endpoints, reading each result from the report body's dataMeta grid. The query helper
 * posts to the query URL for the report's 2024 period with name/value parameters and returns the
 * grid, while cell and rows flatten part of the grid into strings that the tests compare whole.
 * Each test creates its own report code first, so the tests share no template.
 */
package com.renmefen.report.web.design;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.Quartz.QueryCountRefresh;
import com.renmefen.report.web.WebTestBase;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

/** Viewing, querying, filling and refilling a report (ReportTemplate), and the logs of its data changes. */
public class ReportDataJobsTest extends WebTestBase {

	private static final String URL = "/report/design/report/";

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Buffers the query counts; viewAndQueryAReport calls writeToDataBase so that the counts can
	 * be read back with SQL.
	 */
	@Autowired
	private QueryCountRefresh queryCountRefresh;

	/** the report body of a query; params are name, value pairs */
	private JSONArray query(String code, String... params) throws Exception {
		// params must come in pairs; an odd count throws ArrayIndexOutOfBoundsException when the
		// last name is read.
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post(URL + "query/" + code + "/20240101/20241231");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// result is a JSON string inside the JSON reply, so it is parsed a second time before
		// reportBody is read.
		String result = JSONObject.parseObject(mvc.perform(request).andExpect(jsonPath("$.code").value(1)).andReturn().getResponse()
				.getContentAsString()).getJSONObject("data").getString("result");
		return JSONObject.parseObject(result).getJSONObject("reportBody").getJSONArray("dataMeta");
	}

	/** the data of a cell; the rows added for detail rows end with the area */
	private static String cell(JSONArray dataMeta, int r, int c) {
		// Each cell is an array whose index 3 holds the displayed data; the fill test also reads
		// index 8 of a cell as its save formula.
		JSONArray row = dataMeta.getJSONArray(r);
		// A row may be shorter than the column asked for, and a missing cell reads as empty; for
		// example, a three-cell row gives "L01|100|10|".
		return c < row.size() ? row.getJSONArray(c).getString(3) : "";
	}

	/** the data of rows from, from + 1, ... in columns 0 to 3, joined by "|" */
	private static String rows(JSONArray dataMeta, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int r = from; r <= to; r++) {
			for (int c = 0; c < 4; c++) {
				// Column 0 opens with nothing on the first row and with "/" on each later row, and
				// other columns open with "|", so rows 1 to 2 give "a|b|c|d/e|f|g|h".
				s.append(c == 0 ? (r == from ? "" : "/") : "|").append(cell(dataMeta, r, c));
			}
		}
		return s.toString();
	}

	@Test
	public void viewAndQueryAReport() throws Exception {
		ReportTemplate.create(mvc, "V12", "V12X", "V12Y");
		mvc.perform(get(URL + "preview/000000/V12/20240101/20241231")).andExpect(view().name("/report/design/reportview"))
				.andExpect(model().attribute("currentLoginUser", "admin"))
				.andExpect(model().attribute("reportdata", containsString("V12X.L01.1")));
		// a report of another user, not shared
		jdbc.update("insert into code_rep_report (code, begin_date, end_date, organ_code, name, frequency, createid)"
				+ " values ('V12O', '20240101', '20241231', '000001', 'other', 2, 'other')");
		// V12O belongs to user other and is not shared, so the admin's preview is answered with
		// the notshare view.
		mvc.perform(get(URL + "preview/V12O/20240101/20241231")).andExpect(view().name("/notshare"));

		// fixed cells, the first page of the detail area and the total below it, for two organs and two dates
		JSONArray body = query("V12", "organ", "001", "date", "20240131");
		assertEquals("x L01|100|y L01|40/x sum|150|x - y|60", rows(body, 1, 2));
		assertEquals("L01|100|10|/L02|50|5|/total|180|18|", rows(body, 4, 6));
		body = query("V12", "organ", "002", "date", "20240131");
		assertEquals("x L01|300|y L01|90/x sum|370|x - y|210", rows(body, 1, 2));
		body = query("V12", "organ", "001", "date", "20240229");
		assertEquals("x L01|120|y L01|45/x sum|180|x - y|75", rows(body, 1, 2));
		// the second page, and the paging written back
		String page = mvc.perform(post(URL + "query/V12/20240101/20241231").param("organ", "001").param("date", "20240131")
				.param("dataArea", "4,0,4,2").param("dataAreaPage", "2")).andReturn().getResponse().getContentAsString();
		JSONObject result = JSONObject.parseObject(JSONObject.parseObject(page).getJSONObject("data").getString("result"));
		assertEquals("L04|30|3|/total|180|18|", rows(result.getJSONObject("reportBody").getJSONArray("dataMeta"), 4, 5));
		JSONObject area = result.getJSONObject("reportBody").getJSONArray("dataArea").getJSONObject(0);
		assertEquals("[2,2]", area.getJSONArray("pagination").toJSONString());
		assertEquals(3, area.getIntValue("totalrow"));
		// reportSql comes back with the result and must contain LOANS; it also serves as the
		// failure message.
		assertTrue(result.getString("reportSql"), result.getString("reportSql").contains("LOANS"));
		// a condition narrows the rows
		body = query("V12", "organ", "001", "date", "20240131", "items", "L02,L04");
		assertEquals("L02|50|5|/L04|30|3|/total|80|8|", rows(body, 4, 6));

		mvc.perform(get(URL + "getQuerys/V12/20240101/20241231")).andExpect(jsonPath("$.data.result.organ").value("机构"));
		// getDataMeta returns the grid directly under data.result, without the reportBody wrapper;
		// organ 002 has two detail rows.
		mvc.perform(post(URL + "getDataMeta/V12/20240101/20241231").param("organ", "002").param("date", "20240131"))
				.andExpect(jsonPath("$.data.result.dataMeta[1][1][3]").value("300"))
				.andExpect(jsonPath("$.data.result.dataArea[0].totalrow").value(2));
		mvc.perform(post(URL + "getDataMeta/showlayer").param("querys", "{}").param("requestUrl", "u"))
				.andExpect(view().name("report/design/report/report-getDataMeta"));
		mvc.perform(get(URL + "queryUserOrganId")).andExpect(jsonPath("$.data").value("000000"));
		mvc.perform(get(URL + "getWatermark")).andExpect(content().contentType("image/png"));
		// a report without a format
		mvc.perform(post(URL + "query/V12N/20240101/20241231")).andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.msg", containsString("模板不存在")));

		// the queries are counted
		queryCountRefresh.writeToDataBase();
		// The five query requests on V12 above are counted, and writeToDataBase has to flush the
		// buffered counts before SQL can see them.
		assertTrue(jdbc.queryForObject("select query_count from code_rep_query_count where rep_code = 'V12'"
				+ " and organ_code = '000000' and type = 'report'", Integer.class) >= 5);
	}

	@Test
	public void fillAndRefillAReport() throws Exception {
		ReportTemplate.create(mvc, "F12", "F12X", "F12Y");
		mvc.perform(get(URL + "fill/000000/F12/20240101/20241231")).andExpect(view().name("/report/design/reportfill"))
				.andExpect(model().attribute("reportdata", containsString("F12X.L03.{1}")));
		// fill a fixed cell of each index set and a cell of a detail row (its save formula as the query gave it)
		String detail = query("F12", "organ", "001", "date", "20240131").getJSONArray(4).getJSONArray(2).getString(8);
		assertEquals("F12X.001^20240131^L01.{2}", detail);
		// Fixed cells are saved as set.item.{column}, while detail cells carry organ and date in
		// their formula; the reply is a plain-text success message.
		mvc.perform(post(URL + "savedata/001/F12/20240131").param("data",
				"[[\"F12X.L03.{1}\",\"77\"],[\"F12Y.L03.{1}\",\"33\"],[\"" + detail + "\",\"11\"]]"))
				.andExpect(content().string("保存成功"));
		JSONArray body = query("F12", "organ", "001", "date", "20240131");
		// The saved 11 replaces L01's second column, and the fixed fill row shows 77 and 33.
		assertEquals("L01|100|11|", rows(body, 4, 4));
		assertEquals("fill|77|fill y|33", rows(body, 7, 7));

		mvc.perform(get(URL + "refill/000000/F12/20240101/20241231")).andExpect(view().name("/report/design/reportrefill"))
				.andExpect(model().attribute("reportdata", containsString("F12X.L03.1")));
		// Each refill entry holds the formula, the old value and the new value, so 77 becomes 78
		// while the F12Y cell keeps 33.
		mvc.perform(post(URL + "saveRefillReportdata/001/F12/20240131").param("data", "[[\"F12X.L03.{1}\",\"77\",\"78\"]]"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("fill|78|fill y|33", rows(query("F12", "organ", "001", "date", "20240131"), 7, 7));

		// an Excel file laid out as the report, with three detail rows
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("s");
		// The rows follow the report layout: the title, fixed rows 1 and 2, the header, three
		// detail rows, the total, and the fill row at index 8.
		String[][] cells = { { "Loans" }, { "x L01", "", "y L01" }, { "x sum", "", "x - y" }, { "item", "amount 1", "amount 2" },
				{ "L05", "5", "0.5" }, { "L01", "101", "11" }, { "L02", "51", "5" }, { "total" }, { "fill", "79", "fill y", "34" } };
		for (int r = 0; r < cells.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				row.createCell(c).setCellValue(cells[r][c]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		// datas names the organ and the date that the sheet's values belong to.
		mvc.perform(multipart(URL + "importExcelData/000000/F12/20240101/20241231")
				.file(new MockMultipartFile("file", "f12.xlsx", "application/octet-stream", out.toByteArray()))
				.param("datas", "[\"001\",\"20240131\"]")).andExpect(jsonPath("$.code").value(1));
		body = query("F12", "organ", "001", "date", "20240131", "items", "L01,L05");
		// Filtered to L01 and L05, the total is 101 + 5 = 106 and 11 + 0.5 = 11.5, and the fill
		// row now reads 79 and 34 from the sheet.
		assertEquals("L01|101|11|/L05|5|0.5|/total|106|11.5|/fill|79|fill y|34", rows(body, 4, 7));
	}

	@Test
	public void auditDataChangeLogs() throws Exception {
		ReportTemplate.create(mvc, "A12", "A12X", "A12Y");
		// This save sets the fixed cell to 7 and changes the detail cell L02 from 50 to 55.
		mvc.perform(post(URL + "savedata/001/A12/20240131").param("data", "[[\"A12X.L03.{1}\",\"7\"],[\"A12X.001^20240131^L02.{1}\",\"55\"]]"))
				.andExpect(content().string("保存成功"));
		// isImport true changes the logged mode: this save of 8 is logged with mode 1, while the
		// save above is logged with 0.
		mvc.perform(post(URL + "savedata/001/A12/20240131").param("data", "[[\"A12X.L03.{1}\",\"8\"]]").param("isImport", "true"))
				.andExpect(content().string("保存成功"));
		mvc.perform(get(URL + "reportlogs")).andExpect(view().name("report/design/report/report-log"));

		JSONArray logs = JSONArray.parseArray(mvc.perform(get(URL + "logs").param("repCode", "A12").param("pageNum", "1")
				.param("pageSize", "10")).andReturn().getResponse().getContentAsString());
		// There are three entries, two for the fixed cell and one for L02, and the newest, from
		// the import, comes first.
		assertEquals(3, logs.size());
		assertEquals("A12X.L03.{1} 7>8 1", line(logs.getJSONObject(0)));
		// The position of the L02 entry is not fixed, so a match anywhere is accepted; the whole
		// log array is the failure message.
		assertTrue(logs.toJSONString(), logs.stream().map(l -> line((JSONObject) l)).anyMatch("A12X.001^20240131^L02.{1} 50>55 0"::equals));
		assertEquals("admin", logs.getJSONObject(0).getString("userName"));
		mvc.perform(get(URL + "logs").param("repCode", "A12").param("formula", "L02").param("pageNum", "1").param("pageSize", "10"))
				.andExpect(content().string(containsString("\"newValue\":\"55\"")));

		// the logs of one cell, by its formula
		JSONArray cellLogs = JSONArray.parseArray(mvc.perform(get(URL + "getFormulaLogs").param("formula", "A12X.L03.1")
				.param("reportCode", "A12").param("organCode", "001")).andReturn().getResponse().getContentAsString());
		// The formula was asked for as A12X.L03.1, without braces, and still finds both logs
		// stored as A12X.L03.{1}.
		assertEquals(2, cellLogs.size());
		assertEquals("A12X.L03.{1} 7>8 1", line(cellLogs.getJSONObject(0)));
		// A12X.L02.{1} finds the one log of the detail cell that was saved as
		// A12X.001^20240131^L02.{1}.
		assertEquals(1, JSONArray.parseArray(mvc.perform(get(URL + "getFormulaLogs").param("formula", "A12X.L02.{1}")
				.param("reportCode", "A12").param("organCode", "001")).andReturn().getResponse().getContentAsString()).size());
	}

	/**
	 * Renders a log as formula, old>new and mode, the form that the assertions compare.
	 */
	private static String line(JSONObject log) {
		return log.getString("formula") + " " + log.getString("oldValue") + ">" + log.getString("newValue") + " " + log.getString("mode");
	}
}
