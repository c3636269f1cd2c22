/*
 * Fills a ReportEntry handed in at construction from the JSON of a whole report sheet, reading one
 * top-level key at a time and handing each nested structure to the Gson context. Most results are
 * stored through setters, but the results for dataMeta, mergeCells, comment, validate, dataArea,
 * script and rowColSize are not kept by this method. The locks step reads the cell grid from
 * reportEntry.getDataMeta() and writes lock styles into the style map set earlier, so both must be
 * in place before it runs. The same ReportEntry object is returned, and a second call writes into
 * that object again.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表实体反序列化的处理类
 */
public class ReportEntryDeserializer extends Deserializer implements JsonDeserializer<ReportEntry>{
	
	/**
	 * 报表名称
	 */
	private final String JSON_NAME_REPORTENTRY_SHEETNAME = "sheetName";
	/**
	 * 报表列头
	 */
	private final String JSON_NAME_REPORTENTRY_COLHEADERS = "colHeaders";
	/**
	 * 报表行头
	 */
	private final String JSON_NAME_REPORTENTRY_ROWHEADERS = "rowHeaders";
	/**
	 * 报表的工具栏
	 */
	private final String JSON_NAME_REPORTENTRY_TOOLBARS = "toolbars";
	/**
	 * 右键菜单
	 */
	private final String JSON_NAME_REPORTENTRY_CONTEXTMENU = "contextMenu";
	/**
	 * 锁定
	 */
	private final String JSON_NAME_REPORTENTRY_LOCK = "lock";
	/**
	 * 合并单元格
	 */
	private final String JSON_NAME_REPORTENTRY_MERGECELLS = "mergeCells";
	/**
	 * 报表的参数
	 */
	private final String JSON_NAME_REPORTENTRY_PARAMS = "params";
	private final String JSON_NAME_REPORTENTRY_OPTIONMAP = "optionMap";
	/**
	 * 单元格的数据
	 */
	private final String JSON_NAME_REPORTENTRY_DATAMETA = "dataMeta";
	/**
	 * 行高列宽
	 */
	private final String JSON_NAME_REPORTENTRY_ROWCOLSIZE = "rowColSize";
	private final String JSON_NAME_REPORTENTRY_STYLEMAP = "styleMap";
	private final String JSON_NAME_REPORTENTRY_COMMENT = "comment";
	private final String JSON_NAME_REPORTENTRY_VALIDATE = "validate";
	private final String JSON_NAME_REPORTENTRY_DATAAREA = "dataArea";
	private final String JSON_NAME_REPORTENTRY_LOCKS = "locks";
	private final String JSON_NAME_REPORTENTRY_SCRIPT = "script";
	private final String JSON_NAME_REPORTENTRY_QUERYEVENT = "queryEvent";
	/**
	 * 查询的条件
	 */
	private final String JSON_NAME_REPORTENTRY_QUERY = "query";
	private final String JSON_NAME_REPORTENTRY_CROSSTABLE = "crossTable";
	private final String JSON_NAME_REPORTENTRY_PRINT = "print";
	ReportEntry reportEntry;
	
	public ReportEntryDeserializer(ReportEntry reportEntry) {
		this.reportEntry = reportEntry;
	}

