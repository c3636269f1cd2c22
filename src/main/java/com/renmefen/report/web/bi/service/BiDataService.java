/*
 * Turns a stored chart definition in JSON, together with the page's query parameters, into either
 * chart data or a table report body. It also reads stored chart records to return their
 * definition, the default organ and the labels of their query fields. getGraphData calls
 * getBiBody, which parses the definition into an Entry and collects the quoted index-set codes it
 * uses. getBiBody then looks up the parameters for those codes, builds the query props and passes
 * them to a ReportDataServiceImpl. The returned map holds the body under "_bi_body" and the
 * generated SQL under "_query_sql". getBiData and getQuerys load a BiFormat by id and throw when
 * it does not exist.
 */
package com.renmefen.report.web.bi.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.jsonbi.GroupFieldable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.ec.report.core.service.impl.ReportDataServiceImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.bi.model.BiFormat;
import com.renmefen.report.web.bi.model.json.BiEntryBuilder;
import com.renmefen.report.web.bi.model.json.Graph;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.design.service.TargetTableService;
import com.renmefen.report.web.report.model.json.QueryConverter;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("report/biDataService")
public class BiDataService {
	
	@Resource
	private TargetTableService targetTableService;
	@Resource
	ReportDataService reportDataService;
	@Resource
	private BiFormatService biFormatService ;
	/**
	 * 获取图表主体信息
	 * @param biFormat
	 * @param params
	 * @return
	 */
	public Map<String,Object> getBiBody(String biFormat,Map<String,Object> params){
		// A new ReportDataServiceImpl, with an anonymous ReportDataDAOFactory, is built on each
		// call, so no instance is shared between requests.
		ReportDataServiceImpl tds = new ReportDataServiceImpl();
		tds.setReportDataDAOFactory(new ReportDataDAOFactory(){});
		
		Entry entry = BiEntryBuilder.deserializer(biFormat);
		
		String indexSetCodes = "";
		// Type 1 wraps the real entry, so it is unwrapped once and every later step works on the
		// inner entry. Its index sets come from the inner ReportEntry; for example, sets A and B
		// give "'A','B'".
		if(1 == entry.getType()){
			entry = (Entry) entry.getEntry();
			indexSetCodes = "'" + StringUtils.join(((ReportEntry) entry.getEntry()).getIndexSets(), "','") + "'";
		}else{
			indexSetCodes = getIndexSetCodes(entry);
		}
		
		// The page parameters are applied to the entry before props are built from it.
		QueryConverter.deserialize(entry, params);
		
		Map<String, String[]> paramMap = reportDataService.getParamtersByIndexSetCodes(indexSetCodes);
		Map<String,Object> props = new HashMap<String,Object>();
		
		QueryConverter.setProps(entry, props, paramMap, params);
		Map<String,Object> resultMap=new HashMap<String,Object>();
		// Types 2 and 3 store the raw chart data. Any other type, including an unwrapped type 1,
		// is handled as a table report: the data meta is copied from the computed body and the
		// entry itself is returned.
		if(3 == entry.getType() || 2 == entry.getType()){//非表格报表
			Object biData = tds.getBiBody(targetTableService.getTargetable(), entry, props);
			resultMap.put("_bi_body", biData);
		}else{
			ReportFormateEntityable s = (ReportFormateEntityable) tds.getReportBody(targetTableService.getTargetable(), (ReportEntry) entry, props);
			((ReportEntry) entry).setDataMeta(s.getDataMeta());
			resultMap.put("_bi_body", (ReportEntry) entry);
		}
		// The SQL is read from props only after the data call, which also receives props; if no
		// step set the key, the value is null.
		resultMap.put("_query_sql", props.get("_query_sql"));
		return resultMap;
	}
	/**
	 * 从行、列分组字段中取出指标集编码，拼成带引号的逗号分隔串
	 * @param biEntry
	 * @return
	 */
	private String getIndexSetCodes(Entry biEntry) {
		// The set removes duplicates, so fields "s1.a", "s1.b" and "s2.c" give "'s1','s2'" in
		// HashSet order. Every field must contain "." or substring throws. With no rows or columns
		// the result is "''".
		Set<String > set = new HashSet<String>();
		Graph graph = (Graph) biEntry.getEntry();
		
		for(GroupFieldable groupFieldable:graph.getRows()){
			set.add(groupFieldable.getField().substring(0,groupFieldable.getField().indexOf(".")));
		}
		for(GroupFieldable groupFieldable:graph.getCols()){
			set.add(groupFieldable.getField().substring(0,groupFieldable.getField().indexOf(".")));
		}
		String indexSetCodes = "'"+StringUtils.join(set.toArray(new String[set.size()]), "','")+"'";
		return indexSetCodes;
	}
	/**获取图表页面报文显示
	 * In Dto    <br/>
	 * @param In  <br/>
	 * 		    Map      params 	页面查询参数 <br/>
	 * 			String   biformat   biFormat的Json串 <br/>
	 * @param Out <br/>
	 *			Map      resMap 结果<br/>
	 */
	public void getGraphData(Dto in,DtoImpl out){
		
		// params must contain "biformat"; the same map is then passed on as the query parameters.
		Map<String, Object> params = (Map<String, Object>) in.get("params");
		Gson gson=new GsonBuilder().create();
		String biformat=(String) params.get("biformat");
		Map<String, Object> resultMap = getBiBody(biformat, params);
		Object body = resultMap.get("_bi_body");
		Map<String,Object> resMap = new HashMap<String,Object>();
		JSONObject json=null;
		// Table reports are serialized with ReportEntryBuilder and other bodies through toString.
		// Wrapping the text as "{json:...}" lets fastjson parse an object, an array or a scalar
		// the same way, and the value is read back from "json".
		if(body instanceof ReportEntry){
			ReportEntry entity=(ReportEntry) body;
			json=(JSONObject) JSONObject.parse("{json:" + ReportEntryBuilder.serialize(entity) + "}");  
		}else{
			json=(JSONObject) JSONObject.parse("{json:" + body + "}");  
		}
		
		resMap.put("biBody", json.get("json"));
		// Gson writes the SQL as a quoted, escaped JSON string, or as "null" when there is none.
		resMap.put("biSql", gson.toJson(resultMap.get("_query_sql")));
		out.put("resMap",resMap);
	}
	
