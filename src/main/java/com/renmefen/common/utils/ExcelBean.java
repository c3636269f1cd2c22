package com.renmefen.common.utils;

/**
 * 导出Excel的表头列：标题、取值属性、所占列数
 */
public class ExcelBean {

	/** 表头标题 */
	private String headTextName;

	/** 取值的属性名(读取其getter) */
	private String propertyName;

	/** 合并的列数，0 或 1 为一列 */
	private int cols;

	/**
	 * cols of 0 or 1 take one column. propertyName must match a readable bean property of the row
	 * class.
	 */
	public ExcelBean(String headTextName, String propertyName, int cols) {
		this.headTextName = headTextName;
		this.propertyName = propertyName;
		this.cols = cols;
	}

	public String getHeadTextName() {
		return headTextName;
	}

	public void setHeadTextName(String headTextName) {
		this.headTextName = headTextName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}
}
