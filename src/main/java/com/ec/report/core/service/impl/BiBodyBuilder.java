/*
 * Turns a BI chart entry into a JSON body of grouped data for one index set. Row and column fields
 * are split into dimensions and measures, and all of them must name the same index set. The query
 * for that index set supplies the organ, date and conditions, and the storage rule found for them
 * gives the columns, table and data source. One grouped SQL is built whose select aliases C0, C1,
 * ... run over row dimensions, then column dimensions, then measures, and each result row becomes
 * a data array in that order. Ratio measures are then rewritten in place from the totals of all
 * rows read.
 */
package com.ec.report.core.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.jsonbi.Graphable;
import com.ec.report.core.engine.jsonbi.GroupFieldable;
import com.ec.report.core.engine.jsonbi.SortFieldable;
import com.ec.report.core.engine.jsonreport.QueryConditionable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BI图表的数据：一个指标集，
 * SELECT 维度..., 聚合(度量)... FROM 来源 WHERE 查询条件 [AND 数据规则] GROUP BY 维度... ORDER BY 排序字段..., 维度...
 * <p>
 * 字段代码(GroupFieldable)：
 * <ul>
 * <li>property：1 度量，其它为维度；aggregate 不为 0 的字段也是度量</li>
 * <li>aggregate(度量)：0、1 SUM，2 AVG，3 COUNT，4 MAX，5 MIN，6 COUNT(DISTINCT)</li>
 * <li>ratio(度量)：0 原值，1 占全部行合计的比例，2 占同一行维度值各行合计的比例；合计为 0 或空时为 null</li>
 * </ul>
 * 排序(SortFieldable)：field 为图表中的字段，order 2 降序，其它升序；同名字段先匹配维度。
 * <p>
 * 结果(toString 为 JSON)：
 * {"indexset":"a", "rows":[行维度字段], "cols":[列维度字段], "measures":[度量字段],
 * "data":[[行维度值..., 列维度值..., 度量值...], ...]}；props 中 "_query_sql" 为 SQL。
 */
final class BiBodyBuilder {

	private static final Logger logger = LoggerFactory.getLogger(BiBodyBuilder.class);

	static final int PROPERTY_MEASURE = 1;

	static final int ORDER_DESC = 2;

	static final int RATIO_TOTAL = 1;

	static final int RATIO_ROW = 2;

	/** aggregate 代码 -> 聚合函数，{0} 为列 */
	private static final String[] AGGREGATES = { "SUM({0})", "SUM({0})", "AVG({0})", "COUNT({0})", "MAX({0})", "MIN({0})",
			"COUNT(DISTINCT {0})" };

	/**
	 * Used only for its DAO factory, which runs the built SQL.
	 */
	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	/**
	 * May be null; when present it receives the SQL under "_query_sql" and is passed on to
	 * StoreSource.from.
	 */
	private final Map<String, Object> props;

	BiBodyBuilder(ReportDataServiceImpl engine, Targetable targetable, Map<String, Object> props) {
		this.engine = engine;
		this.targetable = targetable;
		this.props = props;
	}

