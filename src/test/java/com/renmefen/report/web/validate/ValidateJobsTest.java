/*
 * Tests the validate-formula and check-rule endpoints through the shared mock MVC client of
 * WebTestBase. Each test first creates rules with the add helper, and the pkid it returns then
 * drives the queries, updates, status changes and deletes on that same rule. validateLines also
 * seeds index set V16 through IndexSetFixture and posts a grid of cell-to-rule entries. It then
 * compares the per-column pass flags twice: once in the response and once as read back through
 * ReportDataServiceImpl. Rule JSON is written with single quotes, which fastjson parses leniently.
 */
package com.renmefen.report.web.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ec.report.core.service.impl.ReportDataServiceImpl;
import com.renmefen.report.web.IndexSetFixture;
import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.design.service.TargetTableService;
import com.renmefen.report.web.validate.service.ValidateFormulaService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;

/** Cell validation rules of a report, validating its stored rows, and enabling rules on the check-rules page. */
public class ValidateJobsTest extends WebTestBase {

	@Resource
	private ValidateFormulaService validateFormulaService;
	@Resource
	private TargetTableService targetTableService;

	/** adds a rule on cell (row, col) of report rep and returns its pkid */
	private String add(String rep, int row, int col, String rule) throws Exception {
		// The rule text serves as both validateFormat and validateName, and its targetField
		// becomes generateFormula; the fixed date range 20240101 to 20991231 spans the report date
		// 20240131 used below.
		JSONObject json = new JSONObject().fluentPut("repCode", rep).fluentPut("beginDate", "20240101")
				.fluentPut("endDate", "20991231").fluentPut("rowNum", row).fluentPut("colNum", col)
				.fluentPut("generateFormula", JSON.parseObject(rule).getString("targetField")).fluentPut("validateFormat", rule)
				.fluentPut("validateName", rule);
		String body = mvc.perform(post("/report/validateFormula/addValidateFormulat").param("json", json.toJSONString()))
				.andExpect(jsonPath("$.code").value(1)).andReturn().getResponse().getContentAsString();
		// The add response spells the key pkId, while the query endpoints below return it as pkid.
		return JSON.parseObject(body).getJSONObject("data").getString("pkId");
	}

