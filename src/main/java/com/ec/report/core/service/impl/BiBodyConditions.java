package com.ec.report.core.service.impl;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.jsonreport.QueryConditionable;
import com.ec.report.core.engine.jsonreport.Queryable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 一个指标集的查询条件转为 WHERE 条件，值为绑定参数：
 * = != < <= > >= 为比较；in、not in 的值以逗号分隔(可带单引号)；like、not like 不含 % 时两边加 %；
 * between 与区间 (a,b) [a,b] (a,b] [a,b) 缺第二个值时只限下界。
 * 机构、报表日期没有作为条件时按 Queryable 的机构、日期限定(未映射则不限)。
 */
final class BiBodyConditions {

	private BiBodyConditions() {
	}

	static List<String> where(TargetSupport ts, Queryable query, List<Object> params) {
		List<String> where = new ArrayList<>();
		if (query == null) {
			return where;
		}
		Map<String, QueryConditionable> conditions = query.getConditionMap();
		if (conditions != null) {
			for (QueryConditionable c : conditions.values()) {
				if (c != null && StringUtils.isNotEmpty(c.getFiledValue())) {
					where.add(condition(ts, c, params));
				}
			}
		}
		dimension(where, params, ts, conditions, query.getOrginFiled(), TargetSupport.ORGAN_ID, query.getOrganid());
		dimension(where, params, ts, conditions, query.getReportDateFiled(), TargetSupport.REPORT_DATE, query.getReportDate());
		return where;
	}

	private static void dimension(List<String> where, List<Object> params, TargetSupport ts,
			Map<String, QueryConditionable> conditions, String field, String defaultField, String value) {
		String name = StringUtils.isBlank(field) ? defaultField : field;
		if (StringUtils.isBlank(value) || conditions != null && conditions.containsKey(name)) {
			return;
		}
		String column = ts.getTableColumnName(name);
		if (column != null) {
			where.add(column + " = ?");
			params.add(value);
		}
	}

	private static String condition(TargetSupport ts, QueryConditionable c, List<Object> params) {
		String column = ts.getTableColumnName(c.getFiledname());
		if (column == null) {
			throw new IllegalArgumentException("指标集 " + ts.getIndexsetCode() + " 的查询字段 " + c.getFiledname() + " 没有映射列");
		}
		String op = StringUtils.trimToEmpty(c.getOperator()).toLowerCase();
		String value = c.getFiledValue();
		String value1 = StringUtils.trimToNull(c.getFiledValue1());
		switch (op) {
		case "=":
		case "<":
		case "<=":
		case ">":
		case ">=":
			params.add(value);
			return column + " " + op + " ?";
		case "!=":
			params.add(value);
			return column + " <> ?";
		case "in":
		case "not in":
			List<String> values = list(value);
			params.addAll(values);
			return column + " " + op + " (" + StringUtils.repeat("?", ", ", values.size()) + ")";
		case "like":
		case "not like":
			params.add(value.contains("%") ? value : "%" + value + "%");
			return column + " " + op + " ?";
		case "between":
			return range(column, ">=", "<=", value, value1, params);
		case "(a,b)":
			return range(column, ">", "<", value, value1, params);
		case "[a,b]":
			return range(column, ">=", "<=", value, value1, params);
		case "(a,b]":
			return range(column, ">", "<=", value, value1, params);
		case "[a,b)":
			return range(column, ">=", "<", value, value1, params);
		default:
			throw new IllegalArgumentException("不支持的查询运算符：" + c.getOperator());
		}
	}

	private static String range(String column, String low, String high, String value, String value1, List<Object> params) {
		params.add(value);
		if (value1 == null) {
			return column + " " + low + " ?";
		}
		params.add(value1);
		return "(" + column + " " + low + " ? AND " + column + " " + high + " ?)";
	}

	/** a,b 或 'a','b'(树查询已加引号) -> [a, b] */
	private static List<String> list(String value) {
		List<String> values = new ArrayList<>();
		for (String part : value.split(",")) {
			String v = part.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			if (!v.isEmpty()) {
				values.add(v);
			}
		}
		if (values.isEmpty()) {
			values.add("");
		}
		return values;
	}
}
