/*
 * Holds one storage rule of an indexset together with its mapped columns, which Targetbase adds
 * through addTarget after construction. Every lookup scans the target list in the order the
 * columns were added. getFiledMap keys the list by target field, getPrimaryKeys keeps key columns
 * sorted by key number, and getTableColumnName resolves a field to its physical column. The target
 * list is the only state that changes after construction.
 */
package com.ec.report.core.engine;

import com.ec.report.core.service.DataSourceConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 一条存储规则的映射：指标集的值存放在哪个数据源的哪张表(或哪条查询)的哪些列
 */
public class TargetSupport {

	public static final String ORGAN_ID = "ORGAN_ID";
	public static final String REPORT_DATE = "REPORT_DATE";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String REPORT_ID = "REPORT_ID";
	public static final String CURRENCY = "CURRENCY";

	/** 存储类型：1 查询SQL，2 表 */
	public static final String STORE_QUERY = "1";

	private final String indexsetCode;

	private final String ruleId;

	private final String storeType;

	private final String storeContent;

	private final String dataRule;

	private final transient DataSourceConfig dataSource;

	private final List<RepportTarget> targets = new ArrayList<>();

	public TargetSupport(String indexsetCode, String ruleId, String storeType, String storeContent, String dataRule,
			DataSourceConfig dataSource) {
		this.indexsetCode = indexsetCode;
		this.ruleId = ruleId;
		this.storeType = storeType;
		this.storeContent = storeContent;
		this.dataRule = dataRule;
		this.dataSource = dataSource;
	}

	public void addTarget(RepportTarget target) {
		targets.add(target);
	}

	public String getIndexsetCode() {
		return indexsetCode;
	}

	public String getRuleId() {
		return ruleId;
	}

	public String getStoreType() {
		return storeType;
	}

	/** 表名(模式.表)或查询SQL */
	public String getStoreContent() {
		return storeContent;
	}

	/** 数据规则：表存储为 #{列,规则bean} and ...，查询存储为按规则改写的SQL */
	public String getDataRule() {
		return dataRule;
	}

	public DataSourceConfig getDataSource() {
		return dataSource;
	}

	/** 映射字段 -> 映射列 */
	public Map<String, RepportTarget> getFiledMap() {
		// LinkedHashMap keeps the addTarget order. If two targets share a field, the later one
		// replaces the value but the key keeps its first position.
		Map<String, RepportTarget> map = new LinkedHashMap<>();
		for (RepportTarget target : targets) {
			map.put(target.getTargetField(), target);
		}
		return map;
	}

	/** 主键列，按主键顺序 */
	public List<RepportTarget> getPrimaryKeys() {
		// The sort is stable, so keys with equal or null numbers keep their added order, and null
		// numbers go after all numbered keys.
		return targets.stream().filter(RepportTarget::isPrimaryKey)
				.sorted(Comparator.comparing(RepportTarget::getPrimaryKeyNum, Comparator.nullsLast(Comparator.naturalOrder())))
				.collect(Collectors.toList());
	}

	/** 映射字段(公共维度或栏目编码)的物理列，没有映射时为null */
	public String getTableColumnName(String field) {
		// The first pass matches target fields ignoring case, so "organ_id" finds ORGAN_ID. Only
		// when nothing matches does the second pass compare mappingColNum exactly. A null field
		// throws NullPointerException.
		for (RepportTarget target : targets) {
			if (field.equalsIgnoreCase(target.getTargetField())) {
				return target.getSrcCol();
			}
		}
		for (RepportTarget target : targets) {
			if (field.equals(target.getMappingColNum())) {
				return target.getSrcCol();
			}
		}
		return null;
	}
}
