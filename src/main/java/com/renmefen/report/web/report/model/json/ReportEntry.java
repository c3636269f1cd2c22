/*
 * Holds one report sheet as a Gson-serializable object: display flags, cell metadata, styles,
 * print settings, query definitions and parameters. Per-cell features in dataMeta are also kept as
 * flat lists of row and column records (cross tables, scripts, comments, validation, merges and
 * locks). `refreshProperties` rebuilds these lists from the cells and prunes styleMap.
 * `setDataMeta` links the metadata back to this entry, and the queryable map is set from
 * `QueryConverter.deserialize` through `setQueryables`.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.json.ReportQuery;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportEntry extends Entry implements ReportFormateEntityable{
	@Expose
	private boolean colHeaders = true;
	
	@Expose
	private boolean rowHeaders = true;

	@Expose
	private String sheetName = "sheet1";
	
	@Expose
	private boolean toolbars = true;
	
	@Expose
    private List<String> contextMenu;
    
    
	@Expose
    private List<MergeCell> mergeCells;
	
   	@Expose
	private DataMeta dataMeta;
   	
    @Expose
	private RowColSize rowColSize;
    
	@Expose
	private Map<String,OptionMapEntity> optionMap;
    
   	/**
   	 * Keyed by CSS class name, in insertion order; `refreshProperties` replaces it with a map
   	 * holding only the classes in use.
   	 */
   	@Expose
	private Map<String, Style> styleMap = new LinkedHashMap<String, Style>();
   	
   	@Expose
	private List<CellComment> comment ;
   	

	@Expose
	private List<CellValidate> validate = new ArrayList<CellValidate>();
    

	
	@Expose
	private ReportPrint	print;
   	
   	@Expose
	private List<DataAreaable> dataArea;
   	
   	@Expose
	private String[] lock;
   	/**
   	 * Maps a role to the row and column pairs of the cells locked for that role.
   	 */
   	@Expose
   	private Map<String,List<Integer[]>> locks;
   	@Expose
   	private List<CellInjectScript> script;
   	@Expose
   	private QueryEvent queryEvent;
   	@Expose
   	private List<CellCrossTable> crossTable;
   	@Expose
   	private  List<ReportQuery> query;
   	private Map<String,Queryable> queryable;
   	
   	@Expose
   	private Map<String,String> params=new HashMap<String,String>();


   	
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public List<ReportQuery> getQuery() {
		return query;
	}

	public void setQuery(List<ReportQuery> query) {
		this.query = query;
	}
   	
   	public String getSheetName() {
		return sheetName;
	}

	public Map<String, OptionMapEntity> getOptionMap() {
		return optionMap;
	}

	public void setOptionMap(Map<String, OptionMapEntity> optionMap) {
		this.optionMap = optionMap;
	}

	public boolean isColHeaders() {
		return colHeaders;
	}

	public boolean isRowHeaders() {
		return rowHeaders;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public void setColHeaders(boolean colHeaders) {
		this.colHeaders = colHeaders;
	}

	public void setRowHeaders(boolean rowHeaders) {
		this.rowHeaders = rowHeaders;
	}

	public DataMeta getDataMeta() {
		return dataMeta;
	}

	/**
	 * Only a DataMeta passes the cast; the back-reference lets the metadata reach this entry.
	 */
	public void setDataMeta(DataMetaable dataMetaable) {
		this.dataMeta =(DataMeta)dataMetaable;
		this.dataMeta.setReportEntry(this);
	}


	public ReportPrint getPrint() {
		return print;
	}

	public void setPrint(ReportPrint print) {
		this.print = print;
	}

	public boolean isToolbars() {
		return toolbars;
	}

	public RowColSize getRowColSize() {
		return rowColSize;
	}

	public void setRowColSize(RowColSize rowColSize) {
		this.rowColSize = rowColSize;
	}

	public void setToolbars(boolean toolbars) {
		this.toolbars = toolbars;
	}

	public List<String> getContextMenu() {
		return contextMenu;
	}

	public void setContextMenu(List<String> contextMenu) {
		this.contextMenu = contextMenu;
	}

	public List<CellComment> getComment() {
		return comment;
	}

	public void setComment(List<CellComment> comment) {
		this.comment = comment;
	}

	public List<CellValidate> getValidate() {
		return validate;
	}

	public void setValidate(List<CellValidate> validate) {
		this.validate = validate;
	}

	

	public Map<String, Style> getStyleMap() {
		return styleMap;
	}

	public void setStyleMap(Map<String, Style> styleMap) {
		this.styleMap = styleMap;
	}

	public List<DataAreaable> getDataArea() {
		return dataArea;
	}

	public void setDataArea(List<DataAreaable> dataArea) {
		this.dataArea = dataArea;
	}

	public String[] getLock() {
		return lock;
	}

	public void setLock(String[] lock) {
		this.lock = lock;
	}

	public Map<String, List<Integer[]>> getLocks() {
		return locks;
	}

	public void setLocks(Map<String, List<Integer[]>> locks) {
		this.locks = locks;
	}

	public List<CellInjectScript> getScript() {
		return script;
	}

	public List<MergeCell> getMergeCells() {
		return mergeCells;
	}

	public void setScript(List<CellInjectScript> list) {
		this.script=list;
	}

	public List<CellCrossTable> getCrossTable() {
		return crossTable;
	}

	public void setCrossTable(List<CellCrossTable> crossTable) {
		this.crossTable = crossTable;
	}

	public QueryEvent getQueryEvent() {
		return queryEvent;
	}

	public void setQueryEvent(QueryEvent queryEvent) {
		this.queryEvent = queryEvent;
	}

	public Map<String, Queryable> getQueryables() {
		return queryable;
	}

	@Override
	public void setQueryables(Map<String, Queryable> map) {
		
		this.queryable=map;
		
	}

	public void setMergeCells(List<MergeCell> mergeCells) {
		this.mergeCells = mergeCells;
	}
	
	/**
	 * Collects the distinct words that sit directly before a dot in each cell's generate format;
	 * the HashSet keeps no order. Because find scans past other text, `"=sum(ds1.amount)"` yields
	 * ds1, while a format with no such dot adds nothing.
	 */
	public String[] getIndexSets(){
		Set<String> indexsets=new HashSet<String>();
		List<List<CellDataMetaable>> cells = this.dataMeta.getCellDataMetas();
		for(int r =0;r<cells.size();r++){
			List<CellDataMetaable> row = cells.get(r);
			for(int c=0;c<row.size();c++){
				CellDataMetaable cell =row.get(c);
				String generateFormat = cell.getGenerateFormat();
				Pattern p = Pattern.compile("(\\w+)\\..*");
			    Matcher m = p.matcher(generateFormat);
			    if(m.find()){
			    	indexsets.add(m.group(1));
			    }
			}
		}
		return indexsets.toArray(new String[indexsets.size()]);
	}
	
	/**
	 * Clears the derived lists first, so repeated calls give the same content rather than
	 * duplicates. It then walks every cell and adds a record at its row and column for each
	 * feature the cell carries. A list that was null is created only when some cell needs it.
	 */
	public void refreshProperties(){
		if(crossTable!=null)
			crossTable.clear();
		if(comment!=null)
			comment.clear();
		if(script!=null)
	   		script.clear();
		if(validate!=null)
	   		validate.clear();
		if(mergeCells!=null)
	   		mergeCells.clear();
		if(locks!=null)
	   		locks.clear();
		Map<String, Style> styleMap_ = new LinkedHashMap<String, Style>();
		// r and c are the zero-based positions stored in every record built below.
		for(int r=0;r<dataMeta.size();r++){
			List<CellDataMetaable> rowData= dataMeta.getRow(r);
			for(int c=0;c<rowData.size();c++){
				// Each cell must be a Cell, otherwise the cast throws.
				Cell cell = (Cell)rowData.get(c);
				//crossTable
				if(cell.getLeftParent()!=null||cell.getTopParent()!=null){
					CellCrossTable cct = new CellCrossTable();
					cct.setRow(r);
					cct.setCol(c);
					cct.setLeftParent(cell.getLeftParent());
					cct.setTopParent(cell.getTopParent());
					cct.setExtendDirection(cell.getExtendDirection());
					cct.setOrder(cell.getOrder());
					cct.setDrill(cell.getDrill());
					crossTable = (crossTable==null )?new ArrayList<CellCrossTable>():crossTable;
					crossTable.add(cct);
				}
				//scripts
				if(cell.getScriptEventType()!=null||cell.getScriptContent()!=null){
					CellInjectScript cjs = new CellInjectScript();
					cjs.setRow(r);
					cjs.setCol(c);
					cjs.setScriptEventType(cell.getScriptEventType());
					cjs.setScriptContent(cell.getScriptContent());
					script = (script==null )?new ArrayList<CellInjectScript>():script;
					script.add(cjs);
				}
				//comments
				if(cell.getCellDescription()!=null||cell.getCellDescription()!=null){
					CellComment cc = new CellComment();
					cc.setRow(r);
					cc.setCol(c);
					cc.setCellDescription(cell.getCellDescription());
					cc.setCellDiameter(cell.getCellDiameter());
					comment = (comment==null)?new ArrayList<CellComment>():comment;
					comment.add(cc);
				}
				
				//validate
				if(cell.getCellValidate()!=null){
					CellValidate cv = new CellValidate();
					cv.setRow(r);
					cv.setCol(c);
					cv.setCellValidate(cell.getCellValidate());
					validate=(validate==null)?new ArrayList<CellValidate>():validate;
					validate.add(cv);
				}
				
				
				//mergecells 
				if(cell.getRowspan()!=null||cell.getColspan()!=null){
					MergeCell mc= new MergeCell();
					mc.setRow(r);
					mc.setCol(c);
					mc.setRowspan(cell.getRowspan());
					mc.setColspan(cell.getColspan());
					mergeCells=(mergeCells==null)?new ArrayList<MergeCell>():mergeCells;
					mergeCells.add(mc);
				}
				
				//locks
				if(cell.getLockRols()!=null&&cell.getLockRols().size()!=0){
					//判断是否为空
					locks=(locks==null)?new HashMap<String,List<Integer[]>>():locks;
					//遍历lockrols
					List<String> lockRoles= cell.getLockRols();
					for(int i=0;i<lockRoles.size();i++){
						// Lists are created per role on first use, so positions for the same role
						// from different cells collect in one list.
						List<Integer[]> roleLockList= locks.get(lockRoles.get(i));
						if(roleLockList==null){
							roleLockList = new ArrayList<Integer[]>();
							locks.put(lockRoles.get(i), roleLockList);
						}
						
						roleLockList.add( new Integer[]{r,c});
					}
				}
				
				//styleMap
				String cssClass = cell.getCssClasses();
				// A style is kept only if some cell uses its class and its qmap has at least one
				// entry.
				Style style_ = styleMap.get(cssClass);
				if(style_!=null&&style_.qmap.size()>0){
					styleMap_.put(cssClass, style_);
				}
				
				
			}
		}
		// Swapping in the new map drops every style that no cell references or that is empty.
		this.styleMap=styleMap_;
		
	}

	@Override
	public byte getType() {
		// Fixed type code for this kind of entry; `getEntry` returns the object itself.
		return 1;
	}

	@Override
	public Object getEntry() {
		return this;
	}
}
