package com.ec.report.core.engine.jsonreport;

/**
 * 一个查询条件：字段、运算符(= != in "not in" < <= > >= like "not like" between 及区间)与值
 */
public interface QueryConditionable {

	String getFiledname();

	String getOperator();

	String getFiledValue();

	/** 区间与 between 的第二个值 */
	String getFiledValue1();
}
