package com.ec.report.core.engine.jsonreport;

/**
 * 报表单元格：数据类型、单位、数据、样式、取数公式与保存公式
 */
public interface CellDataMetaable {

	/** 1 文本，2 数值，3 html，4 百分比，5 日期，6 日期时间，7 科学计数，8 下拉，9 树 */
	Integer getDataType();

	void setDataType(Integer dataType);

	/** 单位(倍数)，如 "1"、"10000" */
	String getUnit();

	Object getData();

	void setData(Object data);

	String getCssClasses();

	void setCssClasses(String cssClasses);

	/** 取数公式 */
	String getGenerateFormat();

	/** 保存公式 */
	String getPersistFormat();

	void setPersistFormat(String persistFormat);

	String getMutiOptionItemKey();

	void setMutiOptionItemKey(String mutiOptionItemKey);

	/** 所在行，不在表格中时为 -1 */
	int getRow();

	/** 所在列，不在表格中时为 -1 */
	int getCol();

	CellDataMetaable cloneCell();
}
