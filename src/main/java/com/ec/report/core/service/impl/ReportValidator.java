/*
 * Checks rows of an index set's storage against validation rules, and reads back stored results.
 * validate builds one SELECT in which each rule column becomes a CASE expression (or the constant
 * 1), runs it in batches of row keys through rows(), and folds several rows of one key with a
 * minimum. view instead parses the saved VALIDATE_STATE column, keeping the first row per key.
 * Both resolve the storage rule with support(), the data source with dataSource(), and the FROM
 * source and data-rule filter through StoreSource, and return results in the requested key order
 * through inRequestOrder.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.validate.ReportValidateable;
import com.ec.report.core.engine.validate.Ruleable;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按校验规则校验存储表中的行。行键 KEYS 为主键列(主键顺序)的值以 ^ 连接的文本：
 * SELECT 行键 KEYS, CASE WHEN (条件) AND (条件) THEN 1 ELSE 0 END C0, ... FROM 来源 WHERE 行键 IN (?, ...) [AND (数据规则)]
 * 结果每行 {"KEYS": 行键(String), "${列}": 1 通过 / 0 不通过}，列键原样取自规则表；条件为 NULL 时按不通过。
 * 一列的规则在数据库类型下都没有条件时该列为 1；只返回请求且存在的行，按请求顺序。
 */
final class ReportValidator {

	private static final Logger logger = LoggerFactory.getLogger(ReportValidator.class);

	/**
	 * Alias of the row-key expression in every SELECT, and the key holding the row key in each
	 * result map.
	 */
	static final String KEYS = "KEYS";

	/** 保存校验结果的映射字段，内容如 6:1,8:0 */
	static final String VALIDATE_STATE = "VALIDATE_STATE";

	/** Oracle 的 IN 列表最多 1000 项 */
	private static final int IN_LIMIT = 1000;

	/** 列占位符 ${X}，也容许 ${{X}}、$${X} */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$+\\{+\\s*([^{}]+?)\\s*\\}+");

	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	ReportValidator(ReportDataServiceImpl engine, Targetable targetable) {
		this.engine = engine;
		this.targetable = targetable;
	}

	/**
	 * Result columns follow the iteration order of rules; each rule key becomes a result key,
	 * unchanged.
	 */
	List<Map<String, Integer>> validate(String indexSetCode, Map<String, ReportValidateable> rules, List<String> rowKeys) {
		if (rowKeys == null || rowKeys.isEmpty()) {
			return new ArrayList<>();
		}
		TargetSupport ts = support(indexSetCode);
		DataSourceConfig ds = dataSource(ts, indexSetCode);
		// Xcloud(4) 按 Oracle 的条件
		int dbType = ds == null ? 0 : ds.getType() == 4 ? 1 : ds.getType();
		List<String> cols = new ArrayList<>();
		StringBuilder select = new StringBuilder(keyExpression(ts, ds)).append(" KEYS");
		if (rules != null) {
			for (Map.Entry<String, ReportValidateable> e : rules.entrySet()) {
				String condition = condition(ts, e.getValue(), dbType);
				select.append(", ").append(condition == null ? "1" : "CASE WHEN " + condition + " THEN 1 ELSE 0 END")
						.append(" C").append(cols.size());
				cols.add(e.getKey());
			}
		}
		Map<String, Map<String, Object>> byKey = new HashMap<>();
		for (Map<String, Object> row : rows(ts, ds, indexSetCode, select.toString(), rowKeys)) {
			List<Object> values = new ArrayList<>(row.values());
			// The first selected column is always KEYS, and the rule columns follow from index 1.
			String key = String.valueOf(values.get(0));
			Map<String, Object> result = byKey.get(key);
			if (result == null) {
				result = new LinkedHashMap<>();
				result.put(KEYS, key);
				byKey.put(key, result);
			}
			for (int i = 0; i < cols.size(); i++) {
				// Each rule column is a numeric 1 or 0 from the CASE expression, or the literal 1.
				int passed = ((Number) values.get(i + 1)).intValue();
				// 同一行键有多行时任一行不通过即不通过
				Object before = result.get(cols.get(i));
				// For example, a key with two rows giving 1 and 0 stores min(1, 0) = 0.
				result.put(cols.get(i), before == null ? passed : Math.min((Integer) before, passed));
			}
		}
		return inRequestOrder(byKey, rowKeys);
	}

