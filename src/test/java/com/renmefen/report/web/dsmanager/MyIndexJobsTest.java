/*
 * Tests the follow list end to end for the logged-in user. It covers following indicators singly
 * and in a batch, listing their values with period comparisons, another organ's values in
 * thousands, a twelve-period trend, Excel export, a dropdown dictionary and unfollowing.
 * IndexSetFixture fills index set MY1 with fifteen monthly L01 rows for organ 001, so each
 * comparison lands on a known month. A follow row for user 'other' is inserted straight into
 * rep_my_index; the list totals show it never counts for this user.
 */
package com.renmefen.report.web.dsmanager;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.IndexSetFixture;
import com.renmefen.report.web.WebTestBase;

import java.io.ByteArrayInputStream;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Following indicators: their values for an organ and date, the trend over twelve periods, export and unfollowing. */
public class MyIndexJobsTest extends WebTestBase {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * currencyUnit scales the values: "1000" divides them by 1000, while "-1" leaves them as
	 * stored.
	 */
	private static String query(String organ, String unit) {
		return "{organId:'" + organ + "',paramDate:'2024-03-31',reportDate:'2024-03-31',frequency:'2',currencyType:'-1',currencyUnit:'"
				+ unit + "'}";
	}

	/**
	 * The first page, for organ 001 on 2024-03-31, unscaled.
	 */
	private MockHttpServletRequestBuilder list() {
		return post("/report/myindex/listMyIndex").param("pageNum", "1").param("pageSize", "10").param("organId", "001")
				.param("paramDate", "2024-03-31").param("reportDate", "2024-03-31").param("frequency", "2")
				.param("currencyType", "-1").param("currencyUnit", "-1");
	}

