/*
 * Translates one query condition into a SQL fragment with ? placeholders and appends the values to
 * params in placeholder order. Operators are trimmed and lower-cased. Range forms and between are
 * built from single comparisons through range, and in lists are split by list and chunked by in. A
 * null return means the condition adds no restriction, so callers must skip it.
 */
package com.ec.report.core.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询条件的 SQL：列 运算符 ?，值作为参数。运算符 = != in "not in" < <= > >= like "not like" between 及区间
 * (a,b) [a,b] (a,b] [a,b)。in 的值为逗号分隔，或树查询已加引号的 'a','b'(拆开后仍作为参数)。
 * 报表(ReportBodyScope)与BI图表(BiBodyBuilder)共用。
 */
final class ReportBodyConditions {

	/** 已加引号的列表 'a','b'，引号内的 ' 写作 '' */
	private static final Pattern QUOTED_LIST = Pattern.compile("^\\s*'(?:[^']|'')*+'(?:\\s*,\\s*'(?:[^']|'')*+')*+\\s*$");

	/**
	 * Captures the inside of one quoted item; it is used with find only after QUOTED_LIST has
	 * matched the whole string.
	 */
	private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*+)'");

	/** Oracle 的 in 列表最多 1000 项 */
	private static final int IN_CHUNK = 1000;

	private ReportBodyConditions() {
	}

	/** 一个条件的 SQL，参数加入 params；没有限定时为 null */
	static String sql(String column, String operator, String value, String value1, List<Object> params) {
		// A null operator becomes empty text and ends in the unsupported-operator error.
		String op = operator == null ? "" : operator.trim().toLowerCase();
		switch (op) {
		case "=":
		case "<":
		case "<=":
		case ">":
		case ">=":
			params.add(value);
			return column + " " + op + " ?";
		case "!=":
		case "<>":
			params.add(value);
			return column + " <> ?";
		case "in":
			return in(column, list(value), false, params);
		case "not in":
			return in(column, list(value), true, params);
		case "like":
		case "not like":
			// 值中没有 % 时按包含匹配
			if (value == null) {
				return null;
			}
			// 'abc' is sent as '%abc%', while 'ab%' is sent unchanged.
			params.add(value.contains("%") ? value : "%" + value + "%");
			return column + " " + op + " ?";
		case "between":
			// between with only a lower bound becomes column >= ?; with both bounds or only an
			// upper bound it becomes a range, and with neither bound it gives null.
			return StringUtils.isEmpty(value1) && StringUtils.isNotEmpty(value) ? sql(column, ">=", value, null, params)
					: range(column, ">=", value, "<=", value1, params);
		case "(a,b)":
			return range(column, ">", value, "<", value1, params);
		case "[a,b]":
			return range(column, ">=", value, "<=", value1, params);
		case "(a,b]":
			return range(column, ">", value, "<=", value1, params);
		case "[a,b)":
			return range(column, ">=", value, "<", value1, params);
		default:
			throw new IllegalArgumentException("不支持的查询运算符：" + operator);
		}
	}

	/** in 的值：已加引号的列表拆开并还原 ''，否则按逗号分隔；去掉空项 */
	static List<String> list(String value) {
		if (value == null) {
			return Collections.emptyList();
		}
		List<String> values = new ArrayList<>();
		if (QUOTED_LIST.matcher(value).matches()) {
			Matcher m = QUOTED.matcher(value);
			while (m.find()) {
				// Quotes are removed and doubled quotes restored: 'a''b','c' gives a'b and c.
				values.add(m.group(1).replace("''", "'"));
			}
		} else {
			// Unquoted values are split on commas and trimmed; empty items are removed just below.
			for (String v : value.split(",")) {
				values.add(v.trim());
			}
		}
		values.removeIf(String::isEmpty);
		return values;
	}

	/** 已加引号的列表(树查询的多选值) */
	static boolean isQuotedList(String value) {
		return value != null && QUOTED_LIST.matcher(value).matches();
	}

	/** 区间的两端，空端不限定 */
	private static String range(String column, String op, String value, String op1, String value1, List<Object> params) {
		List<String> parts = new ArrayList<>();
		if (StringUtils.isNotEmpty(value)) {
			parts.add(sql(column, op, value, null, params));
		}
		if (StringUtils.isNotEmpty(value1)) {
			parts.add(sql(column, op1, value1, null, params));
		}
		// Wrapped in brackets so the AND stays grouped inside a larger WHERE.
		return parts.isEmpty() ? null : "(" + StringUtils.join(parts, " AND ") + ")";
	}

	/** 列 [not] in (?, ...)，超过 1000 项时分段；空列表 in 为假、not in 不限定 */
	private static String in(String column, List<String> values, boolean not, List<Object> params) {
		if (values.isEmpty()) {
			return not ? null : "1 = 0";
		}
		List<String> chunks = new ArrayList<>();
		// 2500 values give chunks of 1000, 1000 and 500, joined by OR for in and by AND for not
		// in.
		for (int i = 0; i < values.size(); i += IN_CHUNK) {
			List<String> chunk = values.subList(i, Math.min(values.size(), i + IN_CHUNK));
			params.addAll(chunk);
			chunks.add(column + (not ? " not in (" : " in (") + StringUtils.repeat("?", ", ", chunk.size()) + ")");
		}
		return chunks.size() == 1 ? chunks.get(0) : "(" + StringUtils.join(chunks, not ? " AND " : " OR ") + ")";
	}
}
