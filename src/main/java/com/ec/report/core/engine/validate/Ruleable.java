package com.ec.report.core.engine.validate;

/**
 * 校验规则
 */
public interface Ruleable {

	/** 被校验的列，如 ${6} */
	String getFormula();

	/** 数据库类型 dbType 下的校验条件，列以 ${列} 表示；不支持时为 "" 或 null */
	String getSQL(int dbType);

	/** 规则类别 */
	int getType();
}
