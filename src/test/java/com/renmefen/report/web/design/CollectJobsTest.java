/*
 * Exercises the favourites endpoints: folders of a catalog type hold saved reports, and the tree
 * endpoint returns folders and favourites together as one flat node list. The helpers create a
 * folder and return its id, save a favourite into one folder, and render a tree as strings of the
 * form name<parent, followed by the url for favourites. This lets a whole tree be compared as a
 * single string, including the order in which the server returns its nodes.
 */
package com.renmefen.report.web.design;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.WebTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CollectJobsTest extends WebTestBase {

	private String folder(String name, String parentId, String catalogType) throws Exception {
		// The reply body is used as the assertion message, so a failed save shows the server's
		// answer; on success, data holds the new folder id.
		String body = mvc.perform(post("/report/design/collectype/save").param("name", name).param("parentId", parentId)
				.param("catalogType", catalogType)).andReturn().getResponse().getContentAsString();
		assertEquals(body, 1, JSON.parseObject(body).getIntValue("code"));
		return JSON.parseObject(body).getString("data");
	}

	private void favourite(String folderId, String name, String reportId) throws Exception {
		// checknode is a one-element JSON array that holds the target folder's id.
		mvc.perform(post("/report/design/collect/save").param("checknode", "[{\"id\":\"" + folderId + "\"}]")
				.param("reportName", name).param("reportId", reportId)).andExpect(jsonPath("$.code").value(1));
	}

	/** the tree of one catalog type as "name<parent name" for folders and favourites */
	private List<String> tree(String catalogType) throws Exception {
		JSONArray nodes = JSON.parseArray(mvc.perform(post("/report/design/collect/tree").param("catalogType", catalogType))
				.andReturn().getResponse().getContentAsString());
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < nodes.size(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			// A pId of 0 marks a top-level node, which gets no parent suffix; any other parent is
			// shown by its name.
			String parent = "0".equals(n.getString("pId")) ? "" : "<" + name(nodes, n.getString("pId"));
			// Only favourites carry a url, so a null url marks a folder and adds nothing after the
			// name.
			shown.add(n.getString("name") + parent + (n.getString("url") == null ? "" : " " + n.getString("url")));
		}
		return shown;
	}

	private static String name(JSONArray nodes, String id) {
		for (int i = 0; i < nodes.size(); i++) {
			// Requiring a null url makes the lookup skip favourites, so a parent name is only ever
			// taken from a folder node.
			if (id.equals(nodes.getJSONObject(i).getString("id")) && nodes.getJSONObject(i).getString("url") == null) {
				return nodes.getJSONObject(i).getString("name");
			}
		}
		// "?" shows a parent id that matches no folder in the returned list.
		return "?";
	}

	@Test
	public void organiseFavourites() throws Exception {
		mvc.perform(get("/report/design/collect")).andExpect(view().name("report/design/collect/collect-list"));
		String work = folder("Work", "0", "report");
		String monthly = folder("Monthly", work, "report");
		String sets = folder("Sets", "0", "report");
		String charts = folder("Charts", "0", "graph");
		favourite(monthly, "Balance sheet", "/000000/BS01/20240101/20241231");
		favourite(sets, "Deposits", "DS_FAV");
		favourite(charts, "Deposit trend", "G_FAV");
		// The graph folder Charts and its favourite are absent here, so the tree holds only the
		// asked catalog type; favourites show their reportId as url.
		assertEquals("[Work, Balance sheet<Monthly /000000/BS01/20240101/20241231, Monthly<Work, Deposits<Sets DS_FAV, Sets]",
				tree("report").toString());
		assertEquals("[Deposit trend<Charts G_FAV, Charts]", tree("graph").toString());
		JSONArray folders = JSON.parseArray(mvc.perform(post("/report/design/collectype/tree").param("catalogType", "report"))
				.andReturn().getResponse().getContentAsString());
		// The folder-only tree nests its children, and the first root's first child is Monthly.
		assertEquals("Monthly", folders.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));

		// the list page holds the three favourites; move the report into Sets and Monthly under Sets
		JSONArray mine = JSON.parseObject(mvc.perform(post("/report/design/collect/list").param("pageNum", "1").param("pageSize", "20"))
				.andReturn().getResponse().getContentAsString()).getJSONArray("list");
		// If several list entries had this name, the pkid of the last one would be kept.
		String balance = null;
		for (int i = 0; i < mine.size(); i++) {
			if ("Balance sheet".equals(mine.getJSONObject(i).getString("collectReportName"))) {
				balance = mine.getJSONObject(i).getString("pkid");
			}
		}
		// treeNodePkid names the favourite and targetNodeId names the folder it moves to; orderNum
		// sets its place there.
		mvc.perform(post("/report/design/collect/update").param("targetNodeId", sets).param("treeNodePkid", balance)
				.param("orderNum", "1")).andExpect(jsonPath("$.code").value(1));
		// With Monthly under Sets at orderNum 0, the expected tree below lists Monthly<Sets ahead
		// of the two favourites in Sets.
		mvc.perform(post("/report/design/collectype/updateParentCollectType").param("nodeId", monthly).param("parentId", sets)
				.param("orderNum", "0")).andExpect(jsonPath("$.code").value(1));
		assertEquals("[Work, Monthly<Sets, Deposits<Sets DS_FAV, Balance sheet<Sets /000000/BS01/20240101/20241231, Sets]",
				tree("report").toString());

		// deleting Sets takes Monthly with it; the graph favourite is deleted by itself
		mvc.perform(post("/report/design/collectype/delete").param("id", sets)).andExpect(jsonPath("$.code").value(1));
		// Only Work remains, so deleting Sets also removed the subfolder Monthly and every
		// favourite inside either folder.
		assertEquals("[Work]", tree("report").toString());
		// The graph tree's first node is the favourite, so its id is the pkid passed to the
		// favourite delete; the folder Charts stays.
		mvc.perform(post("/report/design/collect/delete").param("pkid", JSON.parseArray(mvc.perform(post("/report/design/collect/tree")
				.param("catalogType", "graph")).andReturn().getResponse().getContentAsString()).getJSONObject(0).getString("id")))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("[Charts]", tree("graph").toString());
	}
}
