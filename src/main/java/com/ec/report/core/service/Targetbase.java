/*
 * Builds TargetSupport objects from the rows of getTargetMapping. Rows are grouped by ruleid, so
 * each storage rule yields one TargetSupport carrying all of its mapped columns. Subclasses supply
 * the mapping rows and the data sources.
 */
package com.ec.report.core.service;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 由存储映射行构造 TargetSupport：每条存储规则(ruleid)一个
 */
public abstract class Targetbase implements Targetable {

	@Override
	public TargetSupport[] getTargetSupport(String indexsetCode, String date) {
		// LinkedHashMap keeps the rules in the order their first row appears.
		Map<String, TargetSupport> supports = new LinkedHashMap<>();
		List<Map<String, Object>> rows = getTargetMapping(indexsetCode, date);
		for (Map<String, Object> row : rows) {
			// String.valueOf turns numeric ruleids into text keys, and a missing ruleid into
			// "null".
			String ruleId = String.valueOf(row.get("ruleid"));
			TargetSupport support = supports.get(ruleId);
			// Store type, content, data rule and data source come from the first row of each rule;
			// later rows of that rule only add columns.
			if (support == null) {
				support = new TargetSupport(indexsetCode, ruleId, (String) row.get("storetype"), (String) row.get("storecontent"),
						(String) row.get("datarule"), getDataSource((String) row.get("dscode")));
				supports.put(ruleId, support);
			}
			Object keyNum = row.get("primarykeynum");
			// primarykey must equal the string "1" to mark a key. primarykeynum is parsed from its
			// text, so a non-numeric value throws NumberFormatException.
			support.addTarget(new RepportTarget((String) row.get("mappingcol"), (String) row.get("srccol"),
					(String) row.get("mappingcolnum"), (String) row.get("mappingname"), "1".equals(row.get("primarykey")),
					keyNum == null ? null : Integer.valueOf(keyNum.toString())));
		}
		return supports.values().toArray(new TargetSupport[0]);
	}

	@Override
	public TargetSupport getTargetSupport(String indexsetCode, String organId, String date) {
		TargetSupport[] supports = getTargetSupport(indexsetCode, date);
		// Returns the first rule's mapping, or null when the indexset has no rule at that date.
		return supports.length == 0 ? null : supports[0];
	}
}
