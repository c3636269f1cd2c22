/*
 * Exercises report and index-set sharing through the share controller, sending requests as
 * different users by writing userId, userName and userOrgan into the portalServiceImpl bean by
 * reflection. Setup merges one role and four users, so repeated runs do not clash on keys. Every
 * helper that switches user restores admin/000000 in a finally block, so later requests run as
 * admin even when an assertion throws. Share lists keep only SHR-prefixed report ids and are
 * sorted, so the expected strings do not depend on other tests' rows or on response order.
 */
package com.renmefen.report.web.design;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renmefen.report.web.WebTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

public class ShareJobsTest extends WebTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Held as Object because the test only sets its fields through ReflectionTestUtils; the
	 * qualifier picks the bean whose fields hold the signed-in user.
	 */
	@Autowired
	@Qualifier("portalServiceImpl")
	private Object portal;

	@Before
	public void users() {
		// merge with key inserts or updates, so running this before each test leaves one row per
		// id. dave holds shr_view and eve does not, yet both are in organ SH300, so only the role
		// separates them.
		jdbc.update("merge into portal_role (role_id, role_name) key (role_id) values ('shr_view', 'Viewers')");
		jdbc.update("merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('bob', 'bob', 'SH100', '')");
		jdbc.update("merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('carol', 'carol', 'SH200', '')");
		jdbc.update("merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('dave', 'dave', 'SH300', 'shr_view')");
		jdbc.update("merge into portal_user (user_id, user_name, user_organ, roles) key (user_id) values ('eve', 'eve', 'SH300', '')");
	}

	private void signIn(String user, String organ) {
		ReflectionTestUtils.setField(portal, "userId", user);
		ReflectionTestUtils.setField(portal, "userName", user);
		ReflectionTestUtils.setField(portal, "userOrgan", organ);
	}

	/** "reportId>target" of the shares in one list (0 made, 1 received, 2 rejected) of the signed-in user */
	private List<String> shares(String user, String organ, String flag) throws Exception {
		signIn(user, organ);
		try {
			JSONArray rows = JSON.parseObject(mvc.perform(post("/report/design/share/list").param("shareFlag", flag)
					.param("pageNum", "1").param("pageSize", "50")).andReturn().getResponse().getContentAsString()).getJSONArray("list");
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < rows.size(); i++) {
				// only this test's reports: the database is shared with the other tests
				if (rows.getJSONObject(i).getString("reportId").startsWith("SHR")) {
					shown.add(rows.getJSONObject(i).getString("reportId") + ">" + rows.getJSONObject(i).getString("sharetarget"));
				}
			}
			// Natural String order, so "SHR01>Viewers(角色)" sorts before "SHR01>bob(用户)" because
			// uppercase 'V' precedes lowercase 'b'.
			shown.sort(null);
			return shown;
		} finally {
			signIn("admin", "000000");
		}
	}

	/**
	 * The share's key, which rejection, delrejection, delete and batchdelete take. queryForObject
	 * throws when no row or more than one row matches, so each call also checks that exactly one
	 * share exists for that report and user.
	 */
	private String pkid(String reportId, String targetUser) {
		return jdbc.queryForObject("select pkid from code_rep_share where report_id = ? and target_user = ?", String.class, reportId, targetUser);
	}

	@Test
	public void shareReports() throws Exception {
		jdbc.update("insert into code_rep_report (code, begin_date, end_date, organ_code, name, frequency, createid) "
				+ "values ('SHR01', '20240101', '20241231', '000000', 'Shared report', 2, 'admin')");
		mvc.perform(get("/report/design/share")).andExpect(view().name("report/design/share/share-list"));
		// share by organ, role and user at once, then to bob again: bob's share is stored once
		mvc.perform(post("/report/design/share/save").param("reportId", "SHR01").param("reportName", "Shared report")
				.param("shareType", "report").param("shareOrgan", "SH200").param("shareRole", "shr_view").param("shareUser", "bob"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/design/share/save").param("reportId", "SHR01").param("reportName", "Shared report")
				.param("shareType", "report").param("shareUser", "bob")).andExpect(jsonPath("$.code").value(1));
		// One row per kind of target: the organ share's sharetarget comes back null, while the
		// role and user shares carry a name followed by the kind in brackets.
		assertEquals("[SHR01>Viewers(角色), SHR01>bob(用户), SHR01>null]", shares("admin", "000000", "0").toString());

		// bob (user), carol (organ) and dave (role) receive it, eve does not
		assertEquals("[SHR01>bob(用户)]", shares("bob", "SH100", "1").toString());
		assertEquals("[SHR01>null]", shares("carol", "SH200", "1").toString());
		assertEquals("[SHR01>Viewers(角色)]", shares("dave", "SH300", "1").toString());
		// eve shares dave's organ but not his role, so the role share reaches users by role and
		// the organ share to SH200 does not reach SH300.
		assertEquals("[]", shares("eve", "SH300", "1").toString());

		// bob rejects the share: it leaves his list for the rejected list, and comes back when taken back
		String bobs = pkid("SHR01", "bob");
		signIn("bob", "SH100");
		try {
			mvc.perform(post("/report/design/share/rejection").param("shareId", bobs)).andExpect(jsonPath("$.code").value(1));
		} finally {
			signIn("admin", "000000");
		}
		assertEquals("[]", shares("bob", "SH100", "1").toString());
		assertEquals("[SHR01>bob(用户)]", shares("bob", "SH100", "2").toString());
		signIn("bob", "SH100");
		try {
			mvc.perform(post("/report/design/share/delrejection").param("shareId", bobs)).andExpect(jsonPath("$.code").value(1));
		} finally {
			signIn("admin", "000000");
		}
		assertEquals("[SHR01>bob(用户)]", shares("bob", "SH100", "1").toString());

		// the single-kind saves, then delete one and delete two at once
		mvc.perform(post("/report/design/share/saveByUser").param("resourceId", "SHR02").param("resourceName", "Second")
				.param("shareUser", "eve,carol")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/design/share/saveByRole").param("resourceId", "SHR03").param("resourceName", "Third")
				.param("shareRole", "shr_view")).andExpect(jsonPath("$.code").value(1));
		assertEquals("[SHR02>eve(用户)]", shares("eve", "SH300", "1").toString());
		// dave now receives SHR03 as well, although this test inserts no code_rep_report row for
		// SHR03 or SHR02.
		assertEquals("[SHR01>Viewers(角色), SHR03>Viewers(角色)]", shares("dave", "SH300", "1").toString());
		mvc.perform(post("/report/design/share/delete").param("pkid", pkid("SHR02", "eve"))).andExpect(jsonPath("$.code").value(1));
		// batchdelete takes a JSON array of objects with pkid; here it removes bob's SHR01 share
		// and carol's SHR02 share in one call.
		mvc.perform(post("/report/design/share/batchdelete").contentType("application/json")
				.content("[{\"pkid\":\"" + bobs + "\"},{\"pkid\":\"" + pkid("SHR02", "carol") + "\"}]")).andExpect(jsonPath("$.code").value(1));
		assertEquals("[]", shares("eve", "SH300", "1").toString());
		assertEquals("[]", shares("bob", "SH100", "1").toString());
		// carol still receives SHR01 through her organ; only her user share of SHR02 was deleted.
		assertEquals("[SHR01>null]", shares("carol", "SH200", "1").toString());
	}

	@Test
	public void sharedIndexSetShowsInReceiversList() throws Exception {
		mvc.perform(post("/report/dataset/addOrUpdateDataSet").param("type", "add").param("indexset_code", "SHDS1")
				.param("begin_date", "2024-01-01").param("end_date", "2024-12-31").param("indexset_name", "Shared set")
				.param("frequency", "2").param("description", "").param("indexset_type", "1").param("model_code", "none"))
				.andExpect(jsonPath("$.code").value(1));
		// Index sets are shared through the same save endpoint with shareType indexset, with
		// reportId carrying the index set code.
		mvc.perform(post("/report/design/share/save").param("reportId", "SHDS1").param("reportName", "Shared set")
				.param("shareType", "indexset").param("shareRole", "shr_view")).andExpect(jsonPath("$.code").value(1));
		assertEquals("[Shared set]", indexSets("dave", "SH300"));
		assertEquals("[]", indexSets("eve", "SH300"));
	}

	/**
	 * Returns the names the given user sees for the name filter "Shared set", as a list string
	 * such as "[Shared set]", then signs admin back in.
	 */
	private String indexSets(String user, String organ) throws Exception {
		signIn(user, organ);
		try {
			return JSON.parseObject(mvc.perform(post("/report/dataset/list").param("pageNum", "1").param("pageSize", "10")
					.param("indexset_name", "Shared set")).andReturn().getResponse().getContentAsString())
					.getJSONArray("list").stream().map(o -> ((com.alibaba.fastjson.JSONObject) o).getString("indexsetName"))
					.collect(java.util.stream.Collectors.toList()).toString();
		} finally {
			signIn("admin", "000000");
		}
	}

	@Test
	public void userAndRolePickers() throws Exception {
		// Runs as admin: the user picker must leave out the signed-in user and still list bob from
		// setup.
		String people = mvc.perform(get("/report/design/report/getAllUserExceptLoginUser").param("pageNum", "1").param("pageSize", "50"))
				.andReturn().getResponse().getContentAsString();
		assertEquals(false, people.contains("\"userId\":\"admin\""));
		assertEquals(true, people.contains("\"userId\":\"bob\""));
		// The JSONPath filter selects the role with id shr_view; its name must be the one merged
		// in setup.
		mvc.perform(get("/report/design/report/listForRoles").param("pageNum", "1").param("pageSize", "50"))
				.andExpect(jsonPath("$.list[?(@.roleId == 'shr_view')].roleName").value("Viewers"));
	}
}
