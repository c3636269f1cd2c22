package com.ec.report.core.engine;

/**
 * 一个映射列：映射字段(栏目编码或维度)与其物理列
 */
public class RepportTarget {

	private final String targetField;

	private final String srcCol;

	private final boolean primaryKey;

	private final Integer primaryKeyNum;

	public RepportTarget(String targetField, String srcCol, boolean primaryKey, Integer primaryKeyNum) {
		this.targetField = targetField;
		this.srcCol = srcCol;
		this.primaryKey = primaryKey;
		this.primaryKeyNum = primaryKeyNum;
	}

	public String getTargetField() {
		return targetField;
	}

	public String getSrcCol() {
		return srcCol;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public Integer getPrimaryKeyNum() {
		return primaryKeyNum;
	}
}
