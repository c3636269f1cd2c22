/*
 * Holds what one index set needs to be read in a report: its storage rule, organ, report date and
 * query conditions. From these it produces the FROM text and the WHERE conditions with their
 * parameters. The storage rule is looked up at most once, on first use, and every other method
 * goes through that lookup; dataSource and column need the rule to exist.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.jsonreport.QueryConditionable;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 一个指标集在报表中的取数范围：存储规则、机构、报表日期与查询条件，给出 FROM 与 WHERE。
 * 机构、日期列的条件来自机构、日期的值，除非已有查询条件限定同一列；树查询多选的机构('a','b')按 in 处理。
 */
final class ReportBodyScope {

	/** 未映射时不加条件的公共维度 */
	private static final List<String> PUBLIC_FIELDS = Arrays.asList(TargetSupport.ORGAN_ID, TargetSupport.REPORT_DATE,
			TargetSupport.ITEM_ID, TargetSupport.REPORT_ID, TargetSupport.CURRENCY);

	final String indexset;

	/** 机构的值，可能是多选列表 'a','b' */
	private final String organValue;

	final String date;

	private final Map<String, QueryConditionable> conditions;

	private final Targetable targetable;

	/**
	 * Cached lookup result; resolved marks it as done, so a null result is not looked up again.
	 */
	private TargetSupport support;

	private boolean resolved;

	ReportBodyScope(String indexset, String organValue, String date, Map<String, QueryConditionable> conditions,
			Targetable targetable) {
		this.indexset = indexset;
		this.organValue = StringUtils.trimToNull(organValue);
		this.date = StringUtils.trimToNull(date);
		this.conditions = conditions == null ? Collections.<String, QueryConditionable>emptyMap() : conditions;
		this.targetable = targetable;
	}

	/** 单个机构，没有或为多选列表时为 null */
	String organ() {
		return ReportBodyConditions.isQuotedList(organValue) ? null : organValue;
	}

	/** 存储规则，没有时为 null */
	TargetSupport support() {
		if (!resolved) {
			// Looked up with a single organ only; a multi-select organ list is passed as null.
			support = targetable.getTargetSupport(indexset, organ(), date);
			resolved = true;
		}
		return support;
	}

	DataSourceConfig dataSource() {
		DataSourceConfig ds = support().getDataSource();
		return ds != null ? ds : targetable.getDataSource(indexset, date);
	}

	/** 字段(公共维度或栏目编码)的物理列，没有映射时报错 */
	String column(String field) {
		String column = support().getTableColumnName(field);
		if (column == null) {
			throw new IllegalStateException("指标集 " + indexset + " 的字段 " + field + " 没有映射列");
		}
		return column;
	}

	String from(Map<String, Object> props) {
		return StoreSource.from(support(), targetable, props);
	}

	/** WHERE 后的条件，参数加入 params；没有条件时为 "" */
	String where(List<Object> params) {
		TargetSupport ts = support();
		List<String> parts = new ArrayList<>();
		List<String> covered = new ArrayList<>();
		List<String> conditionSql = new ArrayList<>();
		List<Object> conditionParams = new ArrayList<>();
		for (QueryConditionable c : conditions.values()) {
			String column = ts.getTableColumnName(c.getFiledname());
			// An unmapped public field is ignored, but an unmapped other field makes column()
			// throw.
			if (column == null && PUBLIC_FIELDS.contains(c.getFiledname())) {
				continue;
			}
			column = column == null ? column(c.getFiledname()) : column;
			// Condition parameters are kept apart and appended after the organ and date ones,
			// because the organ and date SQL comes before the conditions and the placeholders must
			// line up.
			String sql = ReportBodyConditions.sql(column, c.getOperator(), c.getFiledValue(), c.getFiledValue1(), conditionParams);
			if (sql != null) {
				// covered holds column names here, so a condition on the organ or date column,
				// under any field name, suppresses that dimension's own condition.
				covered.add(column);
				conditionSql.add(sql);
			}
		}
		dimension(parts, params, covered, TargetSupport.ORGAN_ID, organValue);
		dimension(parts, params, covered, TargetSupport.REPORT_DATE, date);
		parts.addAll(conditionSql);
		params.addAll(conditionParams);
		String dataRule = StoreSource.dataRuleCondition(ts, targetable);
		if (dataRule != null) {
			parts.add(dataRule);
		}
		// An empty parts list joins to the empty string.
		return StringUtils.join(parts, " AND ");
	}

	/** 机构或日期列的条件：已映射、有值且没有查询条件限定该列时 */
	private void dimension(List<String> parts, List<Object> params, List<String> covered, String field, String value) {
		String column = support().getTableColumnName(field);
		if (column == null || value == null || covered.contains(column)) {
			return;
		}
		// A quoted list such as 'a','b' becomes an in condition; any other value becomes an
		// equality.
		parts.add(ReportBodyConditions.sql(column, ReportBodyConditions.isQuotedList(value) ? "in" : "=", value, null, params));
	}
}
