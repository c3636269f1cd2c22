/*
 * Builds the FROM source and an optional extra WHERE condition for a storage rule. For a table
 * store, from returns the table name and dataRuleCondition returns the data rule with its
 * #{column,bean} fragments replaced. For a query store, a non-blank data rule takes the place of
 * the stored SQL; its fragments are replaced, ${name} parameters are filled from props, and the
 * result is wrapped as the derived table t, so no separate condition is returned.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.Targetable;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 存储规则的数据来源：表，或查询SQL(参数 ${name} 取自 props)，以及数据规则条件
 */
final class StoreSource {

	/** 数据规则片段 #{列,规则bean} */
	private static final Pattern DATA_RULE = Pattern.compile("#\\{\\s*([^,}]+?)\\s*,\\s*([^}]+?)\\s*\\}");

	/** 查询SQL中的参数 ${name} */
	private static final Pattern PARAM = Pattern.compile("\\$\\{\\s*([^}]+?)\\s*\\}");

	private StoreSource() {
	}

	static boolean isQuery(TargetSupport ts) {
		return TargetSupport.STORE_QUERY.equals(ts.getStoreType());
	}

	/** FROM 后的来源：表名，或 (查询SQL) t；查询存储有数据规则时它是按规则改写后的SQL */
	static String from(TargetSupport ts, Targetable targetable, Map<String, Object> props) {
		if (!isQuery(ts)) {
			return ts.getStoreContent();
		}
		// The data rule text is used as the whole query here, not appended as a condition.
		String source = StringUtils.isNotBlank(ts.getDataRule()) ? ts.getDataRule() : ts.getStoreContent();
		return "(" + replaceParams(replaceDataRules(source, targetable), props) + ") t";
	}

	/** 表存储的数据规则条件，没有时为 null */
	static String dataRuleCondition(TargetSupport ts, Targetable targetable) {
		if (isQuery(ts) || StringUtils.isBlank(ts.getDataRule())) {
			return null;
		}
		return "(" + replaceDataRules(ts.getDataRule(), targetable) + ")";
	}

	/** #{列,规则bean} 换为 Targetable.getDataRuleResult 的条件，空条件为 1=1 */
	private static String replaceDataRules(String text, Targetable targetable) {
		Matcher m = DATA_RULE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String condition = targetable.getDataRuleResult(m.group(1), m.group(2));
			// A blank rule result becomes 1=1, so the surrounding SQL stays valid; any other
			// result is parenthesized to keep its precedence.
			m.appendReplacement(sb, Matcher.quoteReplacement(StringUtils.isBlank(condition) ? "1=1" : "(" + condition + ")"));
		}
		return m.appendTail(sb).toString();
	}

	/** ${name} 换为 props 中的值的文本，缺少时报错 */
	private static String replaceParams(String text, Map<String, Object> props) {
		Matcher m = PARAM.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			if (props == null || !props.containsKey(m.group(1))) {
				throw new IllegalStateException("查询存储的参数 ${" + m.group(1) + "} 没有值");
			}
			// Values go through Values.of, so a null value becomes the empty value's text rather
			// than "null".
			m.appendReplacement(sb, Matcher.quoteReplacement(Values.of(props.get(m.group(1))).toString()));
		}
		return m.appendTail(sb).toString();
	}
}
