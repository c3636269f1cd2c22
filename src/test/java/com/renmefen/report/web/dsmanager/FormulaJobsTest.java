/*
 * Tests user functions, index set formulas and DuPont analysis through MockMvc, on index sets
 * built by IndexSetFixture. In each fixture row, after organ, date and item come the values: the
 * fixture loads 3 for T7.L01.1, which twice(…) returns as 6. `formula` builds a calculation
 * formula that is valid from a given start to 2099-12-31. `listing` and `tryTwice` read back the
 * saved formulas and a function's result. The tests check that changes take effect at once, that
 * overlapping or malformed input is refused, and that exports round-trip through import.
 */
package com.renmefen.report.web.dsmanager;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.IndexSetFixture;
import com.renmefen.report.web.WebTestBase;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The function library, the formulas of an index set and the DuPont analysis of a formula. */
public class FormulaJobsTest extends WebTestBase {

	private MockHttpServletRequestBuilder formula(String left, String right, String begin) {
		// The formula's name is its left side, and it applies to all organs.
		return post("/report/formula/addOrUpdateFormula").param("leftFormula", left).param("rightFormula", right)
				.param("formula_type", "makeformula").param("begin_date", begin).param("end_date", "2099-12-31")
				.param("sign", "").param("name", left).param("organ_code", "all");
	}

	private String listing(String indexset) throws Exception {
		return mvc.perform(post("/report/formula/getFormulaListting").param("pageNum", "1").param("pageSize", "10")
				.param("report_id", indexset)).andReturn().getResponse().getContentAsString();
	}

	private String tryTwice() throws Exception {
		// Evaluates twice(T7.L01.1) for organ 001 on 20240131 and returns data.result as a string.
		return JSONObject.parseObject(mvc.perform(post("/report/design/report/testFun").param("organId", "001").param("date", "20240131")
				.param("fun", "twice(T7.L01.1)").param("sysParams", "{}")).andReturn().getResponse().getContentAsString()).getJSONObject("data").getString("result");
	}

	@Test
	public void maintainFunctions() throws Exception {
		IndexSetFixture.create(mvc, "T7", new String[] { "L01" }, "001,20240131,L01,3,1");
		mvc.perform(post("/report/function/addOrUpdateFunction").param("funcName", "twice")
				.param("funcBody", "function twice(a) { return a * 2; }").param("funcDesc", "twice a"))
				.andExpect(jsonPath("$.code").value(1));
		// a saved function is used at once, and so is its changed body
		assertEquals("6", tryTwice());
		String pkid = JSONObject.parseObject(mvc.perform(post("/report/function/list").param("pageNum", "1")
				.param("pageSize", "10").param("funcName", "twice")).andReturn().getResponse().getContentAsString())
				.getJSONArray("list").getJSONObject(0).getString("pkid");
		// Only the body is sent and the reply is not checked; the next assertion shows the new
		// body is used at once: 3*2+1 = 7.
		mvc.perform(post("/report/function/addOrUpdateFunction").param("pkid", pkid).param("funcBody", "function twice(a) { return a * 2 + 1; }"));
		assertEquals("7", tryTwice());
		// A body with a syntax error is answered with a message naming the function.
		mvc.perform(post("/report/function/addOrUpdateFunction").param("pkid", pkid).param("funcBody", "function twice(a) { return a * ; }"))
				.andExpect(jsonPath("$.msg", containsString("twice")));
		mvc.perform(post("/report/function/addOrUpdateFunction").param("pkid", pkid).param("funcDesc", "a halved"))
				.andExpect(jsonPath("$.code").value(1));
		// The stored body still contains "+ 1". The broken body was not saved, and the
		// description-only update kept the body.
		mvc.perform(get("/report/function/addOrUpdate/showlayer").param("pkid", pkid))
				.andExpect(view().name("report/dsmanager/function/function-addorupdate"))
				.andExpect(model().attribute("function", org.hamcrest.Matchers.hasProperty("funcBody",
						org.hamcrest.Matchers.containsString("+ 1"))));
		mvc.perform(post("/report/function/delete").param("pkid", pkid)).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/function/list").param("pageNum", "1").param("pageSize", "10").param("funcName", "twice"))
				.andExpect(jsonPath("$.total").value(0));
	}

