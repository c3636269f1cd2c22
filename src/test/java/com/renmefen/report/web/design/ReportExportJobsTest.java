/*
 * Exercises the report export endpoints end to end through MockMvc and checks the files that come
 * back, not just the status. `export` fetches the raw bytes for one report code over a fixed 2024
 * period, organ and date. `excel` and `pdf` turn those bytes back into a first sheet or into page
 * text, and `rows` flattens a sheet into one comparable string. The single test builds three
 * report variants from the same definition: merged title, Chinese title without merges, and a
 * formula in a merged cell. It then compares their exports cell by cell, by merged regions and
 * styles, and as PDF text.
 */
package com.renmefen.report.web.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.renmefen.report.web.WebTestBase;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** Exporting a filled report (ReportTemplate) to Excel and to PDF, with and without merged cells. */
public class ReportExportJobsTest extends WebTestBase {

	/**
	 * Base path; `export` appends the export kind, the report code and the begin and end dates as
	 * path segments.
	 */
	private static final String URL = "/report/design/report/";

	private byte[] export(String kind, String code) throws Exception {
		// Every export uses the same organ, date and User-Agent, so the expected texts below hold
		// only for that organ and date.
		return mvc.perform(get(URL + kind + "/" + code + "/20240101/20241231").param("organ", "001").param("date", "20240131")
				.header("User-Agent", "curl")).andReturn().getResponse().getContentAsByteArray();
	}

	private XSSFSheet excel(String code) throws Exception {
		// Only the first sheet is read; a workbook with further sheets would go unchecked.
		return new XSSFWorkbook(new ByteArrayInputStream(export("exportExcel", code))).getSheetAt(0);
	}

	/** the text of rows from..to, cells joined by "|" */
	private static String rows(XSSFSheet sheet, int from, int to) {
		// Rows are separated by "/" and cells by "|". For example, rows 0..1 holding A,B,C,D and
		// E,F,G,H give "A|B|C|D/E|F|G|H".
		StringBuilder s = new StringBuilder();
		for (int r = from; r <= to; r++) {
			Row row = sheet.getRow(r);
			// Only columns A to D are read, so the note in column E never appears in the Excel
			// text. It does appear in the PDF lines below.
			for (int c = 0; c < 4; c++) {
				s.append(c == 0 ? (r == from ? "" : "/") : "|").append(new DataFormatter().formatCellValue(row.getCell(c)));
			}
		}
		return s.toString();
	}

	/** the text of all pages */
	private String pdf(String code) throws Exception {
		// PdfReader numbers pages from 1, hence the loop bounds.
		PdfReader reader = new PdfReader(export("exportPDF", code));
		StringBuilder s = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			// Each page's text is followed by "\n", so the expected PDF text below, with a single
			// trailing newline, also asserts a one-page export.
			s.append(PdfTextExtractor.getTextFromPage(reader, p)).append("\n");
		}
		return s.toString();
	}

	@Test
	public void exportAReport() throws Exception {
		ReportTemplate.create(mvc, "E13", "E13X", "E13Y");
		// the same report with a Chinese title and without merged cells
		ReportTemplate.add(mvc, "E13N");
		// its title styled as a browser may write it
		String json = ReportTemplate.json("E13X", "E13Y").replace("Loans", "贷款报表")
				.replace("font-weight:bold", "font-weight:700;text-decoration:none;font-size:10.5px");
		// The JSON is cut from `,"mergeCells"` up to `,"styleMap"`, which drops the merges and
		// relies on mergeCells coming before styleMap. That cut is why E13N later exports with no
		// merged region. The expected reply is the save endpoint's success text.
		mvc.perform(post(URL + "saveformat/000000/E13N/20240101/20241231")
				.param("data", json.substring(0, json.indexOf(",\"mergeCells\"")) + json.substring(json.indexOf(",\"styleMap\""))))
				.andExpect(content().string("更新成功"));

		// values with the detail area in full, merges and styles
		String values = "|||/x L01|100|y L01|40/x sum|150|x - y|60/item|amount 1|amount 2|/L01|100|10|/L02|50|5|/L04|30|3|"
				+ "/total|180|18|/fill||fill y|";
		XSSFSheet sheet = excel("E13");
		assertEquals("Loans" + values, rows(sheet, 0, sheet.getLastRowNum()));
		// A1:D1 is the merged title and E2:E3 the merged note beside the first two data rows.
		assertEquals("[A1:D1, E2:E3]", Arrays.toString(sheet.getMergedRegions().stream().map(m -> m.formatAsString()).toArray()));
		assertTrue(sheet.getRow(0).getCell(0).getCellStyle().getFont().getBold());
		// Row index 3 is the "item|amount 1|amount 2" header row; the fill is compared as ARGB
		// hex.
		assertEquals("FFEEEEEE", sheet.getRow(3).getCell(0).getCellStyle().getFillForegroundXSSFColor().getARGBHex());
		sheet = excel("E13N");
		assertEquals("贷款报表" + values, rows(sheet, 0, sheet.getLastRowNum()));
		assertEquals(0, sheet.getNumMergedRegions());
		assertTrue(sheet.getRow(0).getCell(0).getCellStyle().getFont().getBold());
		// a merged cell that starts with a formula keeps it
		ReportTemplate.add(mvc, "E13F");
		// Replacing "note" with "=1+1" puts a formula into the top cell of the E2:E3 merge. POI
		// returns the formula without its leading "=", hence "1+1" for row 1, column 4.
		mvc.perform(post(URL + "saveformat/000000/E13F/20240101/20241231").param("data", ReportTemplate.json("E13X", "E13Y")
				.replace("\"note\"", "\"=1+1\""))).andExpect(content().string("更新成功"));
		assertEquals("1+1", excel("E13F").getRow(1).getCell(4).getCellFormula());

		// In PDF text, empty cells leave no gap: the Excel row "fill||fill y|" becomes "fill fill
		// y", and the note in column E shows up at the end of the first data line.
		String lines = "\nx L01 100 y L01 40 note\nx sum 150 x - y 60\nitem amount 1 amount 2\nL01 100 10\nL02 50 5\nL04 30 3"
				+ "\ntotal 180 18\nfill fill y\n";
		assertEquals("Loans" + lines, pdf("E13"));
		assertEquals("贷款报表" + lines, pdf("E13N"));
	}
}
