/*
 * Fills a report layout's cells in place with data from indicator sets. build first records the
 * formula cells that lie outside detail rows and crosstabs, then expands each group area from the
 * top down. Expanding an area maps its detail cells to Slots, runs one ReportBodyQuery, inserts
 * copies of the detail rows for the extra result rows, and writes data and save formulas. Each
 * area is offset by the rows inserted above it. Last, the recorded fixed cells are filled:
 * aggregates through one query per indexset, and other formulas through a value hook cached per
 * organ and date. The per-indexset scopes and the executed SQL list are shared by all these steps.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.ReportQuery;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.DataGroupAreaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.ec.report.core.service.Targetable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 填充报表格式(原样修改 rfe 的表格)：
 * <ul>
 * <li>分组区域(areaType 1/2/3)：明细行中 IDX.{F}、IDX.${F} 或 sum(IDX.{F}) 等单元格按查询条件取数，每个结果行复制一组明细行
 * (整行插入，下方表格下移；区域左侧列为空白单元格)，写入数据与保存公式 IDX.KEYS.{F}(KEYS 为主键值以 ^ 连接)。
 * 分页时先取行数，页码超出时取最后一页。没有结果时保留一组明细行，数据为空。</li>
 * <li>明细行以外的单元格：sum(IDX.{F}) 等按该指标集的全部查询范围聚合；其它非空取数公式用取值抓钩计算，
 * 机构或报表日期未知时不计算；无法分析的公式保留原数据。单独的 IDX.{F} 不取数。</li>
 * <li>机构、报表日期取自指标集的查询条件(Queryable)；没有转换查询条件时(getQueryables() 为 null)
 * 取自查询项中字段 ORGAN_ID、REPORT_DATE 的值，再取 props 的 ORGAN_ID、REPORT_DATE，其它查询条件不用。</li>
 * <li>交叉表区域跳过；分组页眉页脚(headergroup/trailergroup)按原样保留；并排(行重叠)的分组区域不支持。</li>
 * </ul>
 * 执行的取数 SQL 列表写入 props 的 "_query_sql"。
 */
final class ReportBodyBuilder {

	private static final Logger logger = LoggerFactory.getLogger(ReportBodyBuilder.class);

	private final ReportDataServiceImpl engine;

	private final Targetable targetable;

	private final Map<String, Object> props;

	private final ReportDataDAOFactory dao;

	/**
	 * One scope per indexset, created on first use from that set's Queryable or from the
	 * report-level organ and date.
	 */
	private final Map<String, ReportBodyScope> scopes = new HashMap<>();

	/**
	 * Value hooks keyed by organ and date joined with a newline, reused across fixed cells.
	 */
	private final Map<String, Hook<ReportValue, String>> hooks = new HashMap<>();

	/**
	 * SQL text of every query that is run, in order; published in props at the end of build.
	 */
	private final List<String> sqls = new ArrayList<>();

	private Map<String, Queryable> queryables;

	/** 报表的机构、报表日期，没有指标集的查询条件时使用 */
	private String reportOrgan;

	private String reportDate;

	ReportBodyBuilder(ReportDataServiceImpl engine, Targetable targetable, Map<String, Object> props) {
		this.engine = engine;
		this.targetable = targetable;
		this.props = props;
		this.dao = engine.getReportDataDAOFactory();
	}

	Object build(ReportFormateEntityable rfe) {
		DataMetaable dm = rfe.getDataMeta();
		// Without data meta there is nothing to fill, and the entity is returned unchanged.
		if (dm == null) {
			return rfe;
		}
		queryables = rfe.getQueryables();
		reportOrgan = reportValue(rfe, TargetSupport.ORGAN_ID);
		reportDate = reportValue(rfe, TargetSupport.REPORT_DATE);
		List<DataGroupAreaable> areas = groupAreas(rfe.getDataArea());
		// 先记下明细行以外的单元格，展开后它们随行移动
		List<CellDataMetaable> fixed = fixedCells(dm, rfe.getDataArea(), areas);
		// Each entry holds {last detail row, rows inserted} for an expanded area, in original row
		// numbers.
		List<int[]> done = new ArrayList<>();
		for (DataGroupAreaable area : areas) {
			int[] detail = detailRows(area);
			int shift = 0;
			// Only areas whose detail ended above this area's first detail row push it down; an
			// area with detail rows 3-4 that inserted 6 rows moves a later detail at row 10 to row
			// 16.
			for (int[] d : done) {
				shift += d[0] < detail[0] ? d[1] : 0;
			}
			done.add(new int[] { detail[1], expand(dm, area, detail, shift) });
		}
		fillFixed(fixed);
		// With null props the SQL list is not published.
		if (props != null) {
			props.put("_query_sql", sqls);
		}
		return rfe;
	}

