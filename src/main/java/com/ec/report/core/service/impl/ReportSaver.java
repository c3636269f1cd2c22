/*
 * Writes indicator values into table storage in three ways: save turns persistence formulas into
 * row locators and columns, generate evaluates formula pairs in dependency order through the
 * engine's recalculate hook, and sum aggregates child organs' rows with GROUP BY queries. Each
 * path collects Cells into Rows keyed by a map of locator columns to values, then passes the rows
 * to ReportSaverTable.write inside a transaction opened by the engine's DAO factory. Column names
 * are trimmed and upper-cased everywhere, so locators built by different paths compare equal. save
 * and generate report changes through ReportChange after their writes return.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.Formula;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportChange;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.RepportTarget;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetable;
import com.ec.report.core.service.impl.ReportSaverTable.Cell;
import com.ec.report.core.service.impl.ReportSaverTable.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 写入指标数据：保存、按公式生成、向上级机构汇总。只支持表存储(存储类型不是 1 查询SQL)。
 * <p>
 * 保存公式 IDX.中段.{字段}：
 * <ul>
 * <li>中段按 ^ 分成的个数等于主键个数(或去掉系统列后的主键个数)时为明细行：各段依次为主键列的值(空为 null)；
 * 机构列、日期列不是主键时取参数(参数为空则不作条件)，指标集列(已映射时)为 IDX。</li>
 * <li>否则为固定行 条目[.币种]：机构列、日期列(已映射时必须有值)、条目列、指标集列(已映射时)为 IDX；
 * 币种列已映射时也是定位列(公式没有币种时为 null)。</li>
 * <li>中段最后一段是 {..} 时去掉，如 IDX.001.{6}.{DATA_STATE} 同 IDX.001.{DATA_STATE}。</li>
 * </ul>
 * 字段经 TargetSupport.getTableColumnName 得到列；系统列(VALIDATE_STATE 等)没有映射时跳过并记日志，其它字段没有映射时报错。
 * 数据规则不作用于写入。
 */
final class ReportSaver {

	private static final Logger logger = LoggerFactory.getLogger(ReportSaver.class);

	/** 系统列：没有映射时跳过，也不作为明细行的定位主键 */
	static final Set<String> SYSTEM_FIELDS = new HashSet<>(Arrays.asList("VALIDATE_STATE", "DATA_STATE", "EDIT_DATE", "OPERATOR"));

	/** Oracle IN 列表的上限 */
	private static final int IN_LIMIT = 1000;

	/**
	 * Supplies the DAO factory, the recalculate hook and explainExpression.
	 */
	private final ReportDataServiceImpl engine;

	/**
	 * Null when built for sum, which receives its TargetSupport directly; dataSource checks for
	 * null before using it.
	 */
	private final Targetable targetable;

	ReportSaver(ReportDataServiceImpl engine, Targetable targetable) {
		this.engine = engine;
		this.targetable = targetable;
	}