	Object build(Entry entry) {
		// Only entry types 2 and 3 that carry a Graphable are accepted; anything else, including a
		// null entry, fails at once.
		if (entry == null || (entry.getType() != 2 && entry.getType() != 3) || !(entry.getEntry() instanceof Graphable)) {
			throw new IllegalArgumentException("不是BI图表报文(类型 2、3)");
		}
		Graphable graph = (Graphable) entry.getEntry();
		List<Field> rowDims = new ArrayList<>();
		List<Field> colDims = new ArrayList<>();
		List<Field> measures = new ArrayList<>();
		// Rows are split before columns, so measures found among the rows come first in the
		// measures list and take the lower select positions.
		split(graph.getRows(), rowDims, measures);
		split(graph.getCols(), colDims, measures);
		// Throws when the fields name more than one index set, and also when there are no fields
		// at all, since the set is then empty.
		String idx = indexset(rowDims, colDims, measures);

		// The ordered JSONObject keeps keys in insertion order, so the serialized body starts with
		// indexset and ends with data.
		JSONObject body = new JSONObject(true);
		body.put("indexset", idx);
		body.put("rows", names(rowDims));
		body.put("cols", names(colDims));
		body.put("measures", names(measures));
		JSONArray data = new JSONArray();
		body.put("data", data);

		// Without a query for the index set there is no organ, date or condition, and the storage
		// rule is looked up with nulls.
		Queryable query = entry.getQueryables() == null ? null : entry.getQueryables().get(idx);
		String organ = query == null ? null : StringUtils.trimToNull(query.getOrganid());
		String date = query == null ? null : StringUtils.trimToNull(query.getReportDate());
		TargetSupport ts = targetable.getTargetSupport(idx, organ, date);
		// With no storage rule the body keeps its empty data array and props gets no SQL.
		if (ts == null) {
			logger.debug("指标集 {} 在 {} 没有存储规则，图表没有数据", idx, date);
			return body;
		}
		// Row dimensions must come first: the select positions follow this list, and ratios takes
		// the first rowDims.size() values of a data row as its row group.
		List<Field> dims = new ArrayList<>(rowDims);
		dims.addAll(colDims);
		List<Object> params = new ArrayList<>();
		String sql = sql(ts, dims, measures, graph.getSorts(), query, params);
		if (props != null) {
			props.put("_query_sql", sql);
		}
		// The storage rule's own data source wins; otherwise the index set's data source for the
		// date is used.
		DataSourceConfig ds = ts.getDataSource() != null ? ts.getDataSource() : targetable.getDataSource(idx, date);
		for (Map<String, Object> row : engine.getReportDataDAOFactory().query(ds, sql, params)) {
			JSONArray values = new JSONArray();
			// Values are taken in the row map's iteration order, which the data layout assumes to
			// be the select order C0, C1, ...; values other than null, numbers and strings, such
			// as dates, are stored as their toString text.
			for (Object value : row.values()) {
				values.add(value == null || value instanceof Number || value instanceof String ? value : value.toString());
			}
			data.add(values);
		}
		// Ratios run only after every row is in data, because each share needs the totals over all
		// rows.
		ratios(data, rowDims.size(), dims.size(), measures);
		return body;
	}

