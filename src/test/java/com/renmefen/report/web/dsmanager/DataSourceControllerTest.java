/*
 * Tests the data source endpoints against in-memory H2 databases: adding, refusing duplicates,
 * testing connections, updating, reading schemas, and an export, delete and import round trip.
 * `source` builds an add, update or check request from a code, type and URL. `list` reads the
 * first page filtered by "dw", which covers both sources because their names are "dwora db" and
 * "dwmysql db". The export and import check depends on the adds and the update having run first.
 */
package com.renmefen.report.web.dsmanager;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class DataSourceControllerTest extends WebTestBase {

	private MockHttpServletRequestBuilder source(String url, String dscode, String dstype, String dsurl) {
		// The name is the code plus " db", which is what the "dw" filter in `list` matches.
		return post(url).param("dscode", dscode).param("dsname", dscode + " db").param("dstype", dstype)
				.param("dsdriver", "org.h2.Driver").param("dsurl", dsurl).param("username", "sa").param("userpwd", "")
				.param("defaultschema", "PUBLIC").param("initialSize", "1").param("maxActive", "");
	}

	private String list() throws Exception {
		return mvc.perform(post("/report/datasource/list").param("pageNum", "1").param("pageSize", "10").param("dsname", "dw"))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void manageDataSources() throws Exception {
		mvc.perform(source("/report/datasource/addOrUpdateDataSource", "dwora", "1", "jdbc:h2:mem:dwora;MODE=Oracle")
				.param("type", "add")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(source("/report/datasource/addOrUpdateDataSource", "dwmysql", "5", "jdbc:h2:mem:dwmysql;MODE=MySQL")
				.param("type", "add")).andExpect(jsonPath("$.code").value(1));
		// A second add with an existing code is refused even though the URL differs.
		mvc.perform(source("/report/datasource/addOrUpdateDataSource", "dwora", "1", "jdbc:h2:mem:other")
				.param("type", "add")).andExpect(jsonPath("$.code").value(0));
		// This check answers plain text "false" for a code already in use.
		mvc.perform(post("/report/datasource/checkdscode").param("dscode", "dwora")).andExpect(content().string("false"));

		// test connection: good, wrong url, and a missing field
		mvc.perform(source("/report/datasource/check", "t", "1", "jdbc:h2:mem:dwora;MODE=Oracle"))
				.andExpect(jsonPath("$.code").value(1));
		// An unknown JDBC URL makes the connection test fail with code 0 rather than raise an
		// error.
		mvc.perform(source("/report/datasource/check", "t", "1", "jdbc:nowhere:dwora"))
				.andExpect(jsonPath("$.code").value(0));
		// With only a name and no driver or URL, the test is refused too.
		mvc.perform(post("/report/datasource/check").param("dsname", "t")).andExpect(jsonPath("$.code").value(0));

		mvc.perform(source("/report/datasource/addOrUpdateDataSource", "dwmysql", "5", "jdbc:h2:mem:dwmysql2;MODE=MySQL")
				.param("type", "update")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/datasource/edit/showlayer").param("dscode", "dwmysql"))
				.andExpect(view().name("report/dsmanager/datasource/datasource-update"))
				.andExpect(model().attribute("datasource", hasProperty("dsurl", is("jdbc:h2:mem:dwmysql2;MODE=MySQL"))));
		// The schema list comes from the updated source, whose H2 database has the PUBLIC schema.
		mvc.perform(post("/report/storerules/getSchema").param("dscode", "dwmysql")).andExpect(jsonPath("$[*].label", hasItem("PUBLIC")));

		// export the list, delete both, import the file: the same data sources are back
		String before = list();
		String rows = JSONObject.parseObject(before).getString("list");
		byte[] file = mvc.perform(post("/report/datasource/exportDataSource").param("jsonString", rows)
				.param("fileName", "sources")).andExpect(header().string("Content-Disposition", containsString("sources.dataSource")))
				.andReturn().getResponse().getContentAsByteArray();
		MockMultipartFile upload = new MockMultipartFile("file", "sources.dataSource", "application/octet-stream", file);
		// Importing while both sources still exist is refused with code 0.
		mvc.perform(multipart("/report/datasource/importDataSource").file(upload)).andExpect(jsonPath("$.code").value(0));
		mvc.perform(post("/report/datasource/delete").param("dscode", "dwora")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/datasource/delete").param("dscode", "dwmysql")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/datasource/list").param("pageNum", "1").param("pageSize", "10").param("dsname", "dw"))
				.andExpect(jsonPath("$.total").value(0));
		mvc.perform(multipart("/report/datasource/importDataSource").file(upload)).andExpect(jsonPath("$.code").value(1));
		// The lists are compared as parsed JSON, so key order inside objects does not matter, but
		// row order does.
		org.junit.Assert.assertEquals(JSONObject.parseObject(before), JSONObject.parseObject(list()));

		// `contains` requires exactly these four type names in this order.
		mvc.perform(get("/report/datasource")).andExpect(view().name("report/dsmanager/datasource/datasource"))
				.andExpect(model().attribute("datatypes", contains(hasProperty("dicname", is("Oracle")),
						hasProperty("dicname", is("DB2")), hasProperty("dicname", is("Xcloud")), hasProperty("dicname", is("MySQL")))));
	}
}
