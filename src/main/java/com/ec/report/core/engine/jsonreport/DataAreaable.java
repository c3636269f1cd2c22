package com.ec.report.core.engine.jsonreport;

/**
 * 报表的数据区域
 */
public interface DataAreaable {

	/** [起始行, 起始列, 结束行, 结束列] */
	int[] getArea();

	/** 0 交叉表，1/2/3 分组区域 */
	int getAreaType();
}