	@Test
	public void maintainCellRules() throws Exception {
		String pkid = add("VR1", 2, 3, "{'operate':'ISNOTNULL','targetField':'V1.{1}'}");
		// Filtering by report, row and column must find exactly the new rule.
		mvc.perform(get("/report/validateFormula/queryCellRule").param("repCode", "VR1").param("rowNum", "2").param("colNum", "3"))
				.andExpect(jsonPath("$.data.result.length()").value(1)).andExpect(jsonPath("$.data.result[0].pkid").value(pkid));
		mvc.perform(post("/report/validateFormula/updateCheckrule").param("json",
				new JSONObject().fluentPut("pkid", pkid).fluentPut("validateName", "amount given").toJSONString()))
				.andExpect(jsonPath("$.code").value(1));
		// A new rule reads back with status "1", and the update, which sent only pkid and name,
		// left colNum at 3.
		mvc.perform(get("/report/validateFormula/queryCheckRuleDetails").param("pkid", pkid))
				.andExpect(jsonPath("$.data.result.validateName").value("amount given"))
				.andExpect(jsonPath("$.data.result.colNum").value(3)).andExpect(jsonPath("$.data.result.status").value("1"));
		mvc.perform(post("/report/validateFormula/delCellRule").param("pkid", pkid)).andExpect(jsonPath("$.code").value(1));
		// Querying by report code alone, without row and column, finds nothing once the rule is
		// deleted.
		mvc.perform(get("/report/validateFormula/queryCellRule").param("repCode", "VR1"))
				.andExpect(jsonPath("$.data.result.length()").value(0));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void validateLines() throws Exception {
		// Seeds three rows of organ, date, item and the two amount columns; the second row gives
		// amount 2 as null.
		IndexSetFixture.create(mvc, "V16", new String[] { "L01", "L02", "L03" }, "011,20240131,L01,50,5",
				"011,20240131,L03,500,null", "A11,20240131,L02,5,1");
		// cells of a detail row: organ, item, amount 1 (two rules), amount 2
		String[][] cells = { { "ORGAN_ID", add("VR16", 1, 0, "{'operate':'REGEXP','targetField':'V16.{ORGAN_ID}','regexp':'^0[0-9]+$'}") },
				{ "ITEM_ID", add("VR16", 1, 1, "{'operate':'IN','targetField':'V16.{ITEM_ID}','values':['L01','L02']}") },
				{ "1", add("VR16", 1, 2, "{'operate':'BETWEEN','targetField':'V16.{1}','min':0,'max':100}") },
				{ "1", add("VR16", 1, 2, "{'operate':'AND','targetField':'V16.{1}','formulas':[{'operate':'ISNOTNULL',"
						+ "'targetField':'V16.{1}'},{'operate':'BETWEEN','targetField':'V16.{1}','min':10,'max':60}]}") },
				{ "2", add("VR16", 1, 3, "{'operate':'ISNOTNULL','targetField':'V16.{2}'}") } };
		// Row keys are organ, report date and item joined by ^, in the order of the seeded rows.
		List<String> keys = Arrays.asList("011^20240131^L01", "011^20240131^L03", "A11^20240131^L02");
		JSONArray data = new JSONArray();
		for (int row = 0; row < keys.size(); row++) {
			for (int col = 0; col < cells.length; col++) {
				// Each entry is [row number from 1, index into cells, rule pkid, field path]; the
				// index counts the two amount-1 rules separately, so it runs 0 to 4 while the
				// rules' own columns run 0 to 3.
				data.add(Arrays.asList(row + 1, col, cells[col][1], "V16." + keys.get(row) + ".{" + cells[col][0] + "}"));
			}
		}
		String body = mvc.perform(post("/report/validateFormula/validateLines").param("indexSetCode", "V16")
				.param("organId", "011").param("reportDate", "20240131").param("data", data.toJSONString()))
				.andExpect(jsonPath("$.code").value(1)).andReturn().getResponse().getContentAsString();
		Map<String, Map<String, Object>> results = new HashMap<>();
		for (Object row : JSON.parseObject(body).getJSONArray("data")) {
			// Response rows are indexed by their KEYS value, so each expected row is found
			// regardless of order.
			results.put(((JSONObject) row).getString("KEYS"), plain((Map<String, Object>) row));
		}
		// per row and column: 1 passed, 0 broken
		String[] cols = { "ORGAN_ID", "ITEM_ID", "1", "2" };
		// Worked case: row 011/L01 has amounts 50 and 5 and passes everything. 011/L03 fails the
		// IN list, 500 lies outside 0..100, and a null amount 2 fails ISNOTNULL. A11/L02 fails the
		// regexp ^0[0-9]+$, and its amount 5 lies in 0..100 but not in 10..60, so column 1 gets 0
		// because both of its rules must pass.
		String[] expected = { "1,1,1,1", "1,0,0,0", "0,1,0,1" };
		for (int row = 0; row < keys.size(); row++) {
			Map<String, Object> passed = new HashMap<>();
			passed.put("KEYS", keys.get(row));
			String[] flags = expected[row].split(",");
			for (int i = 0; i < cols.length; i++) {
				passed.put(cols[i], Integer.valueOf(flags[i]));
			}
			// The whole maps are compared, so the response row must hold nothing beyond KEYS and
			// the four flags.
			assertEquals(passed, results.get(keys.get(row)));
			// stored into VALIDATE_STATE and read back
			assertEquals(passed, plain((Map) new ReportDataServiceImpl().viewReportValidateResult(targetTableService.getTargetable(),
					"V16", null, Collections.singletonList(keys.get(row))).get(0)));
		}
	}

	/** the result with its column keys ${X} (or ${{X}}) as X */
	private static Map<String, Object> plain(Map<String, Object> row) {
		Map<String, Object> result = new HashMap<>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			// The character class strips every $, { and } anywhere in the key, so ${{1}} becomes 1
			// while KEYS passes unchanged; keys that become equal after stripping overwrite one
			// another.
			result.put(e.getKey().replaceAll("[${}]", ""), e.getValue());
		}
		return result;
	}

	@Test
	public void enableAndDisableCheckRules() throws Exception {
		String pkid = add("VR7", 1, 1, "{'operate':'ISNULL','targetField':'V7.{1}'}");
		// The first list entry of report VR7 must be the new rule, enabled with status "1".
		mvc.perform(get("/report/checkRules/queryCheckRulesList").param("repCode", "VR7").param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.data.pageInfo.list[0].pkid").value(pkid))
				.andExpect(jsonPath("$.data.pageInfo.list[0].status").value("1"));
		// Calling updateStatus with 1 disables the rule (its status becomes "0"), and calling it
		// with 0 below enables it again.
		mvc.perform(get("/report/checkRules/updateStatus/" + pkid + "/1")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/checkRules/queryCheckRulesList").param("repCode", "VR7").param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.data.pageInfo.list[0].status").value("0"));
		// a disabled rule is neither shown on reports nor validated
		Map<String, Object> params = new HashMap<>();
		// The pkid is wrapped in single quotes for the pkids filter.
		params.put("pkids", "'" + pkid + "'");
		assertTrue(validateFormulaService.query(params).isEmpty());
		mvc.perform(get("/report/checkRules/updateStatus/" + pkid + "/0")).andExpect(jsonPath("$.code").value(1));
		// Once enabled again, the same filter finds exactly this rule.
		assertEquals(1, validateFormulaService.query(params).size());
	}
}
