/*
 * Builds the SELECT for one indicator set in stages. field and aggregate register select
 * expressions under aliases C0, C1 and so on, and group and sort add grouping and ordering. build
 * then settles the grouping, the row keys, the default ordering, the WHERE parameters and the
 * shared FROM/WHERE/GROUP BY text. countSql, allSql and pageSql all reuse that text, so build must
 * run before any of them. Paging values are added only to a copy of params.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.service.ReportDataDAOFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 一个指标集的取数 SQL：SELECT 列或聚合 FROM 来源 WHERE 范围 [GROUP BY] [ORDER BY]，可分页。
 * 有聚合或分组时按分组字段及未聚合的字段分组，主键列都在分组中时行才对应存储行(有行键)；
 * 否则按主键取行键。没有指定排序时按主键(分组时按分组列)排序，使分页稳定。
 */
final class ReportBodyQuery {

	/** 字段公式 IDX.{F}、IDX.${F}：1 指标集，2 字段 */
	static final Pattern FIELD = Pattern.compile("^\\s*(\\w+)\\.\\$?\\{\\s*([^{}]+?)\\s*\\}\\s*$");

	/** 明细行中还可带中间段，如 IDX.ITEM_ID.{5}(明细行以外这是指标引用) */
	static final Pattern DETAIL_FIELD = Pattern.compile("^\\s*(\\w+)\\.(?:\\w+\\.)*\\$?\\{\\s*([^{}]+?)\\s*\\}\\s*$");

	/** 聚合公式 sum(IDX.{F})：1 函数，2 指标集，3 字段 */
	static final Pattern AGGREGATE = Pattern.compile(
			"^\\s*(sum|avg|max|min|count)\\s*\\(\\s*(\\w+)\\.\\$?\\{\\s*([^{}]+?)\\s*\\}\\s*\\)\\s*$", Pattern.CASE_INSENSITIVE);

	/** DataSourceConfig.getType() 的 MySQL，用 LIMIT 分页；其它用 ROW_NUMBER() */
	private static final int MYSQL = 5;

	private final ReportBodyScope scope;

	/** 表达式 -> 别名 */
	private final Map<String, String> select = new LinkedHashMap<>();

	/**
	 * Non-aggregated columns, added to GROUP BY when the query is aggregated.
	 */
	private final Set<String> plain = new LinkedHashSet<>();

	private final Set<String> groupBy = new LinkedHashSet<>();

	private final List<String> orderBy = new ArrayList<>();

	/**
	 * Set once any aggregate or group field is registered.
	 */
	private boolean aggregated;

	/** 主键列的别名，行不对应存储行时为 null */
	private List<String> keys;

	/**
	 * FROM, WHERE and GROUP BY text set by build and shared by every SQL form.
	 */
	private String fromWhere;

	private final List<Object> params = new ArrayList<>();

	ReportBodyQuery(ReportBodyScope scope) {
		this.scope = scope;
	}

	/** 字段列的别名 */
	String field(String field) {
		String column = scope.column(field);
		plain.add(column);
		return alias(column);
	}

	/** 聚合的别名 */
	String aggregate(String function, String field) {
		aggregated = true;
		return alias(function.toUpperCase() + "(" + scope.column(field) + ")");
	}

	boolean isEmpty() {
		return select.isEmpty();
	}

	/** 分组字段：每项首元素为字段(IDX.{F} 或 F) */
	void group(String[][] spec) {
		for (String[] item : spec == null ? new String[0][] : spec) {
			if (item != null && item.length > 0 && StringUtils.isNotBlank(item[0])) {
				groupBy.add(scope.column(specField(item[0])));
				aggregated = true;
			}
		}
	}

	/** 排序字段：每项为 {字段, 方向}，方向 desc 或 1 为降序 */
	void sort(String[][] spec) {
		for (String[] item : spec == null ? new String[0][] : spec) {
			if (item != null && item.length > 0 && StringUtils.isNotBlank(item[0])) {
				String direction = item.length > 1 ? StringUtils.trimToEmpty(item[1]) : "";
				// 'desc' in any case, or '1', means descending; anything else is ascending.
				boolean desc = "desc".equalsIgnoreCase(direction) || "1".equals(direction);
				orderBy.add(scope.column(specField(item[0])) + (desc ? " DESC" : ""));
			}
		}
	}

	/** 主键列的别名，行不对应存储行时为 null；build 之后有效 */
	List<String> keys() {
		return keys;
	}