	private String sql(TargetSupport ts, List<Field> dims, List<Field> measures, List<SortFieldable> sorts, Queryable query,
			List<Object> params) {
		List<String> select = new ArrayList<>();
		List<String> groupBy = new ArrayList<>();
		List<String> orderBy = new ArrayList<>();
		// Each dimension appears in SELECT under its alias and in GROUP BY under its column; for
		// dims [ITEM_ID] and measure 6 on AMT_6 with aggregate 1 this gives "ITEM_ID C0,
		// SUM(AMT_6) C1" and "GROUP BY ITEM_ID".
		for (Field dim : dims) {
			String column = column(ts, dim.name);
			select.add(column + " C" + select.size());
			groupBy.add(column);
		}
		for (Field measure : measures) {
			select.add(measure.aggregate(column(ts, measure.name)) + " C" + select.size());
		}
		// Explicit sorts come first, each on the alias of its field; every dimension is then added
		// ascending, so ties are broken by the dimensions in select order.
		for (SortFieldable sort : sorts == null ? new ArrayList<SortFieldable>() : sorts) {
			if (sort != null && StringUtils.isNotBlank(sort.getField())) {
				orderBy.add("C" + position(sort.getField(), dims, measures) + (sort.getOrder() == ORDER_DESC ? " DESC" : " ASC"));
			}
		}
		for (int i = 0; i < dims.size(); i++) {
			orderBy.add("C" + i);
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(StringUtils.join(select, ", ")).append(" FROM ")
				.append(StoreSource.from(ts, targetable, props));
		// Parameters are appended to params in the same order as their placeholders: query
		// conditions, then organ, then date; the data rule string is appended last and adds no
		// parameters here.
		List<String> where = where(ts, query, params);
		String dataRule = StoreSource.dataRuleCondition(ts, targetable);
		if (dataRule != null) {
			where.add(dataRule);
		}
		if (!where.isEmpty()) {
			sql.append(" WHERE ").append(StringUtils.join(where, " AND "));
		}
		// With no dimensions there is no GROUP BY, so the measures aggregate every matching row
		// into a single row.
		if (!groupBy.isEmpty()) {
			sql.append(" GROUP BY ").append(StringUtils.join(groupBy, ", "));
		}
		if (!orderBy.isEmpty()) {
			// The LinkedHashSet drops only repeated identical entries and keeps the first; a sort
			// "C0 ASC" and the default "C0" differ as strings, so both stay.
			sql.append(" ORDER BY ").append(StringUtils.join(new LinkedHashSet<>(orderBy), ", "));
		}
		return sql.toString();
	}

	/**
	 * 查询条件(值不为空的，见 ReportBodyConditions)，其后为机构、报表日期：没有作为条件时按 Queryable 的机构、日期限定(未映射则不限)。
	 */
	private static List<String> where(TargetSupport ts, Queryable query, List<Object> params) {
		// Without a query no condition is added, not even organ or date.
		List<String> where = new ArrayList<>();
		if (query == null) {
			return where;
		}
		Map<String, QueryConditionable> conditions = query.getConditionMap();
		List<String> covered = new ArrayList<>();
		if (conditions != null) {
			for (QueryConditionable c : conditions.values()) {
				// Conditions with an empty value are skipped; a condition with a value on an
				// unmapped field fails instead of being ignored.
				if (c != null && StringUtils.isNotEmpty(c.getFiledValue())) {
					String column = ts.getTableColumnName(c.getFiledname());
					if (column == null) {
						throw new IllegalArgumentException("指标集 " + ts.getIndexsetCode() + " 的查询字段 " + c.getFiledname() + " 没有映射列");
					}
					String condition = ReportBodyConditions.sql(column, c.getOperator(), c.getFiledValue(), c.getFiledValue1(), params);
					// ReportBodyConditions.sql may return null for a condition it gives no SQL
					// for; such a condition does not count as covering its field, so the organ or
					// date restriction below still applies.
					if (condition != null) {
						covered.add(c.getFiledname());
						where.add(condition);
					}
				}
			}
		}
		// covered holds field names, so organ and date are left out only when a condition on the
		// same field name produced SQL.
		dimension(where, params, ts, covered, query.getOrginFiled(), TargetSupport.ORGAN_ID, query.getOrganid());
		dimension(where, params, ts, covered, query.getReportDateFiled(), TargetSupport.REPORT_DATE, query.getReportDate());
		return where;
	}

	private static void dimension(List<String> where, List<Object> params, TargetSupport ts,
			List<String> covered, String field, String defaultField, String value) {
		// The Queryable's own organ or date field name overrides the public field; a blank value
		// adds nothing, and an unmapped column is skipped without an error.
		String name = StringUtils.isBlank(field) ? defaultField : field;
		if (StringUtils.isBlank(value) || covered.contains(name)) {
			return;
		}
		String column = ts.getTableColumnName(name);
		if (column != null) {
			where.add(column + " = ?");
			params.add(value);
		}
	}

	/** 比例：度量值除以全部行(1)或同一行维度值各行(2)的合计 */
	private static void ratios(JSONArray data, int rowDimCount, int dimCount, List<Field> measures) {
		// Each ratio measure is handled on its own column c = dimCount + m; other measures keep
		// their raw values.
		for (int m = 0; m < measures.size(); m++) {
			int ratio = measures.get(m).ratio;
			if (ratio != RATIO_TOTAL && ratio != RATIO_ROW) {
				continue;
			}
			int c = dimCount + m;
			Map<List<Object>, BigDecimal> totals = new HashMap<>();
			for (Object row : data) {
				// For RATIO_ROW the group key is the row dimension values; for RATIO_TOTAL it is
				// an empty list, so every row falls into one group. A null value adds zero to its
				// total.
				List<Object> group = group((JSONArray) row, ratio == RATIO_ROW ? rowDimCount : 0);
				BigDecimal total = totals.containsKey(group) ? totals.get(group) : BigDecimal.ZERO;
				totals.put(group, total.add(decimal(((JSONArray) row).get(c))));
			}
			for (Object row : data) {
				JSONArray values = (JSONArray) row;
				BigDecimal total = totals.get(group(values, ratio == RATIO_ROW ? rowDimCount : 0));
				Object value = values.get(c);
				// Shares use 16 significant digits, and a null value or a zero total gives null.
				// With rows A/001 25, A/002 100 and B/001 75 under ratio 2, A's total is 125,
				// giving 0.2 and 0.8, and B's total is 75, giving 1.
				values.set(c, value == null || total.signum() == 0 ? null : decimal(value).divide(total, MathContext.DECIMAL64));
			}
		}
	}

	private static List<Object> group(JSONArray row, int count) {
		// The copy makes the map key an independent list, compared element by element through
		// equals and hashCode.
		return new ArrayList<>(row.subList(0, count));
	}

	private static BigDecimal decimal(Object value) {
		// Goes through toString, so database numbers such as BigDecimal convert from their decimal
		// text; null counts as zero, and text that is not a number throws NumberFormatException.
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	/** 行或列字段分为维度与度量 */
	private static void split(List<GroupFieldable> fields, List<Field> dims, List<Field> measures) {
		// A null list and null entries are skipped; a field is a measure when property is 1 or
		// aggregate is non-zero, so giving an aggregate to any field makes it a measure.
		if (fields == null) {
			return;
		}
		for (GroupFieldable gf : fields) {
			if (gf == null) {
				continue;
			}
			Field field = new Field(gf);
			if (gf.getProperty() == PROPERTY_MEASURE || gf.getAggregate() != 0) {
				measures.add(field);
			} else {
				dims.add(field);
			}
		}
	}

	/** 图表字段的指标集，须只有一个 */
	private static String indexset(List<Field> rowDims, List<Field> colDims, List<Field> measures) {
		Set<String> indexsets = new LinkedHashSet<>();
		List<Field> all = new ArrayList<>(rowDims);
		all.addAll(colDims);
		all.addAll(measures);
		for (Field field : all) {
			indexsets.add(field.indexset);
		}
		if (indexsets.size() != 1) {
			throw new IllegalArgumentException("图表的字段须属于同一个指标集：" + indexsets);
		}
		return indexsets.iterator().next();
	}

	/** 排序字段在 SELECT 中的位置，维度优先 */
	private static int position(String sortField, List<Field> dims, List<Field> measures) {
		// Names are compared after Field.name stripping, so "a.{6}" and "a.6" both match name 6; a
		// dimension of that name wins over a measure, and the first field of that name wins.
		// Sorting on "a.6" with dims [ITEM_ID] gives dims.size() + 0 = 1, that is C1.
		String name = Field.name(sortField);
		for (int i = 0; i < dims.size(); i++) {
			if (dims.get(i).name.equals(name)) {
				return i;
			}
		}
		for (int i = 0; i < measures.size(); i++) {
			if (measures.get(i).name.equals(name)) {
				return dims.size() + i;
			}
		}
		throw new IllegalArgumentException("排序字段不在图表的行、列中：" + sortField);
	}

	private static String column(TargetSupport ts, String name) {
		String column = ts.getTableColumnName(name);
		if (column == null) {
			throw new IllegalArgumentException("指标集 " + ts.getIndexsetCode() + " 的字段 " + name + " 没有映射列");
		}
		return column;
	}

	private static JSONArray names(List<Field> fields) {
		JSONArray names = new JSONArray();
		for (Field field : fields) {
			// The raw field text is reported, such as "a.{6}", not the stripped name.
			names.add(field.field);
		}
		return names;
	}

	/** 图表字段：IDX.FIELD(FIELD 可带 ${ }) */
	private static final class Field {

		final String field;

		final String indexset;

		final String name;

		final int aggregate;

		final int ratio;

		Field(GroupFieldable gf) {
			field = gf.getField();
			// A dot is required after at least one character, since the text before the first dot
			// is the index set.
			if (field == null || field.indexOf('.') <= 0) {
				throw new IllegalArgumentException("图表字段须为 指标集.字段：" + field);
			}
			indexset = field.substring(0, field.indexOf('.'));
			name = name(field);
			aggregate = gf.getAggregate();
			ratio = gf.getRatio();
			// aggregate must be 0 to 6, an index into AGGREGATES; ratio is not checked here, and
			// values other than 1 and 2 leave the measure unchanged.
			if (aggregate < 0 || aggregate >= AGGREGATES.length) {
				throw new IllegalArgumentException("不支持的聚合 " + aggregate + "：" + field);
			}
		}

		/** IDX.FIELD 的 FIELD，去掉 $ { } */
		static String name(String field) {
			// Takes everything after the first dot, removes every $, { and } and trims: "a.${6}"
			// gives "6".
			return field.substring(field.indexOf('.') + 1).replaceAll("[${}]", "").trim();
		}

		String aggregate(String column) {
			// Puts the column into the aggregate template, so code 2 on AMT_6 gives "AVG(AMT_6)";
			// codes 0 and 1 both give SUM.
			return AGGREGATES[aggregate].replace("{0}", column);
		}
	}
}
