/*
 * Covers the report catalogue and the designer through ReportController: creating, validating,
 * renaming, sharing, exporting, deleting and re-importing a report, then opening, saving and
 * importing templates and trying formulas. Reports are created through ReportTemplate. Formats are
 * compared only by the layout parts that make up a template, and exports are read as zip archives
 * by entry name.
 */
package com.renmefen.report.web.design;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

/** The report catalogue and the report designer (ReportController). */
public class ReportDesignerJobsTest extends WebTestBase {

	private static final String URL = "/report/design/report/";

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Returns the raw JSON of the first list page filtered by code; callers search the text for
	 * the total.
	 */
	private String list(String code) throws Exception {
		return mvc.perform(post(URL + "list").param("pageNum", "1").param("pageSize", "10").param("code", code)).andReturn()
				.getResponse().getContentAsString();
	}

	private static List<String> entries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<>();
		// try-with-resources closes the stream; entries are listed in archive order and their
		// contents are not read.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	public void manageTheCatalogue() throws Exception {
		mvc.perform(get("/report/design/report")).andExpect(view().name("report/design/report/report-list"))
				.andExpect(model().attribute("userId", "admin"));
		ReportTemplate.create(mvc, "C11", "C11X", "C11Y");
		// the code check refuses a code in use
		mvc.perform(post(URL + "valiDateCode").param("code", "C11")).andExpect(content().string("false"));
		mvc.perform(post(URL + "valiDateCode").param("code", "C11Z")).andExpect(content().string("true"));
		// a second report under the code is not stored
		assertThrows(Exception.class, () -> ReportTemplate.add(mvc, "C11"));
		assertTrue(list("C11").contains("\"total\":1"));

