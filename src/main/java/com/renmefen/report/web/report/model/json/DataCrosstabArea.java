/*
 * Serializable cross-tab area whose @Expose fields (report id, area array, type, total row count
 * and nested area cells) are the ones Gson writes when it filters by that annotation.
 * getCrossNodes gives the engine one node, built through makeCrossCell and makeCellDataMetaable,
 * with one row cell, two column cells and one measure cell.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.CrossCell;
import com.ec.report.core.engine.jsonreport.CrossNode;
import com.ec.report.core.engine.jsonreport.DataCrossAreaable;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataCrosstabArea implements DataCrossAreaable,Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String reportid;
	@Expose
	private int[] area;
	@Expose
	private int areatype = 0;
	@Expose
	private Integer totalrow;
	@Expose
	private CrosstabAreaCell areas;
	
	public void setArea(int[] area) {
		this.area = area;
	}
	/**
	 * Unboxes totalrow, so calling this before setTotalRow, or after a null was deserialized into
	 * it, throws NullPointerException.
	 */
	public int getTotalRow() {
		return totalrow;
	}
	public void setTotalRow(int size) {
		this.totalrow = size;
	}
	public int[] getArea() {
		return area;
	}
	public int getAreaType() {
		return 0;
	}
	public void setAreaType(int areatype) {
		this.areatype = areatype;
	}
	public CrosstabAreaCell getAreas() {
		return areas;
	}
	public void setAreas(CrosstabAreaCell areas) {
		this.areas = areas;
	}
	public String getReportid() {
		return reportid;
	}
	public void setReportid(String reportid) {
		this.reportid = reportid;
	}
	
	
	public List<CrossNode> getCrossNodes() {
		return makeCrossNode();
	}
	/**
	 * Each call builds a new list holding one node, and each of the node's getters rebuilds its
	 * cell array on every call. Positions and formulas are fixed here rather than read from area
	 * or areas, e.g. the measure cell sits at row 3, column 3.
	 */
	private List<CrossNode> makeCrossNode(){
		List<CrossNode> list = new ArrayList<CrossNode>();
		CrossNode cn = new CrossNode(){
			public CrossCell[] getRowCells() {
				return new CrossCell[]{makeCrossCell(3,2,"a04.{ORGAN_ID}")};
			}
			public CrossCell[] getColumnCells() {
				return new CrossCell[]{
						makeCrossCell(1,3,"a04.ITEM_ID.{5}"),
						makeCrossCell(2,3,"a04.ITEM_ID.{6}")
					};
			}
			public CrossCell[] getMeasCells() {
				return new CrossCell[]{makeCrossCell(3,3,"max(a04.ITEM_ID.{1})")};
			}
		};
		list.add(cn);
		return list;
	}
	
	/**
	 * The anonymous cell captures r, c and formula, and getCell builds a fresh Cell from them on
	 * each call. compareTo returns 0, so any two such cells rank equal.
	 */
	private CrossCell makeCrossCell(final int r,final int c,final String formula){
		CrossCell cc = new CrossCell(){
			public int[] getArea() {
				return null;
			}
			public CellDataMetaable getCell() {
				return makeCellDataMetaable(r,c,formula);
			}
			public String getSort() {
				return "desc";
			}
			public ReportValue getValue(String key) {
				return null;
			}
			public void setValue(String key, ReportValue rv) { }
			
			
			@Override
			public int compareTo(CrossCell o) {
				return 0;
			}
		};
		return cc;
	}
	
	/**
	 * Returns a new Cell with only its row, column and generate format set.
	 */
	public CellDataMetaable makeCellDataMetaable(int r ,int c ,String formula){
		Cell cell = new Cell();
		cell.setRow(r);
		cell.setCol(c);
		cell.setGenerateFormat(formula);
		return cell;
	}
	
}
