/*
 * Drives the data model, storage rule, column mapping and storage parameter endpoints against an
 * in-memory H2 database in Oracle mode. Before each test, `dataSource` makes sure table LOANS
 * exists and registers it as data source store5. Tests build on each other's helpers in a fixed
 * order: `addModel` first, then `addRules` for two non-overlapping storage rules (it returns a
 * rule id), then `mappings` on that rule. The database outlives each test, so every test works on
 * its own model code (dm0 to dm6) to keep its rules and index sets apart.
 */
package com.renmefen.report.web.dsmanager;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.renmefen.report.web.WebTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Data models, their storage rules, column mappings and parameters, on an H2 data source in Oracle mode. */
public class DataModelJobsTest extends WebTestBase {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes. The
	 * application reaches the same LOANS table through store5, and the table persists from test to
	 * test.
	 */
	private static final String URL = "jdbc:h2:mem:store5;MODE=Oracle;DB_CLOSE_DELAY=-1";

	@Before
	public void dataSource() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", ""); Statement st = conn.createStatement()) {
			// "if not exists" is needed because the database survives between tests and this runs
			// before each one.
			st.execute("create table if not exists LOANS (ORGAN_ID varchar(10), ITEM_ID varchar(20), AMT_1 number(18,2))");
		}
		// The registration result is not checked; from the second test on, store5 is registered
		// again on the same URL.
		mvc.perform(post("/report/datasource/addOrUpdateDataSource").param("type", "add").param("dscode", "store5")
				.param("dsname", "store").param("dstype", "1").param("dsdriver", "org.h2.Driver").param("dsurl", URL)
				.param("username", "sa").param("userpwd", "").param("defaultschema", "PUBLIC"));
	}

	private void addModel(String code) throws Exception {
		// The model name is the code plus " model"; manageDataModels later finds dm0 by that name.
		mvc.perform(post("/report/datamodel/addDataModel").param("modelCode", code).param("modelName", code + " model")
				.param("description", "")).andExpect(jsonPath("$.code").value(1));
	}

	private MockHttpServletRequestBuilder rule(String url, String model, String begin, String end, String type, String content) {
		// The caller supplies URL, model, date range, store type and content; updates append a
		// ruleId to the builder. Data source, schema PUBLIC and table LOANS are fixed.
		return post(url).param("modelCode", model).param("beginDate", begin).param("endDate", end).param("dscode", "store5")
				.param("storeType", type).param("stroageschema", "PUBLIC").param("tableName", "LOANS")
				.param("validateResultTable", "").param("storeContent", content).param("storeOperateType", "1");
	}

	/**
	 * The two rules split 2024 at 30 June without overlap, so both are accepted and the list total
	 * is 2. The second rule's content is a query with an ${item} placeholder.
	 */
	private String addRules(String model) throws Exception {
		mvc.perform(rule("/report/storerules/addStoreRule", model, "2024-01-01", "2024-06-30", "2", "PUBLIC.LOANS"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(rule("/report/storerules/addStoreRule", model, "2024-07-01", "2024-12-31", "1",
				"select ORGAN_ID, AMT_1 from LOANS where ITEM_ID = '${item}'")).andExpect(jsonPath("$.code").value(1));
		String list = mvc.perform(get("/report/storerules/list").param("pageNum", "1").param("pageSize", "10")
				.param("modelCode", model)).andExpect(jsonPath("$.total").value(2)).andReturn().getResponse().getContentAsString();
		// Returns the ruleId of whichever rule the list puts first; maintainStorageParameters
		// reads index 1 instead to get the other one.
		return com.alibaba.fastjson.JSONObject.parseObject(list).getJSONArray("list").getJSONObject(0).getString("ruleId");
	}

	/**
	 * Row 0 maps ORGAN_ID as primary key number 1. Row 1 maps AMT_1 as a non-key value whose
	 * column number comes from the caller and whose remark is "Balance". mapStorageColumns shows
	 * that an empty column number is refused.
	 */
	private MockHttpServletRequestBuilder mappings(String model, String ruleId, String valueColumnNum) {
		return post("/report/storageMapping/insertOrUpdateBatch").param("modelCode", model).param("ruleId", ruleId)
				.param("list[0].srcCol", "ORGAN_ID").param("list[0].mappingName", "1").param("list[0].mappingCol", "ORGAN_ID")
				.param("list[0].mappingColType", "1").param("list[0].primaryKey", "1").param("list[0].primaryKeyNum", "1")
				.param("list[0].type", "add")
				.param("list[1].srcCol", "AMT_1").param("list[1].mappingName", "6").param("list[1].mappingCol", "1")
				.param("list[1].mappingColType", "1").param("list[1].mappingColNum", valueColumnNum)
				.param("list[1].remarks", "Balance").param("list[1].primaryKey", "0").param("list[1].type", "add");
	}

	@Test
	public void manageDataModels() throws Exception {
		addModel("dm1");
		// The check answers false for a code that is already taken.
		mvc.perform(get("/report/datamodel/checkDataModelCode").param("modelCode", "dm1")).andExpect(jsonPath("$").value(false));
		mvc.perform(post("/report/datamodel/updateDataModel").param("modelCode", "dm1").param("modelName", "Loans")
				.param("description", "all loans")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/datamodel/edit/showlayer").param("modelCode", "dm1"))
				.andExpect(model().attribute("dataModel", hasProperty("modelName", is("Loans"))));
		String ruleId = addRules("dm1");
		mvc.perform(mappings("dm1", ruleId, "1")).andExpect(jsonPath("$.code").value(1));

		// export the listed model, delete it with its storages, import: the same model comes back
		String models = com.alibaba.fastjson.JSONObject.parseObject(mvc.perform(get("/report/datamodel/list")
				.param("pageNum", "1").param("pageSize", "10").param("modelName", "Loans")).andReturn().getResponse()
				.getContentAsString()).getString("list");
		byte[] file = mvc.perform(post("/report/datamodel/toExport").param("jsonString", models)
				.param("fileName", "dm1.model")).andReturn().getResponse().getContentAsByteArray();
		MockMultipartFile upload = new MockMultipartFile("file", "dm1.model", "application/octet-stream", file);
		// Importing while dm1 still exists is refused with code 0.
		mvc.perform(multipart("/report/datamodel/importDataModel").file(upload)).andExpect(jsonPath("$.code").value(0));
		mvc.perform(post("/report/datamodel/deleteDataModel").param("modelCode", "dm1")).andExpect(jsonPath("$.code").value(1));
		// Deleting the model also removed its storage rules, so its rule list is empty.
		mvc.perform(get("/report/storerules/list").param("pageNum", "1").param("pageSize", "10").param("modelCode", "dm1"))
				.andExpect(jsonPath("$.total").value(0));
		// The same file imports once the model is gone.
		mvc.perform(multipart("/report/datamodel/importDataModel").file(upload)).andExpect(jsonPath("$.code").value(1));
		// Exporting the same listed JSON again yields identical bytes, so the import restored what
		// the first export wrote, rules and mappings included.
		assertArrayEquals(file, mvc.perform(post("/report/datamodel/toExport").param("jsonString", models)
				.param("fileName", "dm1.model")).andReturn().getResponse().getContentAsByteArray());
		// a model without storage rules goes out and comes back too
		addModel("dm0");
		String bare = com.alibaba.fastjson.JSONObject.parseObject(mvc.perform(get("/report/datamodel/list").param("pageNum", "1")
				.param("pageSize", "10").param("modelName", "dm0 model")).andReturn().getResponse().getContentAsString()).getString("list");
		byte[] bareFile = mvc.perform(post("/report/datamodel/toExport").param("jsonString", bare).param("fileName", "dm0.model"))
				.andReturn().getResponse().getContentAsByteArray();
		mvc.perform(post("/report/datamodel/deleteDataModel").param("modelCode", "dm0")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(multipart("/report/datamodel/importDataModel").file(new MockMultipartFile("file", "dm0.model", "application/octet-stream", bareFile)))
				.andExpect(jsonPath("$.code").value(1));
		// After the import, dm0 is taken again, which shows that a model without storage rules
		// also round-trips.
		mvc.perform(get("/report/datamodel/checkDataModelCode").param("modelCode", "dm0")).andExpect(jsonPath("$").value(false));

		// the pre-check lists the user's models without paging, and saves a rule's model
		mvc.perform(post("/report/datamodel/preCheck/showlayer").param("ruleId", "R1"))
				.andExpect(view().name("report/dsmanager/datamodel/datamodel-precheck"))
				.andExpect(model().attribute("datamodels", hasItem(hasProperty("modelCode", is("dm1")))));
		mvc.perform(post("/report/precheck/addOrUpdate").param("ruleId", "R1").param("modelCode", "dm1"))
				.andExpect(jsonPath("$.code").value(1));
		// Saving R1 with a second model also returns code 1, so an existing rule's entry is
		// updated rather than refused.
		mvc.perform(post("/report/precheck/addOrUpdate").param("ruleId", "R1").param("modelCode", "dm2"))
				.andExpect(jsonPath("$.code").value(1));
	}

	@Test
	public void manageStorageRules() throws Exception {
		addModel("dm2");
		String ruleId = addRules("dm2");
		// a third rule overlapping the others' dates is refused
		mvc.perform(rule("/report/storerules/addStoreRule", "dm2", "2024-03-01", "2024-08-31", "2", "PUBLIC.LOANS"))
				.andExpect(jsonPath("$.code").value(0));
		mvc.perform(post("/report/storerules/getAllTable").param("dscode", "store5").param("stroageschema", "PUBLIC"))
				.andExpect(jsonPath("$[*].label", hasItem("LOANS")));
		// The field list follows the select order; `contains` requires exactly these two names in
		// this order.
		mvc.perform(post("/report/storerules/getTableFields").param("dscode", "store5").param("storeType", "1")
				.param("ruleId", ruleId).param("storeContent", "select ORGAN_ID, AMT_1 from LOANS"))
				.andExpect(jsonPath("$[*].dbName", contains("ORGAN_ID", "AMT_1")));
		// a query that fails is reported, not answered with an empty field list
		assertThrows(Exception.class, () -> mvc.perform(post("/report/storerules/getTableFields").param("dscode", "store5")
				.param("storeType", "1").param("ruleId", ruleId).param("storeContent", "select NOPE from LOANS")));
		// Narrowing the first rule to end in May keeps it clear of the July rule, so the update is
		// accepted.
		mvc.perform(rule("/report/storerules/updataStorage", "dm2", "2024-01-01", "2024-05-31", "2", "PUBLIC.LOANS")
				.param("ruleId", ruleId)).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/storerules/deleteStore").param("modelCode", "dm2").param("ruleId", ruleId))
				.andExpect(jsonPath("$.code").value(1));
		// One rule remains after deleting the one returned by addRules.
		mvc.perform(get("/report/storerules/list").param("pageNum", "1").param("pageSize", "10").param("modelCode", "dm2"))
				.andExpect(jsonPath("$.total").value(1));
	}

	@Test
	public void mapStorageColumns() throws Exception {
		addModel("dm3");
		String ruleId = addRules("dm3");
		// The same mapping without a value column number is refused; with "7" it is accepted.
		mvc.perform(mappings("dm3", ruleId, "")).andExpect(jsonPath("$.code").value(0));
		mvc.perform(mappings("dm3", ruleId, "7")).andExpect(jsonPath("$.code").value(1));
		// Looking up column number 7 leads back to source column AMT_1, the one mapped as a value.
		mvc.perform(post("/report/storageMapping/getPhyColumn").param("modelCode", "dm3").param("ruleId", ruleId)
				.param("mappingColNum", "7")).andExpect(jsonPath("$.srcCol").value("AMT_1"));

		// an index set generated from the model: its metric comes from the value column, its keys from the mapping
		mvc.perform(post("/report/datamodel/generation").param("modelCode", "dm3").param("indexsetCode", "IS3")
				.param("indexsetName", "Loans").param("beginDate", "2024-01-01").param("endDate", "2024-12-31"))
				.andExpect(jsonPath("$.code").value(1));
		// Only the key column ORGAN_ID is listed; AMT_1, mapped as a value, is not.
		mvc.perform(post("/report/storageMapping/queryTargetSupports").param("indexsetCode", "IS3"))
				.andExpect(jsonPath("$[*].srcCol", contains("ORGAN_ID")));
	}

	@Test
	public void regenerateIndexSetColumns() throws Exception {
		addModel("dm6");
		// Value column number 3 here becomes target code 3 of the generated set, which is deleted
		// below.
		mvc.perform(mappings("dm6", addRules("dm6"), "3")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/datamodel/addDataSet/showlayer").param("modelCode", "dm6"))
				.andExpect(view().name("report/dsmanager/datamodel/dataset-add"));
		// The builder is kept so the identical request can be sent twice.
		MockHttpServletRequestBuilder generate = post("/report/datamodel/generation").param("modelCode", "dm6")
				.param("indexsetCode", "IS6").param("indexsetName", "Loans").param("beginDate", "2024-01-01")
				.param("endDate", "2024-12-31");
		mvc.perform(generate).andExpect(jsonPath("$.code").value(1));
		// the code is taken now: the check refuses it, and so does a second generation
		mvc.perform(get("/report/datamodel/checkIndexSetCode").param("indexsetCode", "IS6")).andExpect(jsonPath("$").value(false));
		// A second generation with the same index set code is refused with code 0.
		mvc.perform(generate).andExpect(jsonPath("$.code").value(0));
		mvc.perform(post("/report/datamodel/datasetList/showlayer").param("modelCode", "dm6"))
				.andExpect(view().name("report/dsmanager/datamodel/dataset-list"));
		mvc.perform(get("/report/datamodel/modelDataSetList").param("modelCode", "dm6"))
				.andExpect(jsonPath("$.list[*].indexsetCode", contains("IS6")));

		// a column deleted by hand comes back when the set is generated again, or its columns are rebuilt
		mvc.perform(post("/report/metric/delete").param("indexset_code", "IS6").param("target_code", "3"));
		// Sending datasetcode instead of indexsetCode regenerates the existing IS6 and succeeds,
		// unlike the repeated first-time generation above.
		mvc.perform(post("/report/datamodel/generation").param("modelCode", "dm6").param("datasetcode", "IS6"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/datamodel/getMetricByIndexSetCode").param("indexSetCode", "IS6").param("modelCode", "dm6"))
				.andExpect(jsonPath("$.code").value(1));
		// The rebuilt set holds exactly one metric, named after the mapping remark "Balance".
		mvc.perform(get("/report/metric/list").param("indexset_code", "IS6").param("isall", "1"))
				.andExpect(jsonPath("$[*].target_name", contains("Balance")));
	}

	@Test
	public void maintainStorageParameters() throws Exception {
		addModel("dm4");
		addRules("dm4");
		// Index 1 of the list is the rule that addRules did not return.
		String ruleId = com.alibaba.fastjson.JSONObject.parseObject(mvc.perform(get("/report/storerules/list")
				.param("pageNum", "1").param("pageSize", "10").param("modelCode", "dm4")).andReturn().getResponse()
				.getContentAsString()).getJSONArray("list").getJSONObject(1).getString("ruleId");
		mvc.perform(post("/report/storageParameter/addOrUpadate").param("modelCode", "dm4").param("ruleId", ruleId)
				.param("list[0].field", "item").param("list[0].name", "Item").param("list[0].paramType", "0")
				.param("list[0].type", "add")).andExpect(jsonPath("$.code").value(1));
		// A parameter with an empty field is refused with code 0.
		mvc.perform(post("/report/storageParameter/addParam").param("modelCode", "dm4").param("ruleId", ruleId)
				.param("field", "").param("name", "Organ").param("paramType", "0")).andExpect(jsonPath("$.code").value(0));
		// The format is sent HTML-escaped; the read below expects "<code>", so it is stored or
		// returned unescaped.
		mvc.perform(post("/report/storageParameter/addOrUpadate").param("modelCode", "dm4").param("ruleId", ruleId)
				.param("list[0].field", "item").param("list[0].name", "Item code").param("list[0].paramType", "0")
				.param("list[0].format", "&lt;code&gt;").param("list[0].type", "update")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/storageParameter/getParameters").param("ruleId", ruleId).param("storeContent", ""))
				.andExpect(jsonPath("$[0].name").value("Item code")).andExpect(jsonPath("$[0].format").value("<code>"));
		mvc.perform(post("/report/storageParameter/delParam").param("modelCode", "dm4").param("ruleId", ruleId)
				.param("field", "item")).andExpect(jsonPath("$.code").value(1));
		// Deleting the only parameter "item" leaves an empty list.
		mvc.perform(post("/report/storageParameter/getParameters").param("ruleId", ruleId).param("storeContent", ""))
				.andExpect(jsonPath("$.length()").value(0));
	}
}