		// renaming renames the report's favourites too
		jdbc.update("insert into code_rep_collect (pkid, collect_id, collect_report_name, report_id, collector)"
				+ " values ('c11', '1', 'Report C11', '/000000/C11/20240101/20241231', 'admin')");
		// The rename also renames the favourite inserted with this report's id. New dates go in as
		// yyyy-MM-dd, while the old dates use yyyyMMdd.
		mvc.perform(post(URL + "update").param("code", "C11").param("name", "Loans C11").param("oldBeginDate", "20240101")
				.param("oldEndDate", "20241231").param("beginDate", "2024-01-01").param("endDate", "2024-12-31")
				.param("reportType", "2").param("description", "all loans").param("frequency", "2").param("showOrder", "2"))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("Loans C11", jdbc.queryForObject("select collect_report_name from code_rep_collect where pkid = 'c11'", String.class));
		mvc.perform(post(URL + "list").param("pageNum", "1").param("pageSize", "10").param("code", "C11"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.list[0].name").value("Loans C11"))
				.andExpect(jsonPath("$.list[0].reportType").value("2"));
		mvc.perform(get(URL + "getShareReports")).andExpect(content().string(containsString("Loans C11")));

		// the layers
		for (String mode : new String[] { "edit", "exp", "imp", "add", "collect" }) {
			// Each layer's view is named after its mode.
			mvc.perform(post(URL + mode + "/showlayer").param("code", "C11")).andExpect(view().name("report/design/report/report-" + mode));
		}
		mvc.perform(post(URL + "share/showlayer").param("type", "report").param("code", "C11"))
				.andExpect(view().name("report/design/report/report-share")).andExpect(model().attribute("report", hasProperty("code", is("C11"))));
		mvc.perform(post(URL + "edits/showlayer").param("organCode", "000000").param("code", "C11").param("beginDate", "20240101")
				.param("endDate", "20241231")).andExpect(view().name("report/design/report/report-update"))
				.andExpect(model().attribute("report", hasProperty("description", is("all loans"))));

		// export the definitions (with their index sets), and the definitions with formats
		String reports = "[{\"code\":\"C11\",\"beginDate\":\"20240101\",\"endDate\":\"20241231\",\"organCode\":\"000000\","
				+ "\"name\":\"Loans C11\",\"createid\":\"admin\",\"frequency\":2}]";
		// exportReport returns a zip with a folder named code_begin_end that holds the .format and
		// .index files.
		byte[] definitions = mvc.perform(post(URL + "exportReport").param("jsonString", reports)).andReturn().getResponse()
				.getContentAsByteArray();
		List<String> names = entries(definitions);
		assertTrue(names.toString(), names.contains("C11_20240101_20241231/C11.format") && names.contains("C11_20240101_20241231/C11.index"));
		// This export is kept to import back after the delete, and the original format text is
		// kept to compare with.
		byte[] withFormats = mvc.perform(post(URL + "exportReportInfoAndFormat").param("jsonString", reports)).andReturn()
				.getResponse().getContentAsByteArray();
		String format = mvc.perform(get(URL + "getOriginFormat/000000/C11/20240101/20241231")).andReturn().getResponse()
				.getContentAsString();

		// delete, import back
		mvc.perform(post(URL + "delete").param("code", "C11").param("beginDate", "20240101").param("endDate", "20241231"))
				.andExpect(jsonPath("$.code").value(1));
		assertTrue(list("C11").contains("\"total\":0"));
		// Importing the zip restores the list entry and a format text equal to the one read before
		// the delete.
		mvc.perform(multipart(URL + "importReport").file(new MockMultipartFile("file", "report.zip", "application/zip", withFormats)))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(post(URL + "list").param("pageNum", "1").param("pageSize", "10").param("code", "C11"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.list[0].name").value("Loans C11"));
		mvc.perform(get(URL + "getOriginFormat/000000/C11/20240101/20241231")).andExpect(content().string(format));

		// new dates take the format along
		mvc.perform(post(URL + "update").param("code", "C11").param("name", "Loans C11").param("oldBeginDate", "20240101")
				.param("oldEndDate", "20241231").param("beginDate", "2025-01-01").param("endDate", "2025-12-31")
				.param("reportType", "2").param("description", "all loans").param("frequency", "2"));
		// Changing the dates moves the format to the new period, so the 2025 format holds the
		// template's formula.
		mvc.perform(get(URL + "getOriginFormat/000000/C11/20250101/20251231")).andExpect(content().string(containsString("C11X.L01.1+C11X.L02.1")));
		// The export JSON is reused for batchdelete with its years changed, so it names the report
		// at its new period.
		reports = reports.replace("2024", "2025");
		mvc.perform(post(URL + "batchdelete").contentType("application/json").content(reports)).andExpect(jsonPath("$.code").value(1));
		assertTrue(list("C11").contains("\"total\":0"));
		// No format row for C11 is left at any period.
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from code_rep_format where report_code = 'C11'", Integer.class));
	}

	/** the parts of a template that make it up */
	private static JSONObject layout(String json) {
		JSONObject all = JSONObject.parseObject(json);
		JSONObject parts = new JSONObject();
		for (String key : new String[] { "dataMeta", "mergeCells", "styleMap", "rowColSize", "dataArea", "query" }) {
			// A key missing from the input maps to null in parts, so both sides of a comparison
			// are built alike.
			parts.put(key, all.get(key));
		}
		return parts;
	}

	private static byte[] excel(Workbook wb, boolean fontColour) throws Exception {
		Sheet sheet = wb.createSheet("s");
		Font bold = wb.createFont();
		bold.setBold(true);
		// a font as Excel writes it, with its colour, or as other programs do, without
		if (fontColour) {
			bold.setColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
		}
		CellStyle title = wb.createCellStyle();
		title.setFont(bold);
		title.setAlignment(org.apache.poi.ss.usermodel.HorizontalAlignment.CENTER);
		Row r0 = sheet.createRow(0);
		r0.createCell(0).setCellValue("Loans");
		r0.getCell(0).setCellStyle(title);
		// Empty cells 1 and 2 fill out the title row under the merge.
		r0.createCell(1);
		r0.createCell(2);
		Row r1 = sheet.createRow(1);
		r1.createCell(0).setCellValue("item");
		r1.createCell(1).setCellValue(12.5);
		// The formula is stored as a formula, and the import shows it as the text =B2*2.
		r1.createCell(2).setCellFormula("B2*2");
		// after an empty row, a row whose only cell follows empty ones
		sheet.createRow(3).createCell(3).setCellValue("Tail");
		// The title spans columns 0 to 2, which the import reports as colspan 3.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return out.toByteArray();
	}

	@Test
	public void designATemplate() throws Exception {
		mvc.perform(get(URL + "addReport")).andExpect(view().name("/report/design/reportformat"))
				.andExpect(model().attribute("organCode", "000000"))
				.andExpect(model().attribute("formatJson", containsString("\"sheetName\":\"sheet1\"")));
		ReportTemplate.create(mvc, "G11", "G11X", "G11Y");
		mvc.perform(get(URL + "format/000000/G11/20240101/20241231")).andExpect(view().name("/report/design/reportformat"))
				.andExpect(model().attribute("format", hasProperty("reportFormat", containsString("G11X.L01.1+G11X.L02.1"))));

		// the saved template opens again unchanged
		JSONObject expected = layout(ReportEntryBuilder.serialize(ReportEntryBuilder.deserializer(ReportTemplate.json("G11X", "G11Y"))));
		String opened = mvc.perform(get(URL + "getReportFormat/000000/G11/20240101/20241231")).andExpect(jsonPath("$.code").value(1))
				.andReturn().getResponse().getContentAsString();
		JSONObject reopened = layout(JSONObject.parseObject(opened).getJSONObject("data").getString("result"));
		assertEquals(expected, reopened);
		// The template's title merge spans four columns.
		assertEquals(4, reopened.getJSONArray("mergeCells").getJSONObject(0).getIntValue("colspan"));
		assertTrue(reopened.getJSONObject("styleMap").getString("t").contains("font-weight:bold"));
		// getOriginFormat returns the layout at the top level, not inside data.result.
		assertEquals(expected, layout(mvc.perform(get(URL + "getOriginFormat/000000/G11/20240101/20241231")).andReturn()
				.getResponse().getContentAsString()));
		// a format of a period without one is added
		mvc.perform(post(URL + "saveformat/000000/G11/20250101/20251231").param("data", ReportTemplate.json("G11X", "G11Y")))
				.andExpect(content().string("保存成功"));

		// an Excel file becomes a template with its merges and styles
		Workbook[] books = { new XSSFWorkbook(), new XSSFWorkbook(), new HSSFWorkbook() };
		for (int i = 0; i < books.length; i++) {
			Workbook wb = books[i];
			String name = wb instanceof XSSFWorkbook ? "t.xlsx" : "t.xls";
			String body = mvc.perform(multipart(URL + "importExcelTemplet").file(new MockMultipartFile("file", name,
					"application/octet-stream", excel(wb, i != 1)))).andExpect(jsonPath("$.code").value(1))
					.andExpect(jsonPath("$.data.reportBody.mergeCells[0].colspan").value(3))
					.andExpect(jsonPath("$.data.reportBody.dataMeta[0][0][3]").value("Loans"))
					.andExpect(jsonPath("$.data.reportBody.dataMeta[1][2][3]").value("=B2*2"))
					.andExpect(jsonPath("$.data.reportBody.dataMeta[3][3][3]").value("Tail"))
					.andReturn().getResponse().getContentAsString();
			JSONObject reportBody = JSONObject.parseObject(body).getJSONObject("data").getJSONObject("reportBody");
			// Index 4 of a cell is its style class, which is the key into styleMap.
			String titleClass = reportBody.getJSONArray("dataMeta").getJSONArray(0).getJSONArray(0).getString(4);
			assertTrue(body, reportBody.getJSONObject("styleMap").getString(titleClass).contains("font-weight:bold"));
		}

		// trying a formula on the data of an organ and date
		mvc.perform(get(URL + "toFun").param("params", "x")).andExpect(view().name("report/handsontable/fun"))
				.andExpect(model().attribute("params", "x"));
		mvc.perform(post(URL + "testFun").param("organId", "001").param("date", "20240131").param("fun", "G11X.L01.1*2+G11Y.L01.1")
				.param("sysParams", "{}")).andExpect(jsonPath("$.data.result").value("240"));
		// An unbalanced parenthesis makes the formula fail with code 0.
		mvc.perform(post(URL + "testFun").param("organId", "001").param("date", "20240131").param("fun", "G11X.L01.1*(2")
				.param("sysParams", "{}")).andExpect(jsonPath("$.code").value(0));
	}
}
