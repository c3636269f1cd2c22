/*
 * Checks that the hand-written report template JSON survives a pass through ReportEntryBuilder's
 * deserializer and serialize. The first pass normalizes the text, and a second pass must reproduce
 * that normalized text exactly. The cell grid, merges, row and column sizes, data area, page size
 * and the first query's index sets must equal the hand-written ones.
 */
package com.renmefen.report.web.design;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import org.junit.Test;

/** The report template's JSON: read and written again, it keeps its cells, merges, styles and areas, and reads back the same. */
public class ReportTemplateJsonTest {

	@Test
	public void templateJsonRoundTrips() {
		String hand = ReportTemplate.json("a", "b");
		String once = ReportEntryBuilder.serialize(ReportEntryBuilder.deserializer(hand));
		assertEquals(once, ReportEntryBuilder.serialize(ReportEntryBuilder.deserializer(once)));

		JSONObject in = JSONObject.parseObject(hand);
		JSONObject out = JSONObject.parseObject(once);
		for (String key : new String[] { "dataMeta", "mergeCells", "rowColSize" }) {
			assertEquals(key, in.get(key), out.get(key));
		}
		// The style map is the part that changes: each declaration of style "t" gains "
		// !important" and a trailing semicolon, so it is checked against that literal rather than
		// the input.
		assertEquals("font-weight:bold !important;text-align:center !important;", out.getJSONObject("styleMap").getString("t"));
		assertEquals(in.getJSONArray("dataArea").getJSONObject(0).getJSONArray("area"),
				out.getJSONArray("dataArea").getJSONObject(0).getJSONArray("area"));
		assertEquals(2, out.getJSONArray("dataArea").getJSONObject(0).getIntValue("pagerowsize"));
		assertEquals(in.getJSONArray("query").getJSONObject(0).getJSONArray("indexset"),
				out.getJSONArray("query").getJSONObject(0).getJSONArray("indexset"));
	}
}
