package com.ec.report.core.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 一条存储规则的映射：栏目/维度与物理列
 */
public class TargetSupport {

	private final List<RepportTarget> targets = new ArrayList<>();

	public void addTarget(RepportTarget target) {
		targets.add(target);
	}

	/** 主键列，按主键顺序 */
	public List<RepportTarget> getPrimaryKeys() {
		return targets.stream().filter(RepportTarget::isPrimaryKey)
				.sorted(Comparator.comparing(RepportTarget::getPrimaryKeyNum, Comparator.nullsLast(Comparator.naturalOrder())))
				.collect(Collectors.toList());
	}
}