	/**获取图表基础数据
	 * In Dto <br/>
	 * @param In  <br/>
	 * 			String   graphId 图表Id <br/>
	 * @param Out <br/>
	 * 			BiFormat biJson <br/>
				String   defaultOrganId
	 */
	public void getBiData(Dto in,DtoImpl out){
		String graphId=in.getString("graphId");
		// The id is trimmed before the lookup; a missing graphId throws on trim.
		graphId = graphId.trim();
		BiFormat format = biFormatService.getBiFormatById(graphId);
		if (null == format) {
			throw new RuntimeException("图表报文不存在");
		}
		// The parsed definition is attached to the format, so biJson carries the structured data
		// as well as the raw text.
		JSONObject entry = (JSONObject) JSONObject.parse(format.getDataFormat());
		format.setDataEntity(entry);
		Map<String, Object> resMap = new HashMap<String, Object>();
		// The default organ is the current portal user's "userOrgan".
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		String organId = ps.getPortalInfo("userOrgan");
		resMap.put("defaultOrganId", organId);
		resMap.put("biJson", format);
		out.put("result",resMap);
	}
	
	public void getQuerys(Dto in,DtoImpl out){
		// Unlike getBiData, the id is not trimmed here.
		String graphId=in.getString("graphId");
		BiFormat format = biFormatService.getBiFormatById(graphId);
		if (null == format) {
			throw new RuntimeException("图表报文不存在");
		}
		JSONObject jsonObj=(JSONObject) JSONObject.parse(format.getDataFormat());
		// The definition must contain a "query" array, or the loop below fails.
		JSONArray jsonArr=(JSONArray) jsonObj.get("query");
		Map<String,String> queryMap=new HashMap<String,String>();
		for(Object queryObj:jsonArr){
			JSONObject query=(JSONObject) queryObj;
			// Each "name" maps to its "lable", and a non-empty "name1" maps to the same label plus
			// "_end"; for example {name:"d1",name1:"d2",lable:"Date"} gives d1→Date and
			// d2→Date_end.
			queryMap.put(String.valueOf(query.get("name")), String.valueOf(query.get("lable")));
			if(query.get("name1") != null && StringUtils.isNotEmpty(String.valueOf(query.get("name1")))){
				queryMap.put(String.valueOf(query.get("name1")), String.valueOf(query.get("lable"))+"_end");
			}
		}
		out.put("result",queryMap);
	}
}
