/*
 * Holds a report's cell grid as a list of rows, each a list of CellDataMetaable, that grows on
 * demand: reading or writing a position pads missing rows with empty lists and missing columns
 * with new Cells. Because reads grow the grid, getMaxRange can report a larger size after a lookup
 * past the current edge. Row and column edits move the existing cell objects instead of copying
 * them.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;

import java.util.ArrayList;
import java.util.List;

public class DataMeta implements DataMetaable {
	
	private ReportEntry reportEntry = null; 

	public DataMeta(ReportEntry reportEntry){
		if(reportEntry == null){
			throw new RuntimeException("DataMeta.init() ReportEntry is null");
		}
		this.reportEntry = reportEntry;
	}
	
	public List<List<CellDataMetaable>> getCellDataMetas(){
		return this.cellDataMetas;
	};
	private List<List<CellDataMetaable>> cellDataMetas = new ArrayList<>();
	
	public ReportEntry getReportEntry() {
		return reportEntry;
	}

	public void setReportEntry(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}

	public int size(){
		return cellDataMetas.size();
	}
	public void removeOtherColumn(int r,int c){
		this.set(r, c, new Cell());
	}
	/**
	 * 选择一个区域的Cell 作为新的DataMeta输出
	 * @param rowFrom
	 * @param colFrom
	 * @param rowTo
	 * @param colTo
	 * @return 返回DataMeta数组
	 */
	public List<List<CellDataMetaable>> cloneCells(int rowFrom, int colFrom, int rowTo, int colTo){
		// Bounds are inclusive and the copy is rebased to 0,0: rows 2..3 and columns 1..2 give a
		// 2x2 grid of cloneCell copies.
		DataMeta dm = new DataMeta(this.reportEntry);
		for(int r=rowFrom;r<=rowTo;r++){
			for(int c=colFrom;c<=colTo;c++){
				CellDataMetaable cell = getRowColumn(r, c).cloneCell();
				dm.set(r-rowFrom, c-colFrom, cell);
			}
		}
		dm.setReportEntry(this.getReportEntry());
		return dm.getCellDataMetas();	
	}
	
	public List<CellDataMetaable> getRow(int i){
		while(cellDataMetas.size()-1 < i){
			cellDataMetas.add(new ArrayList<>());
		}
		return cellDataMetas.get(i);
	}
	
	 public CellDataMetaable getRowColumn(int r,int c){
		 List<CellDataMetaable> columns = getRow(r);
		 for(int i=columns.size();i<=c;i++){
			 Cell cell = new Cell();
			 cell.setDataMeta(this);
			 columns.add(cell);
		 }
		 return columns.get(c);
	 }
	 /**
	  * cm must be a Cell, since it is cast to rebind its DataMeta; the previous occupant is
	  * replaced, not shifted.
	  */
	 public void set(int r,int c,CellDataMetaable cm){
		 List<CellDataMetaable> columns = getRow(r);
		 for(int i=columns.size();i<=c;i++){
			 Cell cell = new Cell();
			 cell.setDataMeta(this);
			 columns.add(cell);
		 }
		 //将数据的dm传入到data中，保证data的dm不能为空
		 ((Cell)cm).setDataMeta(this);
		 columns.set(c, cm);
	 }
	 
	 /**
	  * Moves rows br..er down one, only in columns bc up to ec exclusive, bottom-up so each row is
	  * copied before being overwritten; with br=1, er=2, bc=0, ec=2, row 2 goes to 3, row 1 to 2,
	  * and row 1 columns 0-1 get fresh Cells.
	  */
	 public void insertRow(int br,int bc,int er,int ec){
		 for(int r=er;r>=br;r--){
			for(int c=bc;c<ec;c++){
				this.set(r+1, c, this.getRowColumn(r, c));
			}
		}
		for(int c=bc;c<ec;c++){
			this.set(br, c, new Cell());
		}
	}
	 
	/**
	 * Inserts one new Cell at index bc in each row br..er, shifting that row's later cells right.
	 */
	public void insertCol(int br, int bc, int er, int ec){
		 for(int r=br;r<=er;r++){
			 Cell cell = new Cell();
			 cell.setDataMeta(this);
			 this.add(r, bc, cell);
		}
	} 
	
	/**
	 * Pads before inserting: a 2-cell row with bc=3 grows to 4, then the insert puts the cell at 3
	 * and ends at 5 cells.
	 */
	private void add(int br, int bc, CellDataMetaable cell){
		List<CellDataMetaable> columns = this.getRow(br);
		for(int i=columns.size();i<=bc;i++){
			Cell c = new Cell();
			columns.add(c);
		}
		columns.add(bc, cell);
	}
	
	/**
	 * Returns [row count, widest row]; rows of widths 2, 5 and 4 give [3,5], an empty grid [0,0].
	 */
	public int[] getMaxRange(){
		int[] result = new int[]{0,0};
		result[0]= cellDataMetas.size();
		for(List<CellDataMetaable> columns:cellDataMetas){
			result[1]=(result[1]>=columns.size()?result[1]:columns.size());
		}
		return result;
	}


}