	/**
	 * 反序列化实现，将json实体转换成报表实体
	 */
	@Override
	public ReportEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		// sheetName, colHeaders, rowHeaders and toolbars must all be present: get returns null for
		// a missing key, and the chained getAs call then throws a NullPointerException.
		JsonObject jsonReportEntry = json.getAsJsonObject();    
		reportEntry.setSheetName(jsonReportEntry.get(JSON_NAME_REPORTENTRY_SHEETNAME).getAsString());
		reportEntry.setColHeaders(jsonReportEntry.get(JSON_NAME_REPORTENTRY_COLHEADERS).getAsBoolean());
		reportEntry.setRowHeaders(jsonReportEntry.get(JSON_NAME_REPORTENTRY_ROWHEADERS).getAsBoolean());
		reportEntry.setToolbars(jsonReportEntry.get(JSON_NAME_REPORTENTRY_TOOLBARS).getAsBoolean());
		Type type = new TypeToken<String[]>() {}.getType();
		// lock is optional; both an absent key and an explicit JSON null skip the setter and leave
		// the entry's lock as it was.
		if(jsonReportEntry.get(JSON_NAME_REPORTENTRY_LOCK)!=null&&!jsonReportEntry.get(JSON_NAME_REPORTENTRY_LOCK).isJsonNull()){
			String[] lock = context.deserialize(jsonReportEntry.get(JSON_NAME_REPORTENTRY_LOCK), type);
			reportEntry.setLock(lock);
		}
		JsonElement jsonstyleMaps = jsonReportEntry.get(JSON_NAME_REPORTENTRY_STYLEMAP);
		type = new TypeToken<Style>()  {}.getType();
		Map<String,Style> jsonstyleMap  = context.deserialize(jsonstyleMaps, type);
		// A missing styleMap yields null here; swapping in an empty LinkedHashMap matters because
		// the locks block below puts new lock styles into this same map.
		jsonstyleMap = jsonstyleMap==null?new LinkedHashMap<String,Style>():jsonstyleMap;
		reportEntry.setStyleMap(jsonstyleMap);
		JsonElement jsondataMetas = jsonReportEntry.get(JSON_NAME_REPORTENTRY_DATAMETA);
		type = new TypeToken<DataMeta>() {}.getType();       
		// The result is discarded; reportEntry.getDataMeta() must already be non-null when the
		// locks block runs, since it is dereferenced there without a check.
		context.deserialize(jsondataMetas, type);
		JsonElement jsondataMergecells = jsonReportEntry.get(JSON_NAME_REPORTENTRY_MERGECELLS);
		type = new TypeToken<MergeCell>() {}.getType();       
		context.deserialize(jsondataMergecells, type);
		// ++++++++++++++++++++(params)++++++++++++++++++++
		JsonElement jsondataParams = jsonReportEntry.get(JSON_NAME_REPORTENTRY_PARAMS);
		type = new TypeToken<Map<String, String>>()  {}.getType();  
		Map<String, String> params = context.deserialize(jsondataParams, type);
		reportEntry.setParams(params);
		JsonElement jsondataOptionMap = jsonReportEntry.get(JSON_NAME_REPORTENTRY_OPTIONMAP);
		type = new TypeToken<Map<String, OptionMapEntity>>(){}.getType();  
		Map<String, OptionMapEntity> optionMap = context.deserialize(jsondataOptionMap, type);
		reportEntry.setOptionMap(optionMap);
		JsonElement jsondataComments = jsonReportEntry.get(JSON_NAME_REPORTENTRY_COMMENT);
		type = new TypeToken<CellComment>() {}.getType();    
		context.deserialize(jsondataComments, type); 
		
		JsonElement jsonValidate = jsonReportEntry.get(JSON_NAME_REPORTENTRY_VALIDATE);
		type = new TypeToken<CellValidate>() {}.getType(); 
		context.deserialize(jsonValidate, type);
		