	/** 查询项中字段 field 的值(后者优先)，没有时取 props */
	private String reportValue(ReportFormateEntityable rfe, String field) {
		String value = null;
		// The loop keeps overwriting, so the last matching non-blank query value wins.
		for (ReportQuery q : rfe.getQuery() == null ? new ArrayList<ReportQuery>() : rfe.getQuery()) {
			if (field.equals(q.getField()) && StringUtils.isNotBlank(q.getValue())) {
				value = q.getValue();
			}
		}
		if (value == null && props != null && props.get(field) != null) {
			// The fallback from props goes through Values.of and is trimmed; a blank result
			// becomes null.
			value = StringUtils.trimToNull(Values.of(props.get(field)).toString());
		}
		return value;
	}

	private ReportBodyScope scope(String idx) {
		ReportBodyScope scope = scopes.get(idx);
		if (scope == null) {
			Queryable q = queryables == null ? null : queryables.get(idx);
			// Non-blank organ and date from the indexset's own Queryable win over the report-level
			// values.
			String organ = q != null && StringUtils.isNotBlank(q.getOrganid()) ? q.getOrganid() : reportOrgan;
			String date = q != null && StringUtils.isNotBlank(q.getReportDate()) ? q.getReportDate() : reportDate;
			scope = new ReportBodyScope(idx, organ, date, q == null ? null : q.getConditionMap(), targetable);
			scopes.put(idx, scope);
		}
		return scope;
	}

	/** 分组区域，自上而下 */
	private static List<DataGroupAreaable> groupAreas(List<DataAreaable> all) {
		List<DataGroupAreaable> areas = new ArrayList<>();
		for (DataAreaable a : all == null ? new ArrayList<DataAreaable>() : all) {
			int type = a.getAreaType();
			// Only group types 1 to 3 with at least four area coordinates are expanded.
			if (a instanceof DataGroupAreaable && type >= 1 && type <= 3 && a.getArea() != null && a.getArea().length >= 4) {
				areas.add((DataGroupAreaable) a);
			}
		}
		// Sorted by first row so that the shifts from earlier areas accumulate from the top down.
		areas.sort(Comparator.comparingInt(a -> a.getArea()[0]));
		return areas;
	}

	/**
	 * 明细行 {起始行, 结束行}：detail 为 [行]、[起, 止] 或 [起行, 起列, 止行, 止列]；
	 * 小于区域起始行时视为相对区域的行；没有时为整个区域
	 */
	private static int[] detailRows(DataGroupAreaable area) {
		int[] a = area.getArea();
		int[] d = area.getDetail();
		if (d == null || d.length == 0) {
			// The area is [first row, first col, last row, last col]; with no detail, the whole
			// row range a[0] to a[2] is used.
			return new int[] { a[0], a[2] };
		}
		int from = d[0];
		// With an area starting at row 5, detail [2] is relative and becomes rows 7 to 7, while
		// [6, 8] is absolute and stays rows 6 to 8.
		int to = d.length >= 4 ? d[2] : d.length >= 2 ? d[1] : d[0];
		if (from < a[0]) {
			from += a[0];
			to += a[0];
		}
		// A reversed range falls back to the whole area.
		return to < from ? new int[] { a[0], a[2] } : new int[] { from, to };
	}

	/** 明细行与交叉表以外、有取数公式的单元格 */
	private static List<CellDataMetaable> fixedCells(DataMetaable dm, List<DataAreaable> all, List<DataGroupAreaable> areas) {
		List<CellDataMetaable> cells = new ArrayList<>();
		List<List<CellDataMetaable>> grid = dm.getCellDataMetas();
		for (int r = 0; r < grid.size(); r++) {
			for (int c = 0; c < grid.get(r).size(); c++) {
				CellDataMetaable cell = grid.get(r).get(c);
				// The cell objects themselves are kept, so the row inserts done later only move
				// them down and they can still be filled afterwards.
				if (cell != null && StringUtils.isNotBlank(cell.getGenerateFormat()) && !inDetail(r, c, areas)
						&& !inCrosstab(r, c, all)) {
					cells.add(cell);
				}
			}
		}
		return cells;
	}