	@Test
	public void followIndicators() throws Exception {
		// organ 001 item L01: month k (1 = 2023-01 .. 15 = 2024-03) holds 1000+k and k; L02 two months; organ 002 one month
		List<String> rows = new ArrayList<>();
		for (int k = 1; k <= 15; k++) {
			// atEndOfMonth gives the last day and the dashes are removed. k = 1 gives 20230131
			// with 1001 and 1; k = 15 gives 20240331 with 1015 and 15.
			String date = YearMonth.of(2023, 1).plusMonths(k - 1).atEndOfMonth().toString().replace("-", "");
			rows.add("001," + date + ",L01," + (1000 + k) + "," + k);
		}
		// L02 has March 2024 and December 2023 but no February, so its previous-period value comes
		// out as 0.
		rows.add("001,20240331,L02,77,0");
		rows.add("001,20231231,L02,70,0");
		rows.add("002,20240331,L01,5000,50");
		IndexSetFixture.create(mvc, "MY1", new String[] { "L01", "L02", "L03" }, rows.toArray(new String[0]));
		jdbcTemplate.update("insert into rep_my_index (user_name, index_set_code, index_item_code, index_target_code) values ('other', 'MY1', 'L03', '1')");

		// indexOrder fixes the order of the list: L01 amount, L01 count, then L02 amount.
		mvc.perform(post("/report/myindex/addBatch").param("json", "[{indexSetCode:'MY1',indexItemCode:'L01',indexTargetCode:'1',"
				+ "indexName:'L01 amount',indexOrder:1},{indexSetCode:'MY1',indexItemCode:'L01',indexTargetCode:'2',indexName:'L01 count',indexOrder:2}]"))
				.andExpect(jsonPath("$.code").value(1));
		String l02 = "{indexSetCode:'MY1',indexItemCode:'L02',indexTargetCode:'1',indexName:'L02 amount',indexOrder:3}";
		mvc.perform(post("/report/myindex/addMyIndex").param("json", l02)).andExpect(jsonPath("$.code").value(1));
		// following the same indicator again is refused
		mvc.perform(post("/report/myindex/addMyIndex").param("json", l02)).andExpect(jsonPath("$.msg").value("关注失败!"));

		// this period, previous period, same period last year and start of year, for organ 001 on 2024-03-31
		mvc.perform(list()).andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.list[*].indexSetName", contains("MY1", "MY1", "MY1")))
				.andExpect(jsonPath("$.list[0].indexValue").value("1015")).andExpect(jsonPath("$.list[0].prevPeriodValue").value("1014"))
				.andExpect(jsonPath("$.list[0].prevYearValue").value("1003")).andExpect(jsonPath("$.list[0].yearAtFirstValue").value("1012"))
				.andExpect(jsonPath("$.list[1].indexValue").value("15")).andExpect(jsonPath("$.list[1].yearAtFirstValue").value("12"))
				.andExpect(jsonPath("$.list[2].indexValue").value("77")).andExpect(jsonPath("$.list[2].prevPeriodValue").value("0"))
				.andExpect(jsonPath("$.list[2].yearAtFirstValue").value("70"));
		// organ 002 in thousands
		String all = mvc.perform(post("/report/myindex/queryAll").param("json", query("002", "1000")))
				.andExpect(jsonPath("$.data.list[*].indexValue", contains("5", "0.05", "0")))
				.andExpect(jsonPath("$.data.list[*].organId", contains("002", "002", "002")))
				.andReturn().getResponse().getContentAsString();

		// the twelve periods before 2024-03, oldest first
		List<String> trend = new ArrayList<>();
		// Expected values 1003 to 1014, i.e. March 2023 to February 2024. whichPeriod runs from
		// -12 for the oldest to -1 for the newest.
		for (int k = 3; k <= 14; k++) {
			trend.add(String.valueOf(1000 + k));
		}
		mvc.perform(post("/report/myindex/queryTrendMapData").param("json", "{organId:'001',paramDate:'2024-03-31',frequency:'2',"
				+ "currencyType:'-1',currencyUnit:'-1',indexSetCode:'MY1',indexItemCode:'L01',indexTargetCode:'1'}"))
				.andExpect(jsonPath("$.data.list[*].prevPeriodValue").value(trend))
				.andExpect(jsonPath("$.data.list[0].whichPeriod").value(-12)).andExpect(jsonPath("$.data.list[11].whichPeriod").value(-1));

		// The export takes the queryAll rows as myIndex, and the title maps each column header to
		// a row attribute.
		byte[] file = mvc.perform(post("/report/myindex/exportMyIndex")
				.param("myIndex", JSONObject.parseObject(all).getJSONObject("data").getString("list"))
				.param("title", "[{titleName:'指标',attrName:'indexName'},{titleName:'机构',attrName:'organId'},{titleName:'当期',attrName:'indexValue'}]")
				.param("fileName", "my")).andReturn().getResponse().getContentAsByteArray();
		// WorkbookFactory detects the format from the bytes.
		try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(file))) {
			Sheet sheet = wb.getSheetAt(0);
			// The last row index 3 means a header plus three data rows, in the order sent.
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("当期", sheet.getRow(0).getCell(2).getStringCellValue());
			assertEquals("L01 amount|002|5", sheet.getRow(1).getCell(0).getStringCellValue() + "|"
					+ sheet.getRow(1).getCell(1).getStringCellValue() + "|" + sheet.getRow(1).getCell(2).getStringCellValue());
			assertEquals("L02 amount", sheet.getRow(3).getCell(0).getStringCellValue());
		}

		// a dropdown dictionary read from the index set's source
		mvc.perform(post("/report/repDict/addRepDict").param("key", "130").param("name", "MY1 items").param("type", "MY1")
				.param("sql", "select distinct ITEM_ID as id, ITEM_ID as name from LOANS order by ITEM_ID").param("dsCode", "MY1"));
		// L03 has no LOANS rows, so the distinct query yields only L01 and L02.
		mvc.perform(post("/report/myindex/queryDicData").param("type", "MY1")).andExpect(jsonPath("$.data.result[*].id", contains("L01", "L02")));

		// Indicators to unfollow are named as SET.ITEM.TARGET.
		mvc.perform(post("/report/myindex/delMyIndex").param("str", "MY1.L02.1")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/myindex/delCollects").param("delCollects", "MY1.L01.1", "MY1.L01.2")).andExpect(jsonPath("$.code").value(1));
		// Zero even though 'other' still follows L03.
		mvc.perform(list()).andExpect(jsonPath("$.total").value(0));
		// unfollowing what is not followed
		mvc.perform(post("/report/myindex/delMyIndex").param("str", "MY1.L02.1")).andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.msg").value("取消关注失败!"));

		mvc.perform(get("/report/myindex")).andExpect(view().name("report/dsmanager/indicatorgeneration/myIndex-list"));
		// The request parameters reach the view under "params".
		mvc.perform(get("/report/myindex/toTrendMap").param("indexSetCode", "MY1"))
				.andExpect(view().name("report/dsmanager/indicatorgeneration/trend_map"))
				.andExpect(model().attribute("params", org.hamcrest.Matchers.hasEntry("indexSetCode", "MY1")));
	}
}
