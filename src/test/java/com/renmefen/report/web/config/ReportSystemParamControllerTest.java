/*
 * Checks through the web layer that saving a system parameter twice under one key keeps a single
 * entry holding the later value. The test posts both saves, then loads the parameter page and
 * reads the map placed in its model.
 */
package com.renmefen.report.web.config;

import static org.hamcrest.Matchers.hasEntry;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.renmefen.report.web.WebTestBase;

import org.junit.Test;

public class ReportSystemParamControllerTest extends WebTestBase {

	@Test
	public void keepSystemParamInsertsThenUpdates() throws Exception {
		// The first save sends its JSON with the quotes escaped as &quot; and still expects code
		// 1, so the endpoint has to accept that escaped form as well as the plain JSON of the
		// second save.
		mvc.perform(post("/report/systemParam/keepSystemParam")
				.param("data", "{&quot;key&quot;:&quot;shareUser&quot;,&quot;value&quot;:&quot;first&quot;}"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(post("/report/systemParam/keepSystemParam").param("data", "{\"key\":\"shareUser\",\"value\":\"second\"}"))
				.andExpect(jsonPath("$.code").value(1));
		mvc.perform(get("/report/systemParam"))
				.andExpect(view().name("report/config/SystemParam/report-system-param"))
				.andExpect(model().attribute("systemParams", hasEntry("shareUser", "second")));
	}
}
