/*
 * Carries one cell-comment entry: row, column, description text and diameter text, as read from or
 * written to JSON. The FIELD_INDEX constants give the slot of each value in the positional array.
 * CellCommentSerializer writes the values in that same order.
 */
package com.renmefen.report.web.report.model.json;

/**
 * <h1>报表批注信息单元格类.</h1>
 * <p>
 * 一个报表对象中包含的单元格批注信息集合对象
 */
public class CellComment {
	/**
	 * CellCommentDeserializer reads slots by these indexes. Changing one without matching the
	 * serializer's array order breaks reading saved data back.
	 */
	public static final int FIELD_INDEX_ROW = 0;
	public static final int FIELD_INDEX_COLUMN = 1;
	public static final int FIELD_INDEX_CELLDESCRIPTION = 2;
	public static final int FIELD_INDEX_CELLDIAMETER = 3;

	
	private int row;// 行号
	private int col;// 列号
	private String cellDescription;// 条件=[]，如：＝=[@(search:USER!A2=#{%%A2})]当数据权限频繁查询时，
	//可保存参数为变量而非实际值，在批量计算时在client端回填值即可，无需每次都执行查询
	private String cellDiameter;// 备注=[]
	
	/**
	 * 获取行
	 * 
	 * @return
	 */
	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getCellDescription() {
		return cellDescription;
	}

	public String getCellDiameter() {
		return cellDiameter;
	}

	public void setCellDescription(String cellDescription) {
		this.cellDescription = cellDescription;
	}

	public void setCellDiameter(String cellDiameter) {
		this.cellDiameter = cellDiameter;
	}

}
