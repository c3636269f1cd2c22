/*
 * Covers the index-set manager: add, refusal of a taken code, update, export, delete and
 * re-import, plus its two landing pages. dataSet builds the add or update form with fixed dates,
 * monthly frequency, type 1 and model "none", so each call varies only the operation, code and
 * name. list returns the raw JSON page filtered by name.
 */
package com.renmefen.report.web.dsmanager;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class DataSetControllerTest extends WebTestBase {

	private MockHttpServletRequestBuilder dataSet(String type, String code, String name) {
		return post("/report/dataset/addOrUpdateDataSet").param("type", type).param("indexset_code", code)
				.param("begin_date", "2024-01-01").param("end_date", "2024-12-31").param("indexset_name", name)
				.param("frequency", "2").param("description", "").param("indexset_type", "1").param("model_code", "none");
	}

	private String list(String name) throws Exception {
		return mvc.perform(post("/report/dataset/list").param("pageNum", "1").param("pageSize", "10").param("indexset_name", name))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void manageIndexSets() throws Exception {
		mvc.perform(dataSet("add", "DS1", "Deposits")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(dataSet("add", "DS2", "Deposit rates")).andExpect(jsonPath("$.code").value(1));
		// a code that is taken is refused
		mvc.perform(get("/report/dataset/checkIndexSetCode").param("indexset_code", "DS1")).andExpect(content().string("false"));
		mvc.perform(dataSet("add", "DS1", "Again")).andExpect(jsonPath("$.code").value(0));
		mvc.perform(dataSet("update", "DS2", "Deposit rates (monthly)")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/dataset/update/showlayer").param("indexset_code", "DS2"))
				.andExpect(view().name("report/dsmanager/dataset/dataset-update"))
				.andExpect(model().attribute("dataset", org.hamcrest.Matchers.hasProperty("indexsetName",
						org.hamcrest.Matchers.is("Deposit rates (monthly)"))));

		// export one, delete it, import it back
		String rows = JSONObject.parseObject(list("Deposits")).getString("list");
		// The list for "Deposits" matches only DS1, and its rows are what gets exported; the
		// returned bytes become the uploaded file below unchanged.
		byte[] file = mvc.perform(post("/report/dataset/toExport").param("jsonString", rows).param("fileName", "ds.index"))
				.andReturn().getResponse().getContentAsByteArray();
		mvc.perform(post("/report/dataset/delete").param("indexset_code", "DS1")).andExpect(jsonPath("$.code").value(1));
		// After the delete the code check answers "true", so DS1 is free again for the import.
		mvc.perform(get("/report/dataset/checkIndexSetCode").param("indexset_code", "DS1")).andExpect(content().string("true"));
		MockMultipartFile upload = new MockMultipartFile("file", "ds.index", "application/octet-stream", file);
		mvc.perform(multipart("/report/dataset/importDataSet").file(upload)).andExpect(jsonPath("$.code").value(1));
		// The list JSON after import must equal the one taken before export, so the round trip
		// keeps every listed field of DS1.
		org.junit.Assert.assertEquals(rows, JSONObject.parseObject(list("Deposits")).getString("list"));
		// The index-set landing page puts the label 指标 into typeName, and the check page below has
		// its own view.
		mvc.perform(get("/report/dataset")).andExpect(model().attribute("typeName", "指标"));
		mvc.perform(get("/report/check")).andExpect(view().name("report/dsmanager/check/index-check"));
	}
}