		JsonElement jsondataDataAreas = jsonReportEntry.get(JSON_NAME_REPORTENTRY_DATAAREA);
		type = new TypeToken<DataAreaable>(){}.getType();  
		context.deserialize(jsondataDataAreas, type);
		JsonElement jsondataRowColSize = jsonReportEntry.get(JSON_NAME_REPORTENTRY_ROWCOLSIZE);
		type = new TypeToken<RowColSize>(){}.getType();  
		RowColSize rowColSize =context.deserialize(jsondataRowColSize, type);
		JsonElement jsondatalockss = jsonReportEntry.get(JSON_NAME_REPORTENTRY_LOCKS);
		type = new TypeToken<Map<String,List<Integer[]>>>(){}.getType();  
		Map<String,List<Integer[]>> locks = context.deserialize(jsondatalockss, type);
		// Worked case: with maxRange {10, 5} and locks {"admin": [[2,3],[12,0]]}, cell (2,3)
		// passes both bounds, gets a lock style and has "admin" appended to its lockRols; [12,0]
		// is skipped because 12 is not below 10.
		if(locks!=null){
			int[] maxRange = reportEntry.getDataMeta().getMaxRange();
			Iterator<Map.Entry<String, List<Integer[]>>> iter = locks.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, List<Integer[]>> en = iter.next();
				String role = en.getKey();
				List<Integer[]> coordates =en.getValue();
				// A null coordinate list for a role is skipped; each coordinate array must hold at
				// least two values, and only the upper bounds are compared.
				for(int i=0;coordates!=null&&i<coordates.size();i++){
					Integer[] coor = coordates.get(i);
					if(coor[0]<maxRange[0]&&coor[1]<maxRange[1]){
						Cell c = (Cell) reportEntry.getDataMeta().getRowColumn(coor[0],coor[1]);
						// disposeCellCSS adds a style carrying lock:true to the shared style map
						// when needed and returns its class name, which may be the key of an
						// existing style with equal properties.
						String cssKey=Style.disposeCellCSS(reportEntry.getStyleMap(), coor[0], coor[1],c.getCssClasses(),"lock","true");
						c.setCssClasses(cssKey);
						List<String> lockRols = c.getLockRols();
						// Role lists are created lazily per cell; a role that lists the same cell
						// twice is appended twice.
						if(lockRols==null){
							lockRols=new ArrayList<String>();
							c.setLockRols(lockRols);
						}
						lockRols.add(role);
					}
				}
			}
		}
		// Passed to the setter even when null, that is, when the JSON has no locks key.
		reportEntry.setLocks(locks);
		JsonElement jsondatascripts = jsonReportEntry.get(JSON_NAME_REPORTENTRY_SCRIPT);
		type = new TypeToken<CellInjectScript>(){}.getType();  
		context.deserialize(jsondatascripts, type);
		JsonElement jsondataQueryEvent = jsonReportEntry.get(JSON_NAME_REPORTENTRY_QUERYEVENT);
		type = new TypeToken<QueryEvent>(){}.getType();  
		QueryEvent queryEvent = context.deserialize(jsondataQueryEvent, type);
		reportEntry.setQueryEvent(queryEvent);
	
		//+++++++++++++++++++(querys)++++++++++++++++++++
		JsonElement jsondataquerys = jsonReportEntry.get(JSON_NAME_REPORTENTRY_QUERY);
		type = new TypeToken<List<com.ec.report.core.engine.json.ReportQuery>>(){}.getType();  
		List<com.ec.report.core.engine.json.ReportQuery> list = context.deserialize(jsondataquerys, type);
		if(list!=null){
			for(com.ec.report.core.engine.json.ReportQuery rQuery:list){
				// Every query element needs a non-null type, since equals is called on it; "date1"
				// becomes "date_1_2_3_4_5_6" and any other type is kept as is.
				String qType = rQuery.getType();
				rQuery.setType(qType.equals("date1")?"date_1_2_3_4_5_6":qType);
			}
		}
		// list is null when the JSON has no query key, and that null is stored.
		reportEntry.setQuery(list);
		JsonElement jsondataContextMenu = jsonReportEntry.get(JSON_NAME_REPORTENTRY_CONTEXTMENU);       
		type = new TypeToken<List<String>>(){}.getType(); 
		List<String> contextMenu = context.deserialize(jsondataContextMenu, type); 
		reportEntry.setContextMenu(contextMenu);
		JsonElement jsondatacrossTable = jsonReportEntry.get(JSON_NAME_REPORTENTRY_CROSSTABLE);
		type = new TypeToken<CellCrossTable>(){}.getType(); 
		List<CellCrossTable> crossTableList = context.deserialize(jsondatacrossTable, type);
		reportEntry.setCrossTable(crossTableList);
		JsonElement jsondataprint = jsonReportEntry.get(JSON_NAME_REPORTENTRY_PRINT);
		type = new TypeToken<ReportPrint>(){}.getType(); 
		ReportPrint reportPrint = context.deserialize(jsondataprint, type);
		reportEntry.setPrint(reportPrint);
		// Returns the instance given to the constructor, now filled, not a new object.
		return reportEntry;
	}
}
