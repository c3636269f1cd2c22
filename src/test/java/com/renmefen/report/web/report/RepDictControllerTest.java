/*
 * Seeds an in-memory H2 database (MySQL mode) with a three-level AREAS table and a flat COLOURS
 * table, registers it as data source "dicts", then drives the dictionary-definition endpoints from
 * adding through paging, editing, cache refresh and deletion. Everything sits in one test method
 * because each step relies on state left by the one before. Definitions naming dsCode "dicts" need
 * the data source to exist. The dropdown read only shows the edited SQL because the cache is
 * refreshed after the update.
 */
package com.renmefen.report.web.report;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.renmefen.report.web.WebTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Maintain tree and dropdown definitions on an H2 data source. */
public class RepDictControllerTest extends WebTestBase {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the seeding connection
	 * closes, so the data source registered later with this URL sees the same tables; without it
	 * the tables would vanish when the try block ends.
	 */
	private static final String URL = "jdbc:h2:mem:dicts;MODE=MySQL;DB_CLOSE_DELAY=-1";

	/**
	 * Shared form post for add and update; the int key is sent as text and every definition is
	 * bound to the "dicts" data source registered below.
	 */
	private MockHttpServletRequestBuilder dict(String url, int key, String name, String type, String sql) {
		return post(url).param("key", String.valueOf(key)).param("name", name).param("type", type).param("sql", sql)
				.param("dsCode", "dicts");
	}

	@Test
	public void maintainDefinitions() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("create table AREAS (ID varchar(10), PID varchar(10), NAME varchar(50))");
			// Areas form a tree through PID: 1 is the root, 11 and 12 sit under it, and 111 sits
			// under 11.
			st.execute("insert into AREAS values ('1', null, 'Country'), ('11', '1', 'North'), ('111', '11', 'Town N'),"
					+ " ('12', '1', 'South')");
			st.execute("create table COLOURS (CODE varchar(10), LABEL varchar(20))");
			st.execute("insert into COLOURS values ('r', 'Red'), ('g', 'Green')");
		}
		// The response is not checked here; the model assertion on the add layer below is what
		// shows "dicts" was registered.
		mvc.perform(post("/report/datasource/addOrUpdateDataSource").param("type", "add").param("dscode", "dicts")
				.param("dsname", "dicts").param("dstype", "1").param("dsdriver", "org.h2.Driver").param("dsurl", URL)
				.param("username", "sa").param("userpwd", "").param("defaultschema", "PUBLIC"));
		mvc.perform(get("/report/repDict")).andExpect(view().name("report/sys/maintain/maintain-list"));
		mvc.perform(post("/report/repDict/add/showlayer")).andExpect(view().name("report/sys/maintain/maintain-add"))
				.andExpect(model().attribute("dataSourceList", hasItem(hasProperty("dscode", is("dicts")))));

		// Type codes "11", "0" and "1" are passed through as given; 203 has empty SQL yet is still
		// accepted at save time.
		mvc.perform(dict("/report/repDict/addRepDict", 201, "Dm areas", "11", "select ID as id, PID as pid, NAME as name from AREAS"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(dict("/report/repDict/addRepDict", 202, "Dm colours", "0", "select CODE as id, LABEL as name from COLOURS"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(dict("/report/repDict/addRepDict", 203, "Dm empty", "1", "")).andExpect(jsonPath("$.code").value(1));
		// pageSize 2 with three matches for "Dm ": total counts all three, while the page holds
		// only keys 201 and 202, in that order.
		mvc.perform(get("/report/repDict/list").param("pageNum", "1").param("pageSize", "2").param("name", "Dm "))
				.andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.list[*].key", contains(201, 202)));

		mvc.perform(post("/report/repDict/update/showlayer").param("key", "202"))
				.andExpect(view().name("report/sys/maintain/maintain-update"))
				.andExpect(model().attribute("repDict", hasProperty("sql", is("select CODE as id, LABEL as name from COLOURS"))));
		// Adding order by LABEL makes the refreshed dropdown list Green before Red, the reverse of
		// insertion order, which is what shows the update reached the cache.
		mvc.perform(dict("/report/repDict/updateRepDict", 202, "Dm colours", "0",
				"select CODE as id, LABEL as name from COLOURS order by LABEL")).andExpect(jsonPath("$.code").value(1));
		// the empty definition is reported; the others still load
		mvc.perform(get("/report/tree/refreshDictCache")).andExpect(content().string("refresh success!"));
		mvc.perform(get("/report/tree/getDicJson").param("type", "0").param("key", "202"))
				.andExpect(jsonPath("$[*].value", contains("Green", "Red")));

		// With 203 deleted, only the two definitions that have SQL still match "Dm ".
		mvc.perform(post("/report/repDict/deleteRepDict").param("key", "203")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/repDict/list").param("pageNum", "1").param("pageSize", "10").param("name", "Dm "))
				.andExpect(jsonPath("$.list[*].name", contains("Dm areas", "Dm colours")));
	}
}
