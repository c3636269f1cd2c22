/*
 * Seeds an H2 in-memory database (Oracle mode) with a four-row organ hierarchy and registers it as
 * data source "organs". The first test adds a tree definition, a level dropdown and one definition
 * that cannot load, then refreshes the dictionary cache. It then reads the tree, the dropdown, the
 * extra fields and the dropdown list back through the tree endpoints. The second test checks that
 * each picker page gets its view and has its request parameters copied into the model.
 */
package com.renmefen.report.web.report;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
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

/** Tree and dropdown definitions on a registered data source, read through the tree cache. */
public class TreeControllerTest extends WebTestBase {

	/**
	 * A database name distinct from the dictionary test's keeps the two sets of tables apart;
	 * DB_CLOSE_DELAY=-1 keeps the data alive after the seeding connection closes.
	 */
	private static final String URL = "jdbc:h2:mem:organs;MODE=Oracle;DB_CLOSE_DELAY=-1";

	/**
	 * Every add must answer code 1, so a rejected definition fails the test here rather than later
	 * at a cache read.
	 */
	private void addDict(int key, String name, String type, String sql) throws Exception {
		mvc.perform(post("/report/repDict/addRepDict").param("key", String.valueOf(key)).param("name", name)
				.param("type", type).param("sql", sql).param("dsCode", "organs")).andExpect(jsonPath("$.code").value(1));
	}

	@Test
	public void treesAndDropdownsFromDefinitions() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", ""); Statement st = conn.createStatement()) {
			st.execute("create table ORGANS (ID varchar(10), PID varchar(10), NAME varchar(50), LVL int)");
			// '000000' is the root with children 001 and 002, and 011 sits under 001: three
			// levels, matching LVL.
			st.execute("insert into ORGANS values ('000000', null, 'Head', 1), ('001', '000000', 'Branch A', 2),"
					+ " ('002', '000000', 'Branch B', 2), ('011', '001', 'Sub A1', 3)");
		}
		mvc.perform(post("/report/datasource/addOrUpdateDataSource").param("type", "add").param("dscode", "organs")
				.param("dsname", "organs").param("dstype", "1").param("dsdriver", "org.h2.Driver").param("dsurl", URL)
				.param("username", "sa").param("userpwd", "").param("defaultschema", "PUBLIC"));
		// LVL is selected on top of id, pid and name; getDicFields below reports it lowercased as
		// "lvl".
		addDict(102, "Organs", "11", "select ID as id, PID as pid, NAME as name, LVL from ORGANS");
		// Grouping by LVL yields one row per level, so the dropdown has keys 1, 2 and 3.
		addDict(103, "Levels", "0", "select LVL as id, null as pid, max(NAME) as name from ORGANS group by LVL order by LVL");
		// NO_SUCH_TABLE makes this definition's query fail when the cache loads it.
		addDict(104, "Broken", "1", "select * from NO_SUCH_TABLE");
		// a failing definition is reported and the others still load
		mvc.perform(get("/report/tree/refreshDictCache")).andExpect(content().string("refresh success!"));

		// Type 1 nests rows by pid: Head holds Branch A and Branch B, and Sub A1 sits one level
		// further down, under Branch A.
		mvc.perform(get("/report/tree/getDicJson").param("type", "1").param("key", "102"))
				.andExpect(jsonPath("$[0].value").value("Head"))
				.andExpect(jsonPath("$[0].children[*].value", contains("Branch A", "Branch B")))
				.andExpect(jsonPath("$[0].children[0].children[0].value").value("Sub A1"));
		// the organ tree starts at the signed-in user's organ
		mvc.perform(get("/report/tree/getDicJson").param("type", "11").param("key", "102"))
				.andExpect(jsonPath("$[0].key").value("000000"));
		// Keys come back as strings ("1", not 1) even though LVL is an int column.
		mvc.perform(get("/report/tree/getDicJson").param("type", "0").param("key", "103"))
				.andExpect(jsonPath("$[*].key", contains("1", "2", "3")));
		// Only the column beyond id, pid and name is listed as an extra field.
		mvc.perform(get("/report/tree/getDicFields").param("key", "102")).andExpect(jsonPath("$", contains("lvl")));
		// Here the key is matched as the number 103, unlike the string keys of getDicJson.
		mvc.perform(get("/report/tree/getDropdownJson").param("type", "0")).andExpect(jsonPath("$[*].key", hasItem(103)));
		mvc.perform(get("/report/tree")).andExpect(view().name("report/sys/tree/tree"));
	}

	@Test
	public void pickerPagesGetTheirParameters() throws Exception {
		// Each picker page only renders its view; the parameters it gets, such as the data URL,
		// level or key, are copied into the model for the page to use.
		mvc.perform(get("/report/tag/treeselect").param("id", "organ").param("url", "/report/tree/getDicJson"))
				.andExpect(view().name("tag/tree-select")).andExpect(model().attribute("url", "/report/tree/getDicJson"));
		mvc.perform(get("/report/tag/organtree").param("level", "2")).andExpect(view().name("tag/organ-tree-select"))
				.andExpect(model().attribute("level", "2"));
		mvc.perform(get("/report/tag/tree").param("key", "102")).andExpect(view().name("report/tag/tree"))
				.andExpect(model().attribute("key", "102"));
		mvc.perform(get("/report/tag/fontawesome").param("id", "icon")).andExpect(view().name("tag/font-awesome"));
	}
}
