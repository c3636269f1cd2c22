/*
 * Builds an index set end to end for web tests. It first creates and fills a LOANS table in an H2
 * database named by the code, then makes the program register it through its own endpoints: data
 * source, data model, storage rule, column mappings, index set generation and one dimension item
 * per entry in items. The steps depend on each other in this order. The storage rule must exist
 * before its ruleId is read back, and the mappings need that ruleId.
 */
package com.renmefen.report.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.springframework.test.web.servlet.MockMvc;

/**
 * An index set stored in a table of a registered H2 source in Oracle mode, set up through the program's own jobs:
 * table LOANS(ORGAN_ID, REPORT_DATE, ITEM_ID, AMT_1, AMT_2, VALIDATE_STATE), keys organ, date and item, targets 1 (AMT_1)
 * and 2 (AMT_2), validation results in VALIDATE_STATE.
 */
public final class IndexSetFixture {

	private IndexSetFixture() {
	}

	/** rows: "organ,date,item,amt1,amt2" */
	public static void create(MockMvc mvc, String code, String[] items, String... rows) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the program's own later connections see the same rows.
		String url = "jdbc:h2:mem:" + code + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("create table LOANS (ORGAN_ID varchar(10), REPORT_DATE varchar(8), ITEM_ID varchar(20),"
					+ " AMT_1 number(18,2), AMT_2 number(18,2), VALIDATE_STATE varchar(200))");
			for (String row : rows) {
				// Each row is split on commas into organ, date, item, amt1 and amt2.
				String[] v = row.split(",");
				// The amounts are inserted unquoted, so "null" in a row string stores SQL null.
				// VALIDATE_STATE is always left null.
				st.execute("insert into LOANS (ORGAN_ID, REPORT_DATE, ITEM_ID, AMT_1, AMT_2) values ('" + v[0] + "','" + v[1] + "','"
						+ v[2] + "'," + v[3] + "," + v[4] + ")");
			}
		}
		// The data model code is the index set code with m appended.
		String model = code + "m";
		mvc.perform(post("/report/datasource/addOrUpdateDataSource").param("type", "add").param("dscode", code)
				.param("dsname", code).param("dstype", "1").param("dsdriver", "org.h2.Driver").param("dsurl", url)
				.param("username", "sa").param("userpwd", "").param("defaultschema", "PUBLIC"))
				.andExpect(jsonPath("$.code").value(1));
		// This call's response is not checked.
		mvc.perform(post("/report/datamodel/addDataModel").param("modelCode", model).param("modelName", code));
		mvc.perform(post("/report/storerules/addStoreRule").param("modelCode", model).param("beginDate", "2020-01-01")
				.param("endDate", "2099-12-31").param("dscode", code).param("storeType", "2").param("stroageschema", "PUBLIC")
				.param("tableName", "LOANS").param("validateResultTable", "").param("storeContent", "PUBLIC.LOANS")
				.param("storeOperateType", "1")).andExpect(jsonPath("$.code").value(1));
		// Reads back the id of the rule just created as the first entry of a one-row page listed
		// for this model.
		String ruleId = com.alibaba.fastjson.JSONObject.parseObject(mvc.perform(post("/report/storerules/list")
				.param("pageNum", "1").param("pageSize", "1").param("modelCode", model)).andReturn().getResponse()
				.getContentAsString()).getJSONArray("list").getJSONObject(0).getString("ruleId");
		// Each entry is the source column, mapping name, mapping column, column number and
		// primary-key flag. Organ, date and item are keys, and AMT_1 and AMT_2 map to target
		// columns 1 and 2.
		String[][] mappings = { { "ORGAN_ID", "1", "ORGAN_ID", "", "1" }, { "REPORT_DATE", "2", "REPORT_DATE", "", "1" },
				{ "ITEM_ID", "3", "ITEM_ID", "", "1" }, { "AMT_1", "6", "1", "1", "0" }, { "AMT_2", "6", "2", "2", "0" },
				{ "VALIDATE_STATE", "7", "VALIDATE_STATE", "", "0" } };
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder batch = post(
				"/report/storageMapping/insertOrUpdateBatch").param("modelCode", model).param("ruleId", ruleId);
		for (int i = 0; i < mappings.length; i++) {
			// Indexed names like list[0].srcCol bind each mapping to an element of the list
			// parameter.
			String p = "list[" + i + "].";
			batch.param(p + "srcCol", mappings[i][0]).param(p + "mappingName", mappings[i][1])
					.param(p + "mappingCol", mappings[i][2]).param(p + "mappingColType", "1")
					.param(p + "mappingColNum", mappings[i][3]).param(p + "remarks", "AMT " + mappings[i][3])
					.param(p + "primaryKey", mappings[i][4]).param(p + "primaryKeyNum", String.valueOf(i + 1))
					.param(p + "type", "add");
		}
		mvc.perform(batch).andExpect(jsonPath("$.code").value(1));
		// Generates the index set for the model once its mappings are in place.
		mvc.perform(post("/report/datamodel/generation").param("modelCode", model).param("indexsetCode", code)
				.param("indexsetName", code).param("frequency", "2").param("beginDate", "2020-01-01")
				.param("endDate", "2099-12-31")).andExpect(jsonPath("$.code").value(1));
		// Registers each item code as a dimension of the index set, named "Item " plus the code.
		for (String item : items) {
			mvc.perform(post("/report/dimension/addOrUpdateDimension").param("type", "add").param("indexset_code", code)
					.param("code", item).param("item_name", "Item " + item).param("begin_date", "2020-01-01")
					.param("end_date", "2099-12-31").param("frequency", "2").param("status", "1"))
					.andExpect(jsonPath("$.code").value(1));
		}
	}
}
