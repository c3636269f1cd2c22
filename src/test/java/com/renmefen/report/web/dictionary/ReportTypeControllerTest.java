/*
 * Walks one report type through add, edit, show, list and delete on the reportType endpoints,
 * taking its generated dicid from the first row of the list. The list check expects a total of 1,
 * so no other reportType entry may exist in the database when this runs.
 */
package com.renmefen.report.web.dictionary;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;

import org.junit.Test;

public class ReportTypeControllerTest extends WebTestBase {

	@Test
	public void manageReportTypes() throws Exception {
		mvc.perform(post("/report/reportType/addOrUpdateReportType").param("type", "add").param("dicname", "Monthly")
				.param("dicvalue", "2").param("dictype", "reportType").param("status", "1"))
				.andExpect(jsonPath("$.code").value(1));
		String list = mvc.perform(get("/report/reportType/list").param("pageNum", "1").param("pageSize", "10")
				.param("dictype", "reportType")).andExpect(jsonPath("$.total").value(1))
				.andReturn().getResponse().getContentAsString();
		String dicid = JSONObject.parseObject(list).getJSONArray("list").getJSONObject(0).getString("dicid");

		// The edit sends type "edit" with only dicid, name and value; the showlayer request then
		// shows the stored name became Quarterly.
		mvc.perform(post("/report/reportType/addOrUpdateReportType").param("type", "edit").param("dicid", dicid)
				.param("dicname", "Quarterly").param("dicvalue", "3")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/reportType/update/showlayer").param("dicid", dicid))
				.andExpect(view().name("report/dictionary/reportType/reportType-saveorupdate"))
				.andExpect(model().attribute("reportType", org.hamcrest.Matchers.hasProperty("dicname",
						org.hamcrest.Matchers.is("Quarterly"))));
		// contains needs exactly one listed entry, and its dictype must still be reportType even
		// though the edit did not send dictype.
		mvc.perform(get("/report/reportType/list").param("pageNum", "1").param("pageSize", "10")
				.param("dictype", "reportType")).andExpect(jsonPath("$.list[*].dictype", contains("reportType")));

		mvc.perform(post("/report/reportType/delReportType").param("dicid", dicid)).andExpect(jsonPath("$.code").value(1));
		// A second delete of the same dicid returns code 0.
		mvc.perform(post("/report/reportType/delReportType").param("dicid", dicid)).andExpect(jsonPath("$.code").value(0));
		mvc.perform(get("/report/reportType")).andExpect(view().name("report/dictionary/reportType/reportType-list"));
	}
}