	@Test
	public void maintainFormulas() throws Exception {
		IndexSetFixture.create(mvc, "F7", new String[] { "L01", "L02", "L03" }, "001,20240131,L01,100,10");
		mvc.perform(formula("F7.L03.1", "F7.L01.1+F7.L02.1", "2020-01-01")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(formula("F7.L03.2", "F7.L01.1-pm(F7.L01.1,1)", "2020-01-01")).andExpect(jsonPath("$.code").value(1));
		// a second calculation formula of the same cell in an overlapping period is refused
		mvc.perform(formula("F7.L03.1", "F7.L01.1", "2024-01-01")).andExpect(jsonPath("$.code").value(0));
		// Each reference is spelled out with its item and column names, while function calls such
		// as pm stay as written.
		mvc.perform(post("/report/formula/getExplain").param("formula", "F7.L01.1+F7.L02.1"))
				.andExpect(jsonPath("$.data").value("F7.Item L01.AMT 1+F7.Item L02.AMT 1"));
		mvc.perform(post("/report/formula/getExplain").param("formula", "F7.L01.1+pm(F7.L02.1,1)"))
				.andExpect(jsonPath("$.data").value("F7.Item L01.AMT 1+pm(F7.Item L02.AMT 1,1)"));
		mvc.perform(post("/report/formula/getDataSetFormula").param("indexset_code", "F7").param("isall", "1")
				.param("load_report", "left").param("formula_type", "makeformula"))
				.andExpect(content().string(containsString("F7.L01.1+F7.L02.1")));

		// export both, delete both, import them back
		String rows = JSONObject.parseObject(listing("F7")).getString("list");
		byte[] file = mvc.perform(post("/report/formula/exportFormula").param("jsonString", rows).param("fileName", "f.formula"))
				.andReturn().getResponse().getContentAsByteArray();
		for (Object row : JSONArray.parseArray(rows)) {
			mvc.perform(post("/report/formula/deleteFormula").param("pkid", ((JSONObject) row).getString("pkid")))
					.andExpect(jsonPath("$.code").value(1));
		}
		mvc.perform(post("/report/formula/getFormulaListting").param("pageNum", "1").param("pageSize", "10")
				.param("report_id", "F7")).andExpect(jsonPath("$.total").value(0));
		// a file holding one cell's calculation formula twice is refused whole
		JSONArray twice = JSONArray.parseArray(rows);
		// Adds a copy of the first row, so the file holds the same cell's calculation formula
		// twice.
		twice.add(twice.get(0));
		byte[] twiceFile = mvc.perform(post("/report/formula/exportFormula").param("jsonString", twice.toJSONString())
				.param("fileName", "f.formula")).andReturn().getResponse().getContentAsByteArray();
		mvc.perform(multipart("/report/formula/importFormula")
				.file(new MockMultipartFile("file", "f.formula", "application/octet-stream", twiceFile)))
				.andExpect(jsonPath("$.code").value(0));
		// The refused import saved neither row, not even the valid one.
		mvc.perform(post("/report/formula/getFormulaListting").param("pageNum", "1").param("pageSize", "10")
				.param("report_id", "F7")).andExpect(jsonPath("$.total").value(0));
		mvc.perform(multipart("/report/formula/importFormula")
				.file(new MockMultipartFile("file", "f.formula", "application/octet-stream", file)))
				.andExpect(jsonPath("$.code").value(1));
		// The original file brings back both formulas.
		mvc.perform(post("/report/formula/getFormulaListting").param("pageNum", "1").param("pageSize", "10")
				.param("report_id", "F7")).andExpect(jsonPath("$.total").value(2));
		mvc.perform(get("/report/formula")).andExpect(view().name("report/dsmanager/formula/formula-listing"));
		mvc.perform(get("/report/formula/toFormula").param("formula_type", "pool"))
				.andExpect(view().name("report/dsmanager/formula/formula-pool"));
	}

	@Test
	public void analyseAFormulaAsADuPontTree() throws Exception {
		// The rows give organ 001 L01 = 100 and L02 = 50 on 20240131, and L01 = 80 on 20231231.
		// Organ 002's row is not read by the organ 001 queries below.
		IndexSetFixture.create(mvc, "D7", new String[] { "L01", "L02", "L03" }, "001,20240131,L01,100,10",
				"001,20240131,L02,50,5", "001,20231231,L01,80,8", "002,20240131,L01,300,30");
		mvc.perform(formula("D7.L03.1", "D7.L01.1+D7.L02.1", "2020-01-01"));
		mvc.perform(formula("D7.L03.2", "D7.L01.1-pm(D7.L01.1,1)", "2020-01-01"));
		// The right side lacks a closing parenthesis; this formula is used below to check the
		// error reply.
		mvc.perform(formula("D7.L02.2", "(D7.L01.1", "2020-01-01"));

		// Children 0 and 2 carry L01's 100 and L02's 50; child 1 is not checked. getData takes the
		// date as yyyy-MM-dd, while reCalc below takes yyyyMMdd.
		String tree = mvc.perform(post("/report/dupont/getData").param("formula", "D7.L03.1").param("organId", "001")
				.param("reportDate", "2024-01-31")).andExpect(jsonPath("$.data.result.children[0].value").value("100"))
				.andExpect(jsonPath("$.data.result.children[2].value").value("50")).andReturn().getResponse()
				.getContentAsString();
		// revising a leaf recalculates the parent
		JSONObject root = JSONObject.parseObject(tree).getJSONObject("data").getJSONObject("result");
		// Setting L01 to 160 and marking it revised makes the root 160 + 50 = 210.
		root.getJSONArray("children").getJSONObject(0).put("value", "160");
		root.getJSONArray("children").getJSONObject(0).put("revise", true);
		mvc.perform(post("/report/dupont/reCalc").param("data", root.toJSONString()).param("organId", "001")
				.param("reportDate", "20240131")).andExpect(jsonPath("$.data.result.value").value("210"));
		// a period function reads the earlier period from storage
		String growth = mvc.perform(post("/report/dupont/getData").param("formula", "D7.L03.2").param("organId", "001")
				.param("reportDate", "2024-01-31")).andReturn().getResponse().getContentAsString();
		JSONObject growthRoot = JSONObject.parseObject(growth).getJSONObject("data").getJSONObject("result");
		// No leaf is revised here; the root is only flagged for recalculation.
		growthRoot.put("reCalc", true);
		// 100 − 80 = 20: pm(D7.L01.1,1) takes the stored 20231231 value of organ 001.
		mvc.perform(post("/report/dupont/reCalc").param("data", growthRoot.toJSONString()).param("organId", "001")
				.param("reportDate", "20240131")).andExpect(jsonPath("$.data.result.value").value("20"));

		// The malformed formula fails with code 0 and a message that includes the unmatched "(".
		mvc.perform(post("/report/dupont/getData").param("formula", "D7.L02.2").param("organId", "001")
				.param("reportDate", "2024-01-31")).andExpect(jsonPath("$.code").value(0))
				.andExpect(jsonPath("$.msg", containsString("(")));
		// A request without a formula also fails with code 0.
		mvc.perform(post("/report/dupont/getData").param("organId", "001")).andExpect(jsonPath("$.code").value(0));
		mvc.perform(get("/report/dupont").param("formula", "D7.L03.1")).andExpect(view().name("report/dupont/dupont"));
	}
}