	/** 读出保存的 VALIDATE_STATE；给了规则时只取规则的列(没有保存的列不出现)，否则取保存的全部列(键为 ${列}) */
	List<Map<String, Integer>> view(String indexSetCode, Map<String, ReportValidateable> rules, List<String> rowKeys) {
		if (rowKeys == null || rowKeys.isEmpty()) {
			return new ArrayList<>();
		}
		TargetSupport ts = support(indexSetCode);
		// Physical column mapped to VALIDATE_STATE; null means the index set has no such mapping.
		String stateColumn = ts.getTableColumnName(VALIDATE_STATE);
		if (stateColumn == null) {
			logger.warn("指标集 {} 没有映射校验结果列 {}", indexSetCode, VALIDATE_STATE);
			return new ArrayList<>();
		}
		DataSourceConfig ds = dataSource(ts, indexSetCode);
		String select = keyExpression(ts, ds) + " KEYS, " + stateColumn + " STATE";
		Map<String, Map<String, Object>> byKey = new HashMap<>();
		for (Map<String, Object> row : rows(ts, ds, indexSetCode, select, rowKeys)) {
			List<Object> values = new ArrayList<>(row.values());
			String key = String.valueOf(values.get(0));
			// Only the first row of a key is used here, unlike validate, which combines every row.
			if (byKey.containsKey(key)) {
				continue;
			}
			Map<String, Integer> stored = parseState(values.get(1) == null ? null : values.get(1).toString());
			Map<String, Object> result = new LinkedHashMap<>();
			result.put(KEYS, key);
			if (rules == null || rules.isEmpty()) {
				for (Map.Entry<String, Integer> e : stored.entrySet()) {
					// Without rules, every stored field is rewrapped as a column key, so "6"
					// becomes "${6}".
					result.put("${" + e.getKey() + "}", e.getValue());
				}
			} else {
				for (String col : rules.keySet()) {
					// Rule keys are normalized with field(), so "${6}" finds the stored "6", while
					// the result keeps the original "${6}" key.
					Integer passed = stored.get(field(col));
					if (passed != null) {
						result.put(col, passed);
					}
				}
			}
			byKey.put(key, result);
		}
		return inRequestOrder(byKey, rowKeys);
	}

	/** 保存格式 6:1,8:0 -> {6=1, 8=0}，无法解析的项忽略 */
	static Map<String, Integer> parseState(String state) {
		Map<String, Integer> stored = new LinkedHashMap<>();
		if (StringUtils.isBlank(state)) {
			return stored;
		}
		// For example, "6:1,8:x,:1" gives {6=1}: "8:x" fails to parse and is dropped, and ":1" is
		// skipped because its colon is at index 0. lastIndexOf lets a field name itself contain
		// colons.
		for (String part : state.split(",")) {
			int colon = part.lastIndexOf(':');
			if (colon <= 0) {
				continue;
			}
			try {
				stored.put(field(part.substring(0, colon)), Integer.valueOf(part.substring(colon + 1).trim()));
			} catch (NumberFormatException e) {
				logger.debug("忽略无法解析的校验结果 {}", part);
			}
		}
		return stored;
	}

	/** 列键的映射字段：去掉 $ { }，同 ReportDataService.saveValidateResult */
	static String field(String col) {
		// Every $, { and } is removed, wherever it stands, so "${ 6 }" becomes "6".
		return col.replaceAll("[${}]", "").trim();
	}

	/** 行键表达式：主键列转为文本以 ^ 连接 */
	static String keyExpression(TargetSupport ts, DataSourceConfig ds) {
		List<RepportTarget> keys = ts.getPrimaryKeys();
		if (keys.isEmpty()) {
			throw new IllegalStateException("指标集 " + ts.getIndexsetCode() + " 的存储规则没有主键列");
		}
		// Type 5 uses CAST ... AS CHAR and CONCAT; all other types use VARCHAR(4000) and the ||
		// operator.
		boolean mysql = ds != null && ds.getType() == 5;
		List<String> parts = new ArrayList<>();
		for (RepportTarget key : keys) {
			if (StringUtils.isBlank(key.getSrcCol())) {
				throw new IllegalStateException("主键 " + key.getTargetField() + " 没有映射列");
			}
			// Each key is cast to text so columns of any type can be joined; with keys A and B
			// this gives CAST(A AS VARCHAR(4000)) || '^' || CAST(B AS VARCHAR(4000)), so requested
			// keys must look like "a^b".
			parts.add("CAST(" + key.getSrcCol() + (mysql ? " AS CHAR)" : " AS VARCHAR(4000))"));
		}
		return mysql ? "CONCAT(" + StringUtils.join(parts, ", '^', ") + ")" : StringUtils.join(parts, " || '^' || ");
	}

