/*
 * Reads reference values for one organ and caches both the values and the storage rules. read
 * looks up the value cache by canonical text and date. On a miss, load fetches the indexset's
 * storage rule (cached per indexset and date, even when the rule is null), builds a parameterized
 * SELECT with sql, and runs it through the DAO. A missing rule yields the empty value.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.ec.report.core.service.Targetable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按存储规则读取指标引用的值(一个机构)，结果按(引用, 日期)缓存：
 * SELECT 值列 FROM 表|(查询SQL) t WHERE 机构列=? AND 日期列=? AND 条目列=? [AND 指标集列=?] [AND 币种列=?] [AND (数据规则)]
 * 未映射的公共维度不加条件；没有行或值为 null 时为空值；有多行时取第一行。
 */
final class ReferenceReader {

	private static final Logger logger = LoggerFactory.getLogger(ReferenceReader.class);

	private final Targetable targetable;

	private final String organId;

	private final Map<String, Object> props;

	private final ReportDataDAOFactory dao;

	private final Map<String, ReportValue> values = new HashMap<>();

	private final Map<String, TargetSupport> supports = new HashMap<>();

	ReferenceReader(Targetable targetable, String organId, Map<String, Object> props, ReportDataDAOFactory dao) {
		this.targetable = targetable;
		this.organId = organId;
		// A null props is replaced by an empty map, so props is never null inside this class.
		this.props = props == null ? new HashMap<String, Object>() : props;
		this.dao = dao;
	}

	ReportValue read(Reference ref, String date) {
		// Keying by canonical text means that a report prefix or braces in the reference add no
		// extra cache entries.
		String key = ref.canonical() + "@" + date;
		ReportValue value = values.get(key);
		// A miss loads once and stores the result, so later reads of the same reference and date
		// run no new query.
		if (value == null) {
			value = load(ref, date);
			values.put(key, value);
		}
		return value;
	}

	private ReportValue load(Reference ref, String date) {
		String supportKey = ref.indexset + "@" + date;
		// containsKey is used instead of a null check so that a null rule is cached too, and
		// getTargetSupport is not called again for the same indexset and date.
		if (!supports.containsKey(supportKey)) {
			supports.put(supportKey, targetable.getTargetSupport(ref.indexset, organId, date));
		}
		TargetSupport ts = supports.get(supportKey);
		if (ts == null) {
			logger.debug("指标集 {} 在 {} 没有存储规则，{} 取空值", ref.indexset, date, ref);
			return Values.EMPTY;
		}
		List<Object> params = new ArrayList<>();
		String sql = sql(ts, ref, date, params);
		// The rule's own data source is used first; otherwise the one configured for the indexset
		// and date.
		DataSourceConfig ds = ts.getDataSource() != null ? ts.getDataSource() : targetable.getDataSource(ref.indexset, date);
		return Values.of(dao.queryValue(ds, sql, params));
	}

	/** 取值的 SQL，参数加入 params */
	String sql(TargetSupport ts, Reference ref, String date, List<Object> params) {
		// The referenced column must map to a table column; otherwise the value cannot be read and
		// an IllegalStateException is raised.
		String column = ts.getTableColumnName(ref.target);
		if (column == null) {
			throw new IllegalStateException("指标集 " + ref.indexset + " 的栏目 " + ref.target + " 没有映射列：" + ref);
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(column).append(" FROM ").append(StoreSource.from(ts, targetable, props));
		List<String> where = new ArrayList<>();
		// The order of these calls fixes the order of the ? parameters in params, which must match
		// the WHERE text; an unmapped dimension or a null value is skipped in both.
		condition(where, params, ts, TargetSupport.ORGAN_ID, organId);
		condition(where, params, ts, TargetSupport.REPORT_DATE, date);
		condition(where, params, ts, TargetSupport.ITEM_ID, ref.item);
		condition(where, params, ts, TargetSupport.REPORT_ID, ref.indexset);
		condition(where, params, ts, TargetSupport.CURRENCY, ref.currency);
		// The data rule is appended as plain text with no parameters.
		String dataRule = StoreSource.dataRuleCondition(ts, targetable);
		if (dataRule != null) {
			where.add(dataRule);
		}
		if (!where.isEmpty()) {
			sql.append(" WHERE ").append(StringUtils.join(where, " AND "));
		}
		return sql.toString();
	}

	/** 维度已映射且有值时加条件 */
	private static void condition(List<String> where, List<Object> params, TargetSupport ts, String field, String value) {
		String column = ts.getTableColumnName(field);
		if (column != null && value != null) {
			where.add(column + " = ?");
			params.add(value);
		}
	}
}