	private static boolean inDetail(int r, int c, List<DataGroupAreaable> areas) {
		for (DataGroupAreaable area : areas) {
			int[] d = detailRows(area);
			// The column bounds come from the area and the row bounds from the detail range.
			if (r >= d[0] && r <= d[1] && c >= area.getArea()[1] && c <= area.getArea()[3]) {
				return true;
			}
		}
		return false;
	}

	private static boolean inCrosstab(int r, int c, List<DataAreaable> all) {
		for (DataAreaable a : all == null ? new ArrayList<DataAreaable>() : all) {
			int[] x = a.getArea();
			// Areas of type 0 are the ones treated as crosstabs here.
			if (a.getAreaType() == 0 && x != null && x.length >= 4 && r >= x[0] && r <= x[2] && c >= x[1] && c <= x[3]) {
				return true;
			}
		}
		return false;
	}

	/** 展开一个分组区域，返回插入的行数；shift 为上方区域已插入的行数 */
	private int expand(DataMetaable dm, DataGroupAreaable area, int[] detail, int shift) {
		int[] a = area.getArea();
		// detail holds original row numbers; adding shift gives the current grid row.
		int top = detail[0] + shift;
		int height = detail[1] - detail[0] + 1;
		String idx = StringUtils.trimToNull(area.getReportid());
		List<Slot> slots = new ArrayList<>();
		for (int t = 0; t < height; t++) {
			for (int c = a[1]; c <= a[3]; c++) {
				Slot slot = Slot.of(dm.getRowColumn(top + t, c), t, c, true);
				if (slot != null) {
					// The area's reportid, or else the first field cell's indexset, decides the
					// set; cells of any other set are logged and left unqueried.
					idx = idx == null ? slot.indexset : idx;
					if (slot.indexset.equals(idx)) {
						slots.add(slot);
					} else {
						logger.warn("区域 {} 的单元格 {} 不属于指标集 {}，不取数", a, slot.cell.getGenerateFormat(), idx);
					}
				}
			}
		}
		// With no field cells, or no storage rule, the detail data is cleared and the paging
		// outputs show one empty page.
		if (slots.isEmpty() || scope(idx).support() == null) {
			if (!slots.isEmpty()) {
				logger.warn("指标集 {} 没有存储规则，区域 {} 没有数据", idx, a);
			}
			fill(dm, slots, top, height, null, null, idx);
			outputs(area, 0, 1, 1, 0);
			return 0;
		}
		ReportBodyQuery query = new ReportBodyQuery(scope(idx));
		for (Slot slot : slots) {
			// Each slot gets the select alias of its column or aggregate; repeated expressions
			// share one alias.
			slot.alias = slot.function == null ? query.field(slot.field) : query.aggregate(slot.function, slot.field);
		}
		// group and sort must run before build, which derives the keys and the final ordering from
		// them.
		query.group(area.getGroupstr());
		query.sort(area.getSortstr());
		query.build(props);
		List<Map<String, Object>> rows;
		long total;
		long pages = 1;
		int page = 1;
		// Paging needs the flag, a positive page size and an ORDER BY; otherwise all rows are
		// fetched.
		if (area.ispage() == 1 && area.getPagerowsize() > 0 && query.pageable()) {
			int size = area.getPagerowsize();
			total = query.count(dao);
			// Ceiling division, with at least one page: a total of 25 with size 10 gives 3, and no
			// rows gives 1.
			pages = Math.max(1, (total + size - 1) / size);
			// A requested page below 1 becomes 1, and one past the last becomes the last; the
			// result is written back to the area.
			page = (int) Math.min(Math.max(area.getPagenumber(), 1), pages);
			area.setPagenumber(page);
			sqls.add(query.pageSql());
			// Page 3 with size 10 gives offset 20.
			rows = query.page(dao, (long) (page - 1) * size, size);
		} else {
			sqls.add(query.allSql());
			rows = query.all(dao);
			total = rows.size();
		}
		// One detail group already exists, so rows.size() - 1 copies are inserted, and none for
		// zero or one row.
		int inserted = insertRows(dm, top, height, a[1], a[3], Math.max(rows.size(), 1) - 1);
		// Filled after insertion, so result row i writes into the group at top + i * height.
		fill(dm, slots, top, height, rows, query.keys(), idx);
		outputs(area, total, page, pages, inserted);
		return inserted;
	}

