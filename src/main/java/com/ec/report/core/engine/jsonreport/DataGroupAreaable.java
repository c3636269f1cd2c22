/*
 * Contract for a grouped data area. Callers read its indexset, detail rows, grouping, sorting and
 * paging settings, and pass back the page number, row counts and pagination values through its
 * setters.
 */
package com.ec.report.core.engine.jsonreport;

/**
 * 分组数据区域
 */
public interface DataGroupAreaable extends DataAreaable {

	/** 区域的指标集 */
	String getReportid();

	/** 明细行的行范围 */
	int[] getDetail();

	/** 分组字段，每项首元素为字段 */
	String[][] getGroupstr();

	/** 排序字段，每项为 {字段, 方向} */
	String[][] getSortstr();

	/** 1 分页，2 不分页 */
	byte ispage();

	int getPagenumber();

	void setPagenumber(Integer pagenumber);

	int getPagerowsize();

	void setTotalRow(int totalrow);

	void setOtherRow(int otherrow);

	void setIslastpage(boolean islastpage);

	void setPagination(int[] pagination);
}
