/*
 * Drives the dictionary class endpoints through creating, browsing, editing, moving and deleting
 * classes in an Assets > Loans > Mortgages chain plus a second root, Liabilities. addClass posts a
 * new class and then recovers its generated id from the flat tree response, so each later step can
 * address classes by id. The subtree query is run before and after Mortgages moves to the top
 * level, and deletion is checked twice to see the second attempt fail.
 */
package com.renmefen.report.web.dictionary;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;

import org.junit.Test;

public class DictionaryClassControllerTest extends WebTestBase {

	/**
	 * parentId is an Object so both the literal 0 for a root and an int id pass through
	 * String.valueOf. The tree is scanned from its end, so when a name appears more than once the
	 * last entry is taken.
	 */
	private int addClass(String name, Object parentId) throws Exception {
		mvc.perform(post("/report/dictionaryClass/addorUpdateDictionaryClass").param("type", "add").param("dicid", "")
				.param("dicname", name).param("dicvalue", name).param("parentId", String.valueOf(parentId))
				.param("description", "")).andExpect(jsonPath("$.code").value(1));
		JSONArray tree = JSONArray.parseArray(
				mvc.perform(get("/report/dictionaryClass/tree")).andReturn().getResponse().getContentAsString());
		for (int i = tree.size() - 1; i >= 0; i--) {
			JSONObject dic = tree.getJSONObject(i);
			if (name.equals(dic.getString("dicname"))) {
				return dic.getIntValue("dicid");
			}
		}
		// Reached when the add returned code 1 but no class with this name is in the tree.
		throw new AssertionError(name + " not in the tree");
	}

	@Test
	public void manageClasses() throws Exception {
		int root = addClass("Assets", 0);
		int child = addClass("Loans", root);
		int grandchild = addClass("Mortgages", child);
		addClass("Liabilities", 0);

		// the subtree of a class: the class, then its descendants depth first
		mvc.perform(get("/report/dictionaryClass/getClassTreeByDicId").param("dicId", String.valueOf(root)))
				.andExpect(jsonPath("$[*].dicname", contains("Assets", "Loans", "Mortgages")));
		mvc.perform(get("/report/dictionaryClass/queryDicJsonData").param("dicType", "class"))
				.andExpect(jsonPath("$[*].dicname", hasItem("Liabilities")));
		// Lists the children of Loans; only Mortgages is under it at this point, so the page total
		// must be 1.
		mvc.perform(get("/report/dictionaryClass/list").param("pageNum", "1").param("pageSize", "10")
				.param("dictype", "class").param("parentId", String.valueOf(child)))
				.andExpect(view().name("report/dictionary/class/dictionaryclass-list"))
				.andExpect(model().attribute("page", org.hamcrest.Matchers.hasProperty("total",
						org.hamcrest.Matchers.is(1L))));
		// Opening the edit dialog for Mortgages must give update mode and put both the class and
		// its parent into the model.
		mvc.perform(post("/report/dictionaryClass/edit/showlayer").param("dicid", String.valueOf(grandchild))
				.param("parentId", String.valueOf(child)))
				.andExpect(view().name("report/dictionary/class/dictionaryclass-saveorupdate"))
				.andExpect(model().attribute("type", "update"))
				.andExpect(model().attributeExists("dicclass", "pClass"));

		// moving Mortgages to the top level: "0" means no parent
		mvc.perform(post("/report/dictionaryClass/addorUpdateDictionaryClass").param("type", "update")
				.param("dicid", String.valueOf(grandchild)).param("dicname", "Mortgages").param("dicvalue", "m")
				.param("parentId", "0").param("description", "top")).andExpect(jsonPath("$.code").value(1));
		// After the move the subtree of Assets ends at Loans, so the update with parentId "0"
		// detached Mortgages from Loans.
		mvc.perform(get("/report/dictionaryClass/getClassTreeByDicId").param("dicId", String.valueOf(root)))
				.andExpect(jsonPath("$[*].dicname", contains("Assets", "Loans")));

		mvc.perform(post("/report/dictionaryClass/delete").param("dicid", String.valueOf(child)))
				.andExpect(jsonPath("$.code").value(1));
		// Deleting the same id a second time returns code 0, so a missing class is reported, not
		// ignored.
		mvc.perform(post("/report/dictionaryClass/delete").param("dicid", String.valueOf(child)))
				.andExpect(jsonPath("$.code").value(0));
		mvc.perform(get("/report/dictionaryClass/tree")).andExpect(jsonPath("$[*].dicname", not(hasItem("Loans"))));
		mvc.perform(get("/report/dictionaryClass")).andExpect(view().name("report/dictionary/class/dictionaryclass"))
				.andExpect(model().attributeExists("treeList"));
	}
}
