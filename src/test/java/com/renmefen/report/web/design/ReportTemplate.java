package com.renmefen.report.web.design;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.renmefen.report.web.IndexSetFixture;

import org.springframework.test.web.servlet.MockMvc;

/**
 * A report template written by hand on two index sets x and y (IndexSetFixture, targets 1 and 2):
 * <pre>
 * r0  title, merged over 4 columns
 * r1  "x L01" | x.L01.1            | "y L01"  | y.L01.1 | note, merged over rows 1-2
 * r2  "x sum" | x.L01.1+x.L02.1    | "x - y"  | x.L01.1-y.L01.1
 * r3  header of the detail area (style h)
 * r4  detail of x: x.{ITEM_ID} | x.{1} | x.{2}      (area [4,0,4,2], paged by 2)
 * r5  "total" | sum(x.{1})         | sum(x.{2})
 * r6  "fill"  | x.L03.1 saved to x.L03.{1} | "fill y" | y.L03.1 saved to y.L03.{1}
 * </pre>
 * The query form: organ (select) and date of both index sets, items (in) of x.
 */
public final class ReportTemplate {

	/**
	 * Only static helpers, never instantiated.
	 */
	private ReportTemplate() {
	}

	/**
	 * Seven rows of five cells. x and y are the index set codes put into every formula.
	 */
	public static String json(String x, String y) {
		String[][] rows = {
				{ c("Loans", "t", "", ""), c("", "", "", ""), c("", "", "", ""), c("", "", "", ""), c("", "", "", "") },
				{ c("x L01", "", "", ""), c("", "", x + ".L01.1", ""), c("y L01", "", "", ""), c("", "", y + ".L01.1", ""), c("note", "h", "", "") },
				{ c("x sum", "", "", ""), c("", "", x + ".L01.1+" + x + ".L02.1", ""), c("x - y", "", "", ""),
						c("", "", x + ".L01.1-" + y + ".L01.1", ""), c("", "", "", "") },
				{ c("item", "h", "", ""), c("amount 1", "h", "", ""), c("amount 2", "h", "", ""), c("", "", "", ""), c("", "", "", "") },
				{ c("", "", x + ".{ITEM_ID}", x + ".{ITEM_ID}"), c("", "", x + ".{1}", x + ".{1}"), c("", "", x + ".{2}", x + ".{2}"),
						c("", "", "", ""), c("", "", "", "") },
				{ c("total", "", "", ""), c("", "", "sum(" + x + ".{1})", ""), c("", "", "sum(" + x + ".{2})", ""), c("", "", "", ""),
						c("", "", "", "") },
				{ c("fill", "", "", ""), c("", "", x + ".L03.1", x + ".L03.{1}"), c("fill y", "", "", ""),
						c("", "", y + ".L03.1", y + ".L03.{1}"), c("", "", "", "") } };
		StringBuilder meta = new StringBuilder("[");
		for (int r = 0; r < rows.length; r++) {
			meta.append(r == 0 ? "[" : ",[").append(String.join(",", rows[r])).append("]");
		}
		meta.append("]");
		// rowColSize has seven row sizes and five column sizes, matching the grid. The data area
		// is row 4, columns 0 to 2, paged by 2 rows.
		return "{\"sheetName\":\"sheet1\",\"colHeaders\":true,\"rowHeaders\":true,\"toolbars\":true,\"dataMeta\":" + meta
				+ ",\"mergeCells\":[{\"row\":0,\"col\":0,\"rowspan\":1,\"colspan\":4},{\"row\":1,\"col\":4,\"rowspan\":2,\"colspan\":1}]"
				+ ",\"styleMap\":{\"t\":\"font-weight:bold;text-align:center\",\"h\":\"background-color:#eeeeee\"}"
				+ ",\"rowColSize\":[[30,20,20,20,20,20,20],[100,80,80,80,60]]"
				+ ",\"params\":{\"grid\":\"true\",\"fixedRowsTop\":\"0\"}"
				+ ",\"dataArea\":[{\"reportid\":\"" + x + "\",\"area\":[4,0,4,2],\"detail\":[4,4],\"areatype\":\"1\","
				+ "\"ispage\":\"true\",\"pagerowsize\":2}]"
				+ ",\"query\":[" + query("机构", "select", "organ", "ORGAN_ID", "1", "001", x, y) + ","
				+ query("日期", "date", "date", "REPORT_DATE", "1", "20240131", x, y) + ","
				+ query("条目", "text", "items", "ITEM_ID", "3", "", x) + "]}";
	}

	/** a cell: data, style class, generate formula, save formula */
	private static String c(String data, String css, String formula, String persist) {
		// Nine fields: 3 data, 4 style class, 5 generate formula, 8 save formula, the rest empty.
		// Values go in unescaped, so a quote or backslash breaks the JSON.
		return "[\"\",\"\",\"\",\"" + data + "\",\"" + css + "\",\"" + formula + "\",\"\",\"\",\"" + persist + "\"]";
	}

	/**
	 * "lable" is the key the form reads, kept as spelled. Each set becomes "<set>.{FIELD}" in
	 * indexset.
	 */
	private static String query(String lable, String type, String name, String field, String op, String value, String... sets) {
		StringBuilder indexset = new StringBuilder();
		for (String s : sets) {
			indexset.append(indexset.length() == 0 ? "" : ",").append("\"").append(s).append(".{").append(field).append("}\"");
		}
		return "{\"lable\":\"" + lable + "\",\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"field\":\"" + field
				+ "\",\"indexset\":[" + indexset + "],\"logicaloperation\":\"" + op + "\",\"value\":\"" + value + "\"}";
	}

	/**
	 * The index sets x and y with their data, and report code (2024, monthly) with the template as its format.
	 * x: organ 001 at 20240131 L01 100/10, L02 50/5, L04 30/3; organ 002 L01 300/30, L02 70/7; 001 at 20240229 L01 120/12,
	 * L02 60/6. y: L01 of 001 40/4, of 002 90/9 at 20240131, of 001 45/4.5 at 20240229.
	 */
	public static void create(MockMvc mvc, String code, String x, String y) throws Exception {
		// Rows are "organ,date,item,target 1,target 2". L03 and L05 of x have no data.
		IndexSetFixture.create(mvc, x, new String[] { "L01", "L02", "L03", "L04", "L05" }, "001,20240131,L01,100,10",
				"001,20240131,L02,50,5", "001,20240131,L04,30,3", "002,20240131,L01,300,30", "002,20240131,L02,70,7",
				"001,20240229,L01,120,12", "001,20240229,L02,60,6");
		IndexSetFixture.create(mvc, y, new String[] { "L01", "L03" }, "001,20240131,L01,40,4", "002,20240131,L01,90,9",
				"001,20240229,L01,45,4.5");
		// The report must exist first. saveformat then answers with the update message, not the
		// add one.
		add(mvc, code);
		mvc.perform(post("/report/design/report/saveformat/000000/" + code + "/20240101/20241231").param("data", json(x, y)))
				.andExpect(content().string("更新成功"));
	}

	/** adds report code (2024, monthly) with an empty format */
	public static void add(MockMvc mvc, String code) throws Exception {
		// Fails on a code already in use, since the answer code must be 1.
		mvc.perform(post("/report/design/report/add").param("code", code).param("name", "Report " + code)
				.param("beginDate", "2024-01-01").param("endDate", "2024-12-31").param("reportType", "1")
				.param("description", "loans").param("frequency", "2").param("showOrder", "1"))
				.andExpect(jsonPath("$.code").value(1));
	}
}