	/** 分页结果：总行数、分页 {页码, 页数}、是否末页、插入的行数 */
	private static void outputs(DataGroupAreaable area, long total, int page, long pages, int inserted) {
		// Values beyond int range are clamped to Integer.MAX_VALUE.
		area.setTotalRow((int) Math.min(total, Integer.MAX_VALUE));
		area.setPagination(new int[] { page, (int) Math.min(pages, Integer.MAX_VALUE) });
		area.setIslastpage(page >= pages);
		area.setOtherRow(inserted);
	}

	/** 在明细行下插入 copies 组明细行(区域列复制明细单元格，左侧为空白)，返回插入的行数 */
	private static int insertRows(DataMetaable dm, int top, int height, int firstCol, int lastCol, int copies) {
		List<List<CellDataMetaable>> grid = dm.getCellDataMetas();
		for (int t = 0; t < height; t++) {
			dm.getRowColumn(top + t, lastCol);
		}
		List<List<CellDataMetaable>> rows = new ArrayList<>();
		for (int i = 0; i < copies; i++) {
			for (int t = 0; t < height; t++) {
				List<CellDataMetaable> template = grid.get(top + t);
				List<CellDataMetaable> row = new ArrayList<>();
				for (int c = 0; c <= lastCol; c++) {
					// Columns left of the area become null placeholders and area columns become
					// clones of the template cells; nothing right of lastCol is copied.
					row.add(c < firstCol ? null : template.get(c).cloneCell());
				}
				rows.add(row);
			}
		}
		// Inserting right under the detail rows pushes every row below downward, including the
		// cells recorded for fillFixed.
		grid.addAll(top + height, rows);
		for (int r = top + height; r < top + height + rows.size(); r++) {
			for (int c = 0; c < firstCol; c++) {
				dm.removeOtherColumn(r, c);
			}
		}
		return rows.size();
	}

	/** 写入各行的数据与保存公式；rows 为 null 或空时清空明细数据 */
	private static void fill(DataMetaable dm, List<Slot> slots, int top, int height, List<Map<String, Object>> rows,
			List<String> keyAliases, String idx) {
		// With no result, only the first group's slot cells are cleared, and no save formula is
		// written.
		if (rows == null || rows.isEmpty()) {
			for (Slot slot : slots) {
				dm.getRowColumn(top + slot.row, slot.col).setData("");
			}
			return;
		}
		for (int i = 0; i < rows.size(); i++) {
			Map<String, Object> row = rows.get(i);
			String keys = null;
			// The row's key values are joined with ^; key values A1 and 7 give A1^7.
			if (keyAliases != null) {
				List<String> values = new ArrayList<>();
				for (String alias : keyAliases) {
					values.add(text(ReportBodyQuery.value(row, alias)));
				}
				keys = StringUtils.join(values, "^");
			}
			for (Slot slot : slots) {
				CellDataMetaable cell = dm.getRowColumn(top + i * height + slot.row, slot.col);
				cell.setData(text(ReportBodyQuery.value(row, slot.alias)));
				// 聚合值与不对应存储行的值不能保存
				cell.setPersistFormat(keys == null || slot.function != null ? "" : idx + "." + keys + ".{" + slot.field + "}");
			}
		}
	}

