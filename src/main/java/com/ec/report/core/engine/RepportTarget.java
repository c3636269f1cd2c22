/*
 * Immutable description of one mapped column. Targetbase builds it from a mapping row, and
 * TargetSupport looks it up by target field, column number and key settings.
 */
package com.ec.report.core.engine;

/**
 * 一个映射列：映射字段 targetField(公共维度如 ORGAN_ID，或栏目编码)与其物理列 srcCol
 */
public class RepportTarget {

	private final String targetField;

	private final String srcCol;

	/** 映射字段的入表或查询顺序，值列为栏目编码 */
	private final String mappingColNum;

	/** 维度类别，6 为值 */
	private final String mappingName;

	private final boolean primaryKey;

	/**
	 * May be null; TargetSupport.getPrimaryKeys orders key columns by this number and puts nulls
	 * last.
	 */
	private final Integer primaryKeyNum;

	public RepportTarget(String targetField, String srcCol, String mappingColNum, String mappingName, boolean primaryKey,
			Integer primaryKeyNum) {
		this.targetField = targetField;
		this.srcCol = srcCol;
		this.mappingColNum = mappingColNum;
		this.mappingName = mappingName;
		this.primaryKey = primaryKey;
		this.primaryKeyNum = primaryKeyNum;
	}

	public String getTargetField() {
		return targetField;
	}

	public String getSrcCol() {
		return srcCol;
	}

	public String getMappingColNum() {
		return mappingColNum;
	}

	public String getMappingName() {
		return mappingName;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public Integer getPrimaryKeyNum() {
		return primaryKeyNum;
	}
}