	/** 组成 SQL；FROM 的查询参数取自 props */
	ReportBodyQuery build(Map<String, Object> props) {
		List<String> keyColumns = new ArrayList<>();
		for (RepportTarget key : scope.support().getPrimaryKeys()) {
			keyColumns.add(key.getSrcCol());
		}
		if (aggregated) {
			// In an aggregated query every plain column has to be grouped.
			groupBy.addAll(plain);
			// Sort entries on columns that are not grouped are dropped.
			orderBy.removeIf(order -> !groupBy.contains(StringUtils.removeEnd(order, " DESC")));
			// Rows have keys only when every key column is grouped; aliases also adds the key
			// columns to the select list.
			keys = !keyColumns.isEmpty() && groupBy.containsAll(keyColumns) ? aliases(keyColumns) : null;
			// Grouped columns that are not yet sorted are appended, so the row order is fixed.
			addOrder(groupBy);
		} else {
			keys = keyColumns.isEmpty() ? null : aliases(keyColumns);
			// Without aggregation the ordering is completed with the key columns, or with the
			// plain columns when there are no keys.
			addOrder(keyColumns.isEmpty() ? plain : keyColumns);
		}
		// scope.where appends its parameters here, so they come before any paging values.
		String where = scope.where(params);
		fromWhere = " FROM " + scope.from(props) + (where.isEmpty() ? "" : " WHERE " + where)
				+ (groupBy.isEmpty() ? "" : " GROUP BY " + StringUtils.join(groupBy, ", "));
		return this;
	}

	/** 行数 */
	String countSql() {
		// Counts the rows of the full select, so a grouped query counts its groups.
		return "SELECT COUNT(*) FROM (SELECT " + selectList() + fromWhere + ") c_";
	}

	long count(ReportDataDAOFactory dao) {
		Object count = dao.queryValue(scope.dataSource(), countSql(), params);
		// A null count reads as zero.
		return count == null ? 0 : ((Number) count).longValue();
	}

	/** 全部行的 SQL */
	String allSql() {
		return "SELECT " + selectList() + fromWhere + (orderBy.isEmpty() ? "" : " ORDER BY " + StringUtils.join(orderBy, ", "));
	}

	List<Map<String, Object>> all(ReportDataDAOFactory dao) {
		return dao.query(scope.dataSource(), allSql(), params);
	}

	/** 能否分页：分页要有排序 */
	boolean pageable() {
		// Pages are only stable under an ORDER BY, so paging requires one.
		return !orderBy.isEmpty();
	}

	/** 第 offset 行起的 size 行的 SQL(参数另加 pageParams) */
	String pageSql() {
		String order = StringUtils.join(orderBy, ", ");
		// The MYSQL type uses LIMIT and OFFSET; other types number rows with ROW_NUMBER and select
		// a window of RN_.
		if (scope.dataSource().getType() == MYSQL) {
			return "SELECT " + selectList() + fromWhere + " ORDER BY " + order + " LIMIT ? OFFSET ?";
		}
		return "SELECT * FROM (SELECT " + selectList() + ", ROW_NUMBER() OVER (ORDER BY " + order + ") RN_" + fromWhere
				+ ") p_ WHERE RN_ > ? AND RN_ <= ? ORDER BY RN_";
	}

	List<Map<String, Object>> page(ReportDataDAOFactory dao, long offset, long size) {
		List<Object> pageParams = new ArrayList<>(params);
		if (scope.dataSource().getType() == MYSQL) {
			// Values follow placeholder order: size then offset for LIMIT/OFFSET, or offset and
			// offset + size for RN_, so offset 20 with size 10 selects RN_ 21 to 30.
			pageParams.add(size);
			pageParams.add(offset);
		} else {
			pageParams.add(offset);
			pageParams.add(offset + size);
		}
		return dao.query(scope.dataSource(), pageSql(), pageParams);
	}

	/** 行中别名的值(列标签大小写不同时也取到) */
	static Object value(Map<String, Object> row, String alias) {
		if (row.containsKey(alias)) {
			return row.get(alias);
		}
		// A column label in a different case is found by this case-insensitive scan.
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (alias.equalsIgnoreCase(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	/** 分组、排序项的字段：IDX.{F}、IDX.${F}、IDX.F 或 F */
	private static String specField(String spec) {
		Matcher m = FIELD.matcher(spec);
		// 'IDX.AMT' and '${AMT}' both give AMT; the added leading '.' lets a spec with no dot
		// still give itself.
		return m.matches() ? m.group(2) : StringUtils.strip(StringUtils.substringAfterLast("." + spec.trim(), "."), "${}");
	}

	private String alias(String expr) {
		String alias = select.get(expr);
		if (alias == null) {
			// The alias is C followed by the count before insertion, so aliases run C0, C1 and so
			// on, and a repeated expression keeps its first alias.
			alias = "C" + select.size();
			select.put(expr, alias);
		}
		return alias;
	}

	private List<String> aliases(List<String> columns) {
		List<String> aliases = new ArrayList<>();
		for (String column : columns) {
			aliases.add(alias(column));
		}
		return aliases;
	}

	/** 补充未排序的列，使顺序确定 */
	private void addOrder(Iterable<String> columns) {
		for (String column : columns) {
			// A column already sorted in either direction is not added again.
			if (!orderBy.contains(column) && !orderBy.contains(column + " DESC")) {
				orderBy.add(column);
			}
		}
	}

	private String selectList() {
		List<String> items = new ArrayList<>();
		for (Map.Entry<String, String> e : select.entrySet()) {
			items.add(e.getKey() + " " + e.getValue());
		}
		return StringUtils.join(items, ", ");
	}
}