	/** 明细行以外的单元格：聚合按指标集一次取数，其它公式用取值抓钩计算 */
	private void fillFixed(List<CellDataMetaable> cells) {
		// Insertion order keeps indexsets in first-seen order, so queries run and SQL is listed in
		// cell order.
		Map<String, List<Slot>> aggregates = new LinkedHashMap<>();
		for (CellDataMetaable cell : cells) {
			// Outside detail rows the stricter FIELD pattern applies, so IDX.ITEM.{5} is not a
			// slot and is evaluated as a reference.
			Slot slot = Slot.of(cell, 0, 0, false);
			// Formulas that are neither a field nor an aggregate are computed; a plain IDX.{F}
			// here gets no data.
			if (slot == null) {
				evaluate(cell, cell.getGenerateFormat().trim());
			} else if (slot.function != null) {
				aggregates.computeIfAbsent(slot.indexset, k -> new ArrayList<>()).add(slot);
			}
		}
		for (Map.Entry<String, List<Slot>> e : aggregates.entrySet()) {
			ReportBodyScope scope = scope(e.getKey());
			if (scope.support() == null) {
				logger.warn("指标集 {} 没有存储规则，聚合单元格没有数据", e.getKey());
				continue;
			}
			ReportBodyQuery query = new ReportBodyQuery(scope);
			for (Slot slot : e.getValue()) {
				slot.alias = query.aggregate(slot.function, slot.field);
			}
			query.build(props);
			sqls.add(query.allSql());
			List<Map<String, Object>> rows = query.all(dao);
			for (Slot slot : e.getValue()) {
				// Without GROUP BY the aggregate query returns at most one row; when it returns
				// none, the cells become empty.
				slot.cell.setData(rows.isEmpty() ? "" : text(ReportBodyQuery.value(rows.get(0), slot.alias)));
			}
		}
	}

	/** 按公式首个引用的指标集的机构、日期计算 */
	private void evaluate(CellDataMetaable cell, String formula) {
		String idx = null;
		try {
			Set<String> refs = engine.explainExpression(formula);
			// The text before the first dot of the first reference is taken as the indexset; a
			// parse error leaves idx null, and the hook reports that error later.
			idx = refs.isEmpty() ? null : StringUtils.substringBefore(refs.iterator().next(), ".");
		} catch (IllegalArgumentException e) {
			// 由抓钩报告
		}
		// Without an indexset, a scope built from the report-level organ and date is used and is
		// not cached.
		ReportBodyScope scope = idx == null ? new ReportBodyScope(null, reportOrgan, reportDate, null, targetable) : scope(idx);
		String organ = scope.organ();
		String date = scope.date;
		if (organ == null || date == null) {
			logger.debug("机构或报表日期未知，不计算 {}", formula);
			return;
		}
		// One hook per organ and date pair is created and reused for every fixed cell that shares
		// them.
		Hook<ReportValue, String> hook = hooks.computeIfAbsent(organ + "\n" + date,
				k -> engine.makeReportValueHook(organ, date, targetable, props));
		try {
			cell.setData(hook.process(formula).toString());
		} catch (IllegalArgumentException e) {
			logger.warn("单元格公式无法计算，保留原数据：{}", e.getMessage());
		}
	}

	/** 数据的文本：数值不带分组与多余的 0，null 为 "" */
	private static String text(Object value) {
		if (value == null) {
			return "";
		}
		// Numbers get their text from Values.of; any other value uses toString.
		return value instanceof Number ? Values.of(value).toString() : value.toString();
	}

	/** 取数单元格：字段或聚合，及其在明细组中的位置 */
	private static final class Slot {

		final CellDataMetaable cell;

		final String indexset;

		final String field;

		/** 聚合函数，字段时为 null */
		final String function;

		final int row;

		final int col;

		/**
		 * Select alias, set when this slot is registered with a query.
		 */
		String alias;

		private Slot(CellDataMetaable cell, String indexset, String field, String function, int row, int col) {
			this.cell = cell;
			this.indexset = indexset;
			this.field = field;
			this.function = function;
			this.row = row;
			this.col = col;
		}

		/** 单元格的取数公式是字段或聚合时的 Slot，否则为 null */
		static Slot of(CellDataMetaable cell, int row, int col, boolean detail) {
			String f = cell.getGenerateFormat();
			if (StringUtils.isBlank(f)) {
				return null;
			}
			Matcher m = ReportBodyQuery.AGGREGATE.matcher(f);
			if (m.matches()) {
				// The aggregate pattern is tried first, so sum(IDX.{F}) is not mistaken for a
				// field.
				return new Slot(cell, m.group(2), m.group(3), m.group(1), row, col);
			}
			// Detail cells use DETAIL_FIELD, which also accepts middle segments.
			m = (detail ? ReportBodyQuery.DETAIL_FIELD : ReportBodyQuery.FIELD).matcher(f);
			return m.matches() ? new Slot(cell, m.group(1), m.group(2), null, row, col) : null;
		}
	}
}