	/** 一列的规则条件以 AND 连接，列占位符换为物理列；没有条件时为 null */
	private static String condition(TargetSupport ts, ReportValidateable validateable, int dbType) {
		List<String> predicates = new ArrayList<>();
		List<Ruleable> ruleables = validateable == null ? null : validateable.getRuleables();
		for (Ruleable rule : ruleables == null ? Collections.<Ruleable>emptyList() : ruleables) {
			// Null rules and blank SQL are skipped; each predicate is parenthesized so an OR
			// inside one stays grouped under the outer AND.
			String sql = rule == null ? null : rule.getSQL(dbType);
			if (StringUtils.isNotBlank(sql)) {
				predicates.add("(" + columns(ts, sql) + ")");
			}
		}
		return predicates.isEmpty() ? null : "(" + StringUtils.join(predicates, " AND ") + ")";
	}

	/** ${X} 换为 X 的物理列 */
	private static String columns(TargetSupport ts, String sql) {
		Matcher m = PLACEHOLDER.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// An unmapped placeholder throws and fails the whole validation, rather than sending
			// unknown names to the database.
			String column = ts.getTableColumnName(m.group(1));
			if (column == null) {
				throw new IllegalArgumentException("指标集 " + ts.getIndexsetCode() + " 的列 " + m.group(1) + " 没有映射：" + sql);
			}
			// quoteReplacement keeps any $ or \ in a column name from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(column));
		}
		return m.appendTail(sb).toString();
	}

	/** 按行键分批查询 SELECT select FROM 来源 WHERE 行键 IN (...) [AND 数据规则] */
	private List<Map<String, Object>> rows(TargetSupport ts, DataSourceConfig ds, String indexSetCode, String select,
			List<String> rowKeys) {
		// props is empty, so a query store whose SQL uses ${name} parameters throws in
		// StoreSource.replaceParams.
		String from = StoreSource.from(ts, targetable, new HashMap<String, Object>());
		String dataRule = StoreSource.dataRuleCondition(ts, targetable);
		String keyExpression = keyExpression(ts, ds);
		// Duplicate keys are removed in order before batching; 2500 distinct keys run as batches
		// of 1000, 1000 and 500.
		List<String> keys = new ArrayList<>(new LinkedHashSet<>(rowKeys));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int begin = 0; begin < keys.size(); begin += IN_LIMIT) {
			List<String> batch = keys.subList(begin, Math.min(keys.size(), begin + IN_LIMIT));
			String sql = "SELECT " + select + " FROM " + from + " WHERE " + keyExpression + " IN ("
					+ StringUtils.repeat("?", ", ", batch.size()) + ")" + (dataRule == null ? "" : " AND " + dataRule);
			rows.addAll(engine.getReportDataDAOFactory().query(ds, sql, batch));
		}
		return rows;
	}

	private TargetSupport support(String indexSetCode) {
		TargetSupport[] supports = targetable.getTargetSupport(indexSetCode, null);
		if (supports == null || supports.length == 0 || supports[0] == null) {
			throw new IllegalStateException("指标集 " + indexSetCode + " 没有存储规则");
		}
		return supports[0];
	}

	private DataSourceConfig dataSource(TargetSupport ts, String indexSetCode) {
		// The storage rule's own data source takes precedence over the index set's.
		return ts.getDataSource() != null ? ts.getDataSource() : targetable.getDataSource(indexSetCode, null);
	}

	/** 按请求的行键顺序，只含查到的行；KEYS 为 String，故经原始类型返回 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<Map<String, Integer>> inRequestOrder(Map<String, Map<String, Object>> byKey, List<String> rowKeys) {
		List result = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (String key : rowKeys) {
			// A requested key appears once even if repeated, and keys with no found row are left
			// out.
			if (seen.add(key) && byKey.containsKey(key)) {
				result.add(byKey.get(key));
			}
		}
		return result;
	}
}