	/**
	 * 保存 updateMap(保存公式 -> 新值，或 {原值, 新值}，原值不用：以表中的值为准)。只保存指标集为 indexSet 的公式。
	 * 值有变化(或 always)的写入，提交后对每个写入的值通知 change(公式, 原值, 新值)。
	 */
	void save(String indexSet, String organ, String reportDate, Map<String, Object> updateMap, ReportChange change,
			boolean always) {
		// Returns before any storage rule lookup, so an empty request never fails on an unknown
		// index set.
		if (updateMap == null || updateMap.isEmpty()) {
			return;
		}
		TargetSupport ts = support(indexSet, organ, reportDate);
		// Keyed by the locator map, so several formulas that hit the same row merge into one Row.
		Map<Map<String, Object>, Row> rows = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
			String formula = entry.getKey();
			// The prefix includes the dot: with index set A, A.001.{C1} is saved but AB.001.{C1}
			// is skipped.
			if (formula == null || !formula.startsWith(indexSet + ".")) {
				logger.debug("不是指标集 {} 的保存公式，跳过：{}", indexSet, formula);
				continue;
			}
			PersistFormula pf = PersistFormula.parse(formula);
			// A null column means an unmapped system field; that cell is dropped and the rest of
			// the batch still saves.
			String column = column(ts, pf.field, formula);
			if (column != null) {
				add(rows, rowKeys(ts, pf, organ, reportDate), new Cell(formula, column, newValue(entry.getValue())));
			}
		}
		// Only cells that the table writer marks as written are reported, and only after the
		// transaction has returned.
		for (Cell cell : write(ts, indexSet, reportDate, rows.values(), always)) {
			if (cell.written && change != null) {
				change.change(cell.formula, cell.old, cell.newText());
			}
		}
	}

	/**
	 * 按依赖顺序(右公式引用了另一对的左公式时在其后)计算 {左公式, 右公式}：右公式用重算抓钩求值，已生成的左值放在 props 中；
	 * 值存入左公式 IDX.条目[.币种].栏目 的固定行(有变化时写入)，提交后对每一对通知 change(左公式, 原值, 新值)。
	 * 循环依赖的按原顺序计算并记日志；右公式出错时抛出 IllegalArgumentException，这一批都不保存。
	 */
	void generate(String indexSet, String organ, String[][] itemFormulas, String reportDate, ReportChange change) {
		if (itemFormulas == null || itemFormulas.length == 0) {
			return;
		}
		// Because this map is non-null, the hook uses it directly, so each value put below is
		// visible to later right formulas.
		Map<String, Object> props = new HashMap<>();
		Hook<ReportValue, String> hook = engine.makeRecalculateHook(organ, reportDate, targetable, props);
		Map<String, TargetSupport> supports = new LinkedHashMap<>();
		// Left formulas may name different index sets, each with its own storage rule, rows and
		// transaction.
		Map<String, Map<Map<String, Object>, Row>> rowsByIndexSet = new LinkedHashMap<>();
		List<Cell> cells = new ArrayList<>();
		// ordered validates every left formula and tokenizes every right one before anything is
		// evaluated.
		for (String[] pair : ordered(itemFormulas)) {
			Reference left = leftReference(pair[0]);
			ReportValue value;
			try {
				// Writes happen only after this loop, so a failing right formula stops the batch
				// before any row is written.
				value = hook.process(pair[1]);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("生成 " + pair[0] + " 出错：" + e.getMessage(), e);
			}
			// Stored under the canonical form, which the recalculate hook checks after the raw
			// text.
			props.put(left.canonical(), value);
			TargetSupport ts = supports.get(left.indexset);
			if (ts == null) {
				ts = support(left.indexset, organ, reportDate);
				supports.put(left.indexset, ts);
				rowsByIndexSet.put(left.indexset, new LinkedHashMap<Map<String, Object>, Row>());
			}
			String column = column(ts, left.target, pair[0]);
			if (column != null) {
				Cell cell = new Cell(pair[0], column, value.toString());
				// Generated values always go to fixed rows, where organ and report date are
				// required.
				add(rowsByIndexSet.get(left.indexset), fixedKeys(ts, left.indexset, left.item, left.currency, organ, reportDate), cell);
				// Every cell is kept in generation order, so notifications follow that order
				// rather than write order.
				cells.add(cell);
			}
		}
		List<Cell> done = new ArrayList<>();
		for (Map.Entry<String, TargetSupport> entry : supports.entrySet()) {
			// Each index set is written in its own transaction, in the order it was first met.
			done.addAll(write(entry.getValue(), entry.getKey(), reportDate, rowsByIndexSet.get(entry.getKey()).values(), false));
		}
		for (Cell cell : cells) {
			// 同一左公式出现多次时只有最后一次写入
			if (done.contains(cell) && change != null) {
				change.change(cell.formula, cell.old, cell.newText());
			}
		}
	}

	/**
	 * 把下级机构 subOrganIds(逗号分隔)的值汇总到上级机构：colMap 为 条目 -> 栏目(逗号分隔)。
	 * 每个条目 SELECT SUM(列) ... WHERE 机构 IN (下级) AND 条目 = ? [AND 日期 = ?] [AND 指标集 = ?] GROUP BY 条目[, 币种]，
	 * 结果写入上级机构的行(没有时插入)。下级没有行的条目不改动上级。
	 */
	void sum(String reportId, String reportDate, String parentOrgan, String subOrganIds, TargetSupport ts,
			Map<String, String> colMap) {
		// split trims codes and drops blanks and duplicates; an empty list returns before any
		// argument checks.
		List<String> subOrgans = split(subOrganIds);
		if (colMap == null || colMap.isEmpty() || subOrgans.isEmpty()) {
			return;
		}
		// This check runs after the early return, so an empty request with a null rule is accepted
		// silently.
		if (ts == null) {
			throw new IllegalArgumentException("指标集 " + reportId + " 没有存储规则，不能汇总");
		}
		if (StringUtils.isBlank(parentOrgan)) {
			throw new IllegalArgumentException("汇总的上级机构为空");
		}
		checkTable(ts);
		// Organ and item columns must be mapped; date, index set and currency columns only add
		// conditions or grouping when mapped.
		String organCol = requiredColumn(ts, TargetSupport.ORGAN_ID);
		String itemCol = requiredColumn(ts, TargetSupport.ITEM_ID);
		String dateCol = mappedColumn(ts, TargetSupport.REPORT_DATE);
		String reportCol = mappedColumn(ts, TargetSupport.REPORT_ID);
		String currencyCol = mappedColumn(ts, TargetSupport.CURRENCY);
		// 先取各条目的列，映射有误时不开始事务
		Map<String, Map<String, String>> itemColumns = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : colMap.entrySet()) {
			Map<String, String> columns = new LinkedHashMap<>();
			for (String target : split(entry.getValue())) {
				String column = column(ts, target, reportId + "." + entry.getKey() + ".{" + target + "}");
				// Two targets mapped to the same column keep only the first, so each column is
				// summed once.
				if (column != null && !columns.containsValue(column)) {
					columns.put(target, column);
				}
			}
			// Items with a blank code or no usable column are dropped; the item code is trimmed.
			if (!columns.isEmpty() && StringUtils.isNotBlank(entry.getKey())) {
				itemColumns.put(entry.getKey().trim(), columns);
			}
		}
		if (itemColumns.isEmpty()) {
			return;
		}
		// All items are queried and written in one transaction.
		engine.getReportDataDAOFactory().inTransaction(dataSource(ts, reportId, reportDate), session -> {
			Map<Map<String, Object>, Row> rows = new LinkedHashMap<>();
			for (Map.Entry<String, Map<String, String>> entry : itemColumns.entrySet()) {
				String item = entry.getKey();
				List<String> targets = new ArrayList<>(entry.getValue().keySet());
				List<String> columns = new ArrayList<>(entry.getValue().values());
				List<Object> params = new ArrayList<>();
				// Example with currency column CUR, sum columns C1 and C2, and three child organs:
				// SELECT CUR CUR_, SUM(C1) S0, SUM(C2) S1 FROM table WHERE ORG IN (?, ?, ?) AND
				// ITEM = ? … GROUP BY ITEM, CUR; params go organs, item, date, index set.
				StringBuilder sql = new StringBuilder("SELECT ");
				if (currencyCol != null) {
					sql.append(currencyCol).append(" CUR_, ");
				}
				for (int i = 0; i < columns.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append("SUM(").append(columns.get(i)).append(") S").append(i);
				}
				sql.append(" FROM ").append(ts.getStoreContent()).append(" WHERE ").append(in(organCol, subOrgans, params));
				sql.append(" AND ").append(itemCol).append(" = ?");
				params.add(item);
				if (dateCol != null) {
					sql.append(" AND ").append(dateCol).append(" = ?");
					params.add(reportDate);
				}
				if (reportCol != null) {
					sql.append(" AND ").append(reportCol).append(" = ?");
					params.add(reportId);
				}
				sql.append(" GROUP BY ").append(itemCol).append(currencyCol == null ? "" : ", " + currencyCol);
				for (Map<String, Object> found : session.query(sql.toString(), params)) {
					// Values are read by position: the currency, when selected, is removed first,
					// leaving S0, S1, … aligned with columns.
					List<Object> values = new ArrayList<>(found.values());
					// A blank currency becomes null, matching a formula written without a
					// currency.
					String currency = currencyCol == null ? null : StringUtils.trimToNull(ReportSaverTable.text(values.remove(0)));
					// The summed row is located under the parent organ, not the child organs.
					Map<String, Object> keys = fixedKeys(ts, reportId, item, currency, parentOrgan, reportDate);
					for (int i = 0; i < columns.size(); i++) {
						// Example: index set R, item 001, currency USD and target C1 give
						// R.001.USD.{C1}.
						String formula = reportId + "." + item + (currency == null ? "" : "." + currency) + ".{" + targets.get(i) + "}";
						add(rows, keys, new Cell(formula, columns.get(i), values.get(i)));
					}
				}
			}
			// Summed values are written only when they differ from the parent's stored values.
			return ReportSaverTable.write(session, ts.getStoreContent(), rows.values(), false);
		});
	}

	/** 在一个事务中写入，返回处理过的单元 */
	private List<Cell> write(TargetSupport ts, String indexSet, String reportDate, Collection<Row> rows, boolean always) {
		// Empty rows skip the table check and never open a transaction.
		if (rows.isEmpty()) {
			return Collections.emptyList();
		}
		checkTable(ts);
		return engine.getReportDataDAOFactory().inTransaction(dataSource(ts, indexSet, reportDate),
				session -> ReportSaverTable.write(session, ts.getStoreContent(), rows, always));
	}

	/** 单元按定位列归入行；同一行同一列以后来的为准 */
	private static void add(Map<Map<String, Object>, Row> rows, Map<String, Object> keys, Cell cell) {
		// Locator maps compare by content, so equal keys built separately find the same Row.
		Row row = rows.get(keys);
		if (row == null) {
			row = new Row(keys);
			rows.put(keys, row);
		}
		// A later cell for the same column replaces the earlier one.
		row.cells.put(cell.column, cell);
	}

	/** 指标集在日期有效的存储规则；日期为空时取不限日期的第一条 */
	private TargetSupport support(String indexSet, String organ, String reportDate) {
		if (StringUtils.isBlank(indexSet)) {
			throw new IllegalArgumentException("指标集为空");
		}
		TargetSupport ts;
		// With a blank date the organ is ignored and the first rule returned for the index set is
		// used.
		if (StringUtils.isBlank(reportDate)) {
			TargetSupport[] all = targetable.getTargetSupport(indexSet, null);
			ts = all == null || all.length == 0 ? null : all[0];
		} else {
			ts = targetable.getTargetSupport(indexSet, organ, reportDate);
		}
		if (ts == null) {
			throw new IllegalStateException("指标集 " + indexSet + " 在 " + reportDate + " 没有存储规则");
		}
		return ts;
	}

	private DataSourceConfig dataSource(TargetSupport ts, String indexSet, String reportDate) {
		// The rule's own data source is preferred; the Targetable's data source for the index set
		// and date is the fallback.
		DataSourceConfig ds = ts.getDataSource();
		if (ds == null && targetable != null) {
			ds = targetable.getDataSource(indexSet, reportDate);
		}
		if (ds == null) {
			throw new IllegalStateException("指标集 " + indexSet + " 的存储规则没有数据源");
		}
		return ds;
	}

	private static void checkTable(TargetSupport ts) {
		// Query storage cannot be written, and a table name is required because it goes straight
		// into SQL.
		if (StoreSource.isQuery(ts)) {
			throw new IllegalStateException("指标集 " + ts.getIndexsetCode() + " 是查询存储，不能写入");
		}
		if (StringUtils.isBlank(ts.getStoreContent())) {
			throw new IllegalStateException("指标集 " + ts.getIndexsetCode() + " 的存储规则没有表名");
		}
	}

	/** 字段的列(大写)；系统列没有映射时为 null，其它字段没有映射时报错 */
	private static String column(TargetSupport ts, String field, String formula) {
		String column = mappedColumn(ts, field);
		if (column == null) {
			// The match ignores case, so data_state also counts as a system field.
			if (SYSTEM_FIELDS.contains(field.toUpperCase(Locale.ROOT))) {
				logger.warn("指标集 {} 没有映射 {}，跳过 {}", ts.getIndexsetCode(), field, formula);
				return null;
			}
			throw new IllegalStateException("指标集 " + ts.getIndexsetCode() + " 的 " + field + " 没有映射列：" + formula);
		}
		return column;
	}

	private static String mappedColumn(TargetSupport ts, String field) {
		String column = ts.getTableColumnName(field);
		// Example: " item_id " becomes ITEM_ID; a blank mapping becomes null.
		return StringUtils.isBlank(column) ? null : column.trim().toUpperCase(Locale.ROOT);
	}

	private static String requiredColumn(TargetSupport ts, String field) {
		String column = mappedColumn(ts, field);
		if (column == null) {
			throw new IllegalStateException("指标集 " + ts.getIndexsetCode() + " 没有映射 " + field);
		}
		return column;
	}

	/** 保存公式所指行的定位列 */
	static Map<String, Object> rowKeys(TargetSupport ts, PersistFormula pf, String organ, String reportDate) {
		// The -1 limit keeps trailing empty parts, so "a^^" has three parts and locates a row with
		// two null keys.
		String[] parts = pf.middle.split("\\^", -1);
		List<RepportTarget> primaryKeys = ts.getPrimaryKeys();
		List<RepportTarget> keys = primaryKeys;
		// Example: primary keys ID and DATA_STATE with middle 42 give one part against two keys,
		// so the key list is retried without DATA_STATE.
		if (parts.length != primaryKeys.size()) {
			keys = new ArrayList<>();
			for (RepportTarget key : primaryKeys) {
				if (key.getTargetField() == null || !SYSTEM_FIELDS.contains(key.getTargetField().toUpperCase(Locale.ROOT))) {
					keys.add(key);
				}
			}
		}
		// With several ^ parts a count mismatch is an error; a single part is read as a fixed row
		// instead.
		if (keys.isEmpty() || parts.length != keys.size()) {
			if (parts.length > 1) {
				throw new IllegalArgumentException("保存公式的主键值有 " + parts.length + " 个，指标集 " + ts.getIndexsetCode() + " 的主键有 "
						+ primaryKeys.size() + " 个：" + pf.formula);
			}
			String[] itemCurrency = pf.middle.split("\\.", -1);
			// Example: 001.USD is item 001 with currency USD; 001.USD.X is rejected.
			if (itemCurrency.length > 2) {
				throw new IllegalArgumentException("保存公式应为 指标集.条目[.币种].{字段}：" + pf.formula);
			}
			return fixedKeys(ts, pf.indexset, itemCurrency[0], itemCurrency.length > 1 ? itemCurrency[1] : null, organ, reportDate);
		}
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keys.size(); i++) {
			// The key's source column is the table column; a blank part becomes a null value.
			String column = StringUtils.trimToNull(keys.get(i).getSrcCol());
			if (column == null) {
				throw new IllegalStateException("指标集 " + ts.getIndexsetCode() + " 的主键 " + keys.get(i).getTargetField() + " 没有列");
			}
			row.put(column.toUpperCase(Locale.ROOT), StringUtils.isBlank(parts[i]) ? null : parts[i]);
		}
		// argument skips columns already set by a primary key, and organ and date are optional for
		// detail rows.
		argument(row, ts, TargetSupport.ORGAN_ID, organ, false);
		argument(row, ts, TargetSupport.REPORT_DATE, reportDate, false);
		argument(row, ts, TargetSupport.REPORT_ID, pf.indexset, false);
		return row;
	}

	/** 固定行(机构、日期、条目[、币种])的定位列 */
	static Map<String, Object> fixedKeys(TargetSupport ts, String indexSet, String item, String currency, String organ,
			String reportDate) {
		Map<String, Object> row = new LinkedHashMap<>();
		// Fixed rows need both organ and date when their columns are mapped, otherwise an
		// exception is thrown.
		argument(row, ts, TargetSupport.ORGAN_ID, organ, true);
		argument(row, ts, TargetSupport.REPORT_DATE, reportDate, true);
		row.put(requiredColumn(ts, TargetSupport.ITEM_ID), item);
		String currencyCol = mappedColumn(ts, TargetSupport.CURRENCY);
		if (currencyCol != null) {
			// When mapped, the currency column is always part of the locator, so 001 and 001.USD
			// address different rows.
			row.put(currencyCol, StringUtils.trimToNull(currency));
		} else if (currency != null) {
			throw new IllegalStateException("指标集 " + indexSet + " 没有映射 CURRENCY，不能保存币种 " + currency);
		}
		argument(row, ts, TargetSupport.REPORT_ID, indexSet, false);
		return row;
	}

	/** 已映射且不是主键的维度取参数值；required 时参数不能为空，否则为空时不作条件 */
	private static void argument(Map<String, Object> row, TargetSupport ts, String field, String value, boolean required) {
		String column = mappedColumn(ts, field);
		// An existing entry, such as a primary key value, is never overwritten by a parameter.
		if (column == null || row.containsKey(column)) {
			return;
		}
		if (StringUtils.isBlank(value)) {
			if (required) {
				throw new IllegalArgumentException("保存指标集 " + ts.getIndexsetCode() + " 的固定行时 " + field + " 为空");
			}
			return;
		}
		row.put(column, value);
	}

	/** updateMap 的值：字符串为新值，数组或列表取最后一个(即 {原值, 新值} 的新值) */
	private static Object newValue(Object value) {
		// Example: {old, new} yields new; an empty array or list yields null.
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			return values.length == 0 ? null : values[values.length - 1];
		}
		if (value instanceof List) {
			List<?> values = (List<?>) value;
			return values.isEmpty() ? null : values.get(values.size() - 1);
		}
		return value;
	}

	/** 左公式的指标引用 */
	private static Reference leftReference(String left) {
		// Spaces are ignored; exactly one other token is allowed and it must be a reference, so
		// A.001.C1 + 1 is rejected.
		FormulaLexer lexer = FormulaLexer.tokenize(left);
		Reference ref = null;
		int count = 0;
		for (int i = 0; i < lexer.tokens().size(); i++) {
			if (lexer.tokens().get(i).getType() != Formula.SPACE) {
				count++;
				ref = lexer.reference(i);
			}
		}
		if (count != 1 || ref == null) {
			throw new IllegalArgumentException("左公式应为 指标集.条目[.币种].栏目：" + left);
		}
		return ref;
	}

	/** 按依赖排序：每次取最靠前的、所依赖的左公式都已排好的一对；有循环时取最靠前的一对 */
	private List<String[]> ordered(String[][] itemFormulas) {
		// Null pairs, pairs shorter than two, and pairs with a blank left formula are logged and
		// dropped.
		List<String[]> pairs = new ArrayList<>();
		for (String[] pair : itemFormulas) {
			if (pair == null || pair.length < 2 || StringUtils.isBlank(pair[0])) {
				logger.warn("跳过不完整的生成公式：{}", pair == null ? null : Arrays.toString(pair));
			} else {
				pairs.add(pair);
			}
		}
		int n = pairs.size();
		List<String> lefts = new ArrayList<>();
		for (String[] pair : pairs) {
			// A malformed left formula throws here, before any right formula is evaluated.
			lefts.add(leftReference(pair[0]).canonical());
		}
		List<Set<Integer>> dependsOn = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Set<String> refs;
			try {
				// explainExpression returns canonical references, which compare directly with the
				// canonical left formulas.
				refs = engine.explainExpression(pairs.get(i)[1]);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("生成 " + pairs.get(i)[0] + " 出错：" + e.getMessage(), e);
			}
			Set<Integer> deps = new LinkedHashSet<>();
			for (int k = 0; k < n; k++) {
				// 引用自己取的是表中的原值，不算依赖
				if (k != i && refs.contains(lefts.get(k)) && !lefts.get(k).equals(lefts.get(i))) {
					// Another pair with the same left formula is not a dependency either, so
					// repeated left formulas do not form a cycle.
					deps.add(k);
				}
			}
			dependsOn.add(deps);
		}
		List<String[]> ordered = new ArrayList<>();
		Set<Integer> done = new HashSet<>();
		// Example: if P0 references P1's left formula, the order is P1 then P0; with P0 and P1
		// referencing each other, neither is ready, so P0 is taken and logged, and then P1 becomes
		// ready.
		while (done.size() < n) {
			int next = -1;
			for (int i = 0; i < n && next < 0; i++) {
				if (!done.contains(i) && done.containsAll(dependsOn.get(i))) {
					next = i;
				}
			}
			if (next < 0) {
				for (int i = 0; i < n && next < 0; i++) {
					if (!done.contains(i)) {
						next = i;
					}
				}
				logger.warn("生成公式循环依赖，按原顺序计算：{}", pairs.get(next)[0]);
			}
			done.add(next);
			ordered.add(pairs.get(next));
		}
		return ordered;
	}

	/** column IN (?, ...)，超过上限时分成几组以 OR 连接 */
	private static String in(String column, List<String> values, List<Object> params) {
		List<String> groups = new ArrayList<>();
		// Example: 2500 values give groups of 1000, 1000 and 500; their params are added in the
		// same order as the placeholders.
		for (int from = 0; from < values.size(); from += IN_LIMIT) {
			List<String> group = values.subList(from, Math.min(values.size(), from + IN_LIMIT));
			groups.add(column + " IN (" + StringUtils.repeat("?", ", ", group.size()) + ")");
			params.addAll(group);
		}
		// Several groups are joined with OR and wrapped in parentheses so the following AND
		// applies to the whole group.
		return groups.size() == 1 ? groups.get(0) : "(" + String.join(" OR ", groups) + ")";
	}

	/** 逗号分隔的编码，去掉空白、空项与重复 */
	private static List<String> split(String text) {
		Set<String> values = new LinkedHashSet<>();
		if (text != null) {
			// Example: " a, ,b,a" gives [a, b].
			for (String value : text.split(",")) {
				if (StringUtils.isNotBlank(value)) {
					values.add(value.trim());
				}
			}
		}
		return new ArrayList<>(values);
	}

	/** 保存公式 IDX.中段.{字段} */
	static final class PersistFormula {

		final String formula;

		final String indexset;

		/** 主键值以 ^ 连接，或 条目[.币种] */
		final String middle;

		/** 字段(不含花括号) */
		final String field;

		private PersistFormula(String formula, String indexset, String middle, String field) {
			this.formula = formula;
			this.indexset = indexset;
			this.middle = middle;
			this.field = field;
		}

		static PersistFormula parse(String formula) {
			// The trimmed text is parsed, while the formula field keeps the text exactly as given.
			String text = formula.trim();
			int first = text.indexOf('.');
			int last = text.lastIndexOf('.');
			// The index set, middle and field must all be non-empty, so A.{C1} (one dot) and
			// A.001. are rejected.
			if (first <= 0 || last <= first + 1 || last == text.length() - 1) {
				throw new IllegalArgumentException("保存公式应为 指标集.主键值或条目.{字段}：" + formula);
			}
			String middle = text.substring(first + 1, last);
			// IDX.条目.{栏目}.{系统列}：去掉中间的栏目
			int dot = middle.lastIndexOf('.');
			// Example: middle 001.{6} becomes 001.
			if (dot > 0 && middle.startsWith("{", dot + 1) && middle.endsWith("}")) {
				middle = middle.substring(0, dot);
			}
			String field = unbrace(text.substring(last + 1));
			// A field that is empty after removing braces, or a middle starting with a brace, is
			// rejected.
			if (field.isEmpty() || middle.startsWith("{")) {
				throw new IllegalArgumentException("保存公式应为 指标集.主键值或条目.{字段}：" + formula);
			}
			return new PersistFormula(formula, text.substring(0, first), middle, field);
		}

		private static String unbrace(String segment) {
			String s = segment.trim();
			// Braces are removed only when both are present; otherwise the trimmed text is
			// returned as is.
			return s.startsWith("{") && s.endsWith("}") ? s.substring(1, s.length() - 1).trim() : s;
		}
	}
}
