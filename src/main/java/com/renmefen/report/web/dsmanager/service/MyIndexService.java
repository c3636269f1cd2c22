/*
 * Handles the current portal user's followed indicators. It stores and removes follow records,
 * exports a list to Excel and computes indicator values through the report engine. Queries build
 * an expression of the form indexSetCode.indexItemCode[.currencyType].indexTargetCode. They
 * evaluate it with a Hook from reportDataService for one organ and report date, sometimes wrapped
 * by getPrevPeriodValue or in pc(...) and pb(...), and scale each result with calc. A failure on
 * one row is caught and replaced with zero values or skipped, so one bad indicator does not fail
 * the whole response.
 */
package com.renmefen.report.web.dsmanager.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.ExcelBean;
import com.renmefen.common.utils.ExportExcelUtil;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.JdbcUtil;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.dsmanager.mapper.MyIndexMapper;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.model.MyIndexEntity;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.model.RepDict;
import com.renmefen.report.web.report.service.RepDictService;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 我的关注
 */
@SuppressWarnings("unchecked")
@Service("report/myIndexService")
public class MyIndexService extends ServiceMybatis<MyIndexEntity>{
	@Resource
	private MyIndexMapper myIndexMapper;
	@Resource
	private ReportDataService reportDataService;
	@Autowired
	private RepDictService repDictService;
	@Autowired
	private DataSourceService dataSourceService;
	@Autowired
	private TreeCacheService treeCacheService;
	
	/**
	 * Reads the servlet response and a params map from in. params must carry myIndex (a JSON array
	 * of entities), title (a JSON list of objects with titleName and attrName) and fileName. The
	 * workbook is written straight to the response stream, and out is not used.
	 */
	public void exportMyIndex(DtoImpl in, DtoImpl out) throws Exception {
		HttpServletResponse response = (HttpServletResponse) in.get("response");
		Map<Object, Object> params = in.getMap("params");
		
		List<MyIndexEntity> myIndex = JSONArray.parseArray(params.get("myIndex").toString(), MyIndexEntity.class);
		//表格标题JSON转为map
		List<Map<String, Object>> titleList = JSON.parseObject(params.get("title").toString(), new TypeReference<List<Map<String, Object>>>(){});
		List<ExcelBean> header = new ArrayList<ExcelBean>();
		for (Map<String, Object> m : titleList) {
			//titleName为Excel标题名字，attrName为属性名
			header.add(new ExcelBean(m.get("titleName").toString(), m.get("attrName").toString(), 0));
		}

        // All columns go into a single header row keyed 0.
        Map<Integer, List<ExcelBean>> headerMap = new HashMap<Integer, List<ExcelBean>>(); 
        headerMap.put(0, header);
        XSSFWorkbook wb = ExportExcelUtil.createExcelFile(MyIndexEntity.class, myIndex, headerMap, params.get("fileName").toString());
        // The file name is URL-encoded as UTF-8 so non-ASCII names survive in the header, and
        // ".xls" is appended.
        response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(params.get("fileName").toString(), "UTF-8") + ".xls");
        wb.write(response.getOutputStream());
	}	

	public void insertBatch(List<MyIndexEntity> list) {
		int count = myIndexMapper.insertBatch(list);
		// Only a count of exactly zero is treated as a failure.
		if (count == 0) {
			throw new RuntimeException("添加我的关注错误");
		}
	}

	/**
	 * 添加到我的关注
	 * 
	 * @param myIndexEntity
	 */
	public void addMyIndex(MyIndexEntity myIndexEntity) {
		// The owner is set to the portal's current userName and createTime to the current date
		// with hyphens removed, overwriting whatever the caller set.
		myIndexEntity.setUserName(((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
		myIndexEntity.setCreateTime(DateUtils.getDate().replaceAll("-", ""));
		int count = insertSelective(myIndexEntity);
		if (count == 0) {
			throw new RuntimeException("添加我的关注错误");
		}
	}

	/**
	 * 从我的关注删除
	 * 
	 * @param indexCode
	 */
	public void delMyIndex(String indexCode) {
		String userName = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		// The single code is wrapped in a list so the batch delete used by delCollects can be
		// reused, limited to the current user.
		List<String> list = new ArrayList<String>();
		list.add(indexCode);
		int count = myIndexMapper.delCollects(list, userName);
		if (count == 0) {
			throw new RuntimeException("添加我的关注错误");
		}
	}

	/**
	 * 获取我的关注指标个数
	 * 
	 * @return
	 */
	public int getMyIndexCount() {
		// Counts only the rows of the current portal user.
		return myIndexMapper.getMyIndexCount(((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
		
	}

	/**
	 * 我的关注指标趋势图 最近12期
	 * 
	 * @param in
	 * @param out
	 */
	@SuppressWarnings("rawtypes")
	public void queryTrendMapData(Dto in, DtoImpl out) {
		// The real arguments arrive as a JSON string under "json". It is parsed into its own map
		// and removed from paramsMap. params must hold organId, paramDate, frequency,
		// currencyType, currencyUnit and the three index codes; a missing frequency or
		// currencyType throws before the try block.
		final Map<Object, Object> paramsMap = in.getMap("params");
		//Json转为map
		final Map<String, Object> params = JSON.parseObject(paramsMap.get("json").toString(), new TypeReference<Map<String, Object>>(){});
		paramsMap.remove("json");

		String organId= String.valueOf(params.get("organId"));
		String reportDate = String.valueOf(params.get("paramDate"));
		Hook<ReportValue, String> hk = reportDataService.getIndexValues(organId, reportDate);
		Map<String, String> map = new HashMap<>();
		map.put("frequency", params.get("frequency").toString());
		String currencyType = params.get("currencyType").toString();
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();


		try{
			//指标表达式
			String indexExpr = params.get("indexSetCode").toString().concat(".").concat(params.get("indexItemCode").toString());
			if(!currencyType.equals("-1")){
				indexExpr = indexExpr.concat( "." + currencyType);
			}
			indexExpr = indexExpr.concat( "." ).concat(params.get("indexTargetCode").toString());
			map.put("str", indexExpr);
			//循环取出最近12期的值
			for(int i = 1; i <= 12; i++) { 
				Map<String, Object> resultMap = new HashMap<>();
				map.put("prevPeriod", i*-1+"");
				ReportValue rv = hk.process(getPrevPeriodValue(map));
				String value = rv.toString();
				// An empty engine result counts as zero so BigDecimal can parse it.
				if(value.equals("")){
					value = "0";
				}
				//按单位换算
				String unit = params.get("currencyUnit").toString();
				// A unit of "-1" means no scaling. Unlike calc, the quotient here is left
				// unformatted.
				if(!unit.equals("-1")){
					BigDecimal num1 = new BigDecimal(value);  
					BigDecimal result = num1.divide(new BigDecimal(unit));  
					value = result.toString();
				}
				resultMap.put("prevPeriodValue",value);
				resultMap.put("whichPeriod", i*-1);
				resultList.add(0,resultMap);
			}
		}catch(Exception e){
			// Any failure in the loop appends twelve entries whose value is 0.
			for(int i = 1; i <= 12; i++){
				Map<String, Object> resultMap = new HashMap<>();
				resultMap.put("prevPeriodValue",0);
				resultMap.put("whichPeriod", i);
				resultList.add(resultMap);
			}
		}

		out.put("list", resultList);
	}

	/**
	 * 获取我的关注指标中所有指标条目
	 * 
	 * @param in
	 * @param out
	 */
	@SuppressWarnings({ "rawtypes" })
	public void queryAll(Dto in, DtoImpl out) {
		// Unpacks "json" the same way as queryTrendMapData. userName is copied from the outer
		// params into the parsed map for the mapper query.
		final Map<Object, Object> paramsMap = in.getMap("params");
		//Json转为map
		final Map<String, Object> params = JSON.parseObject(paramsMap.get("json").toString(), new TypeReference<Map<String, Object>>(){});
		paramsMap.remove("json");
		params.put("userName", paramsMap.get("userName"));
		
		// An empty organId defaults to the portal user's organ.
		if (params.get("organId").toString().equals("")) {
			PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
			params.put("organId", ps.getPortalInfo("userOrgan"));
		}
		List<CommonEntity> list = myIndexMapper.getMyIndex(params);
		// Hooks use paramDate with hyphens stripped, while the period map keeps the raw reportDate
		// and paramDate strings.
		String reportDate = String.valueOf(params.get("paramDate")).replaceAll("-", "");
		String indexExpr = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("reportDate", params.get("reportDate").toString());
		map.put("paramDate", params.get("paramDate").toString());
		map.put("frequency", params.get("frequency").toString());
		// The previous value is always one period back. For example, frequency "2" with "S1.I1.T1"
		// yields "pm(S1.I1.T1,-1)".
		map.put("prevPeriod", "-1");
		String currencyType = params.get("currencyType").toString();
		String organName = "";
		for (CommonEntity entity : list) {
			final String oId = entity.getString("organId");
			// Each entity gets a hook for its own organ. The organ's name is read from the
			// tree-cache map entry keyed by that organ id.
			Hook<ReportValue, String> hk = reportDataService.getIndexValues(oId, reportDate);
			organName = (String) treeCacheService.getChildrens("", oId, 1).get(oId);
			try {
				indexExpr = entity.getString("indexSetCode").concat(".").concat(entity.getString("indexItemCode"));
				String indexItemTarget = entity.getString("indexSetCode") + "." + entity.getString("indexItemCode");
				if(!currencyType.equals("-1")){
					indexExpr = indexExpr.concat( "." + currencyType);
					indexItemTarget = indexItemTarget + "." + currencyType;
				}
				indexExpr = indexExpr.concat( "." ).concat(entity.getString("indexTargetCode"));
				indexItemTarget = indexItemTarget + "." + entity.getString("indexTargetCode");

				// indexItemTarget holds the same dotted path as indexExpr.
				entity.put("indexItemTarget", indexItemTarget);
				ReportValue rv = hk.process(indexExpr);
				entity.put("indexValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				map.put("str", indexExpr);
				rv = hk.process(getPrevPeriodValue(map));
				entity.put("prevPeriodValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				// pc(...) and pb(...) wrap the current expression, and their results fill
				// prevYearValue and yearAtFirstValue.
				rv = hk.process("pc(" + indexExpr + ")");
				entity.put("prevYearValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				rv = hk.process("pb(" + indexExpr + ")");
				entity.put("yearAtFirstValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				entity.put("organId", oId);
				entity.put("organName", organName);
				
				entity.put("currencyUnit", params.get("currencyUnit").toString());
				entity.put("currencyType", currencyType);
				entity.put("paramDate", reportDate);
			} catch (Exception e) {
				// Any failure in evaluation or calc zeroes all four values. Organ, unit, currency
				// and date are still filled, so the row stays complete.
				entity.put("indexValue", 0);
				entity.put("prevPeriodValue", 0);
				entity.put("prevYearValue", 0);
				entity.put("yearAtFirstValue", 0);
				entity.put("organId", oId);
				entity.put("organName", organName);
				entity.put("organId", oId);
				entity.put("organName", organName);
				
				entity.put("currencyUnit", params.get("currencyUnit").toString());
				entity.put("currencyType", currencyType);
				entity.put("paramDate", reportDate);
			}
			
		}
		out.put("list", list);
	}

	/*根据类型查字典数据*/
	public void getDicData(Dto in, DtoImpl out) {
		// Only the first dictionary of the type is used. An empty result throws an
		// IndexOutOfBoundsException at get(0).
		String type = in.getString("type");
        List<RepDict> dics = repDictService.getDictByType(type);
        RepDict dic = dics.get(0);
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(dic.getDsCode());
        // The connection must be set up from the dictionary's data source before its SQL runs
        // through JdbcUtil.
        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
        logger.debug("获取字典sql: " + dic.getSql());
        List<Map<String, Object>> list = JdbcUtil.selectList(dic.getSql());
        out.put("result", list);
	}
	
	
	/*
	 分页查询我的关注指标，并计算各指标的当期、上期、上年同期及年初值
	*/
	public PageInfo<CommonEntity> queryPageInfo(Map<String, Object> params) {
		// organId must be present; an empty string is replaced by the portal user's organ.
		if (params.get("organId").toString().equals("")) {
			PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
			params.put("organId", ps.getPortalInfo("userOrgan"));
		}
		List<CommonEntity> list = null;
		try{
			// Paging starts only when isPage is absent. If the query throws, dynamicSQL is removed
			// and the query is retried with paging always on, since startPage binds to the next
			// query.
			if(params.get("isPage") == null){
				PageHelper.startPage(params);
			}
			list = myIndexMapper.getMyIndex(params);
		}catch(Exception e){
			params.remove("dynamicSQL");
			PageHelper.startPage(params);
			list = myIndexMapper.getMyIndex(params);
		}
		// The loop below writes computed values into the entities of this page's list, so the
		// returned PageInfo carries them. Unlike queryAll, paramDate is not set on each entity.
		PageInfo<CommonEntity> pageInfo = new PageInfo<CommonEntity>(list);
		String reportDate = String.valueOf(params.get("paramDate")).replaceAll("-", "");
		String indexExpr = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("reportDate", params.get("reportDate").toString());
		map.put("paramDate", params.get("paramDate").toString());
		map.put("frequency", params.get("frequency").toString());
		map.put("prevPeriod", "-1");
		String currencyType = params.get("currencyType").toString();
		String organName = "";
		for (CommonEntity entity : pageInfo.getList()) {
			final String oId = entity.getString("organId");
			Hook<ReportValue, String> hk = reportDataService.getIndexValues(oId, reportDate);
			organName = (String) treeCacheService.getChildrens("", oId, 1).get(oId);
			try {
				indexExpr = entity.getString("indexSetCode").concat(".").concat(entity.getString("indexItemCode"));
				String indexItemTarget = entity.getString("indexSetCode") + "." + entity.getString("indexItemCode");
				if(!currencyType.equals("-1")){
					indexExpr = indexExpr.concat( "." + currencyType);
					indexItemTarget = indexItemTarget + "." + currencyType;
				}
				indexExpr = indexExpr.concat( "." ).concat(entity.getString("indexTargetCode"));
				indexItemTarget = indexItemTarget + "." + entity.getString("indexTargetCode");

				entity.put("indexItemTarget", indexItemTarget);
				ReportValue rv = hk.process(indexExpr);
				entity.put("indexValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				map.put("str", indexExpr);
				rv = hk.process(getPrevPeriodValue(map));
				entity.put("prevPeriodValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				rv = hk.process("pc(" + indexExpr + ")");
				entity.put("prevYearValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				rv = hk.process("pb(" + indexExpr + ")");
				entity.put("yearAtFirstValue", calc(rv.toString(),params.get("currencyUnit").toString()));
				
				entity.put("organId", oId);
				entity.put("organName", organName);
				
				entity.put("currencyUnit", params.get("currencyUnit").toString());
				entity.put("currencyType", currencyType);
			} catch (Exception e) {
				entity.put("indexValue", 0);
				entity.put("prevPeriodValue", 0);
				entity.put("prevYearValue", 0);
				entity.put("yearAtFirstValue", 0);
				entity.put("organId", oId);
				entity.put("organName", organName);
				
				entity.put("currencyUnit", params.get("currencyUnit").toString());
				entity.put("currencyType", currencyType);
			}
			
		}
		return pageInfo;
	}

	/**
	 * Returns "0" for an empty value and the value unchanged when unit is "-1". Otherwise it
	 * divides by unit and formats with grouping and up to ten fraction digits. Example: "12345.6"
	 * over "10000" gives "1.23456", and "1234567" over "1" gives "1,234,567". divide without a
	 * scale throws an ArithmeticException when the quotient does not terminate, such as "1" over
	 * "3"; callers catch this and fall back to zeros.
	 */
	public String calc(String num,String unit){
		if(num.equals("")){
			return "0";
		}
		if(unit.equals("-1")){
			return num;
		}
		BigDecimal num1 = new BigDecimal(num);  
		BigDecimal result = num1.divide(new BigDecimal(unit));
		DecimalFormat df = new DecimalFormat(",###.##########");
		return df.format(result);
	}
	
	public String getPrevPeriodValue(Map<String, String> map) throws ParseException{
		// map needs prevPeriod (an integer string), frequency and str. A prevPeriod that is not an
		// integer throws a NumberFormatException.
		Integer prevPeriod = Integer.parseInt(map.get("prevPeriod"));
        // 根据不同的频度函数，构造最终传递的报表表达式
        String function = "";
        // Frequencies "0" to "5" choose the wrapping function. For example, frequency "3", str
        // "S1.I1.T1" and prevPeriod -2 give "ps(S1.I1.T1,-2)". Any other frequency returns an
        // empty string, and a null frequency throws a NullPointerException.
        switch (map.get("frequency")) {
            case "0":
                function = "pd(" + map.get("str") + "," + prevPeriod + ")";
                break;
            case "1":
                function = "pt(" + map.get("str") + "," + prevPeriod + ")";
                break;
            case "2":
                function = "pm(" + map.get("str") + "," + prevPeriod + ")";
                break;
            case "3":
                function = "ps(" + map.get("str") + "," + prevPeriod + ")";
                break;
            case "4":
                function = "ph(" + map.get("str") + "," + prevPeriod + ")";
                break;
            case "5":
                function = "py(" + map.get("str") + "," + prevPeriod + ")";
                break;
        }
        return function;
	}
	



	/*
	 批量查询多个机构在同一报表日期下的同一指标值
	*/
	public List<CommonEntity> queryBatchIndexValue(List<String> organids, String reportDate, 
		String indexSetCode, String indexItemCode, String indexTargetCode) {

		List<CommonEntity> list = new ArrayList<CommonEntity>();
		// A null or empty organ list returns an empty list without any query.
		if(organids==null || organids.size()==0)
		{
			return list;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		//获取到指标属性的设置
		params.put("indexSetCode", indexSetCode);
		params.put("indexItemCode", indexItemCode);
		params.put("indexTargetCode", indexTargetCode);

		List<CommonEntity> indexList = myIndexMapper.getMyIndex(params);
		// The index definition must match exactly one row; zero or several rows give an empty
		// result.
		if(indexList==null || indexList.size()!=1)
		{
			return list;
		}
		CommonEntity indexEntity = indexList.get(0);

		reportDate = reportDate.replaceAll("-", "");
		for(String organId : organids){
			Hook<ReportValue, String> hk = reportDataService.getIndexValues(organId, reportDate);
			try {
				// Each organ gets its own copy of the definition row. The copy holds that organ's
				// id, a target path without the set code, and the raw engine value, which is not
				// scaled by calc. An organ whose lookup fails is skipped.
				CommonEntity entity = new CommonEntity(); 
				entity.setAll(indexEntity);

				entity.set("organId", organId);			
				entity.put("indexItemTarget", indexItemCode + "." + indexTargetCode);

				ReportValue rv = hk.process(indexSetCode.concat(".").concat(indexItemCode).concat(".").concat(indexTargetCode));
				entity.put("indexValue", rv.toString());

				list.add(entity);
			} catch (Exception e) {
				//取值失败的机构跳过
			}
		}
		return list;
	}	

	/*
	 批量查询同一机构在多个报表日期下的同一指标值
	*/
	public List<CommonEntity> queryBatchDateIndexValue(List<String> reportDates, String organId, 
		String indexSetCode, String indexItemCode, String indexTargetCode) {

		List<CommonEntity> list = new ArrayList<CommonEntity>();
		// A null or empty date list returns an empty list without any query.
		if(reportDates==null || reportDates.size()==0)
		{
			return list;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("indexSetCode", indexSetCode);
		params.put("indexItemCode", indexItemCode);
		params.put("indexTargetCode", indexTargetCode);

		List<CommonEntity> indexList = myIndexMapper.getMyIndex(params);
		if(indexList==null || indexList.size()!=1)
		{
			return list;
		}
		CommonEntity indexEntity = indexList.get(0);

		for(String reportDate : reportDates)
		{
			// Hyphens are stripped from each date, and the stripped form is stored on the entity
			// as reportDate. A date whose lookup fails is skipped and the rest are still returned.
			reportDate = reportDate.replaceAll("-", "");
			Hook<ReportValue, String> hk = reportDataService.getIndexValues(organId, reportDate);
			try {
				CommonEntity entity = new CommonEntity(); 
				entity.setAll(indexEntity);

				entity.set("organId", organId);	
				entity.set("reportDate", reportDate);		
				entity.put("indexItemTarget", indexItemCode + "." + indexTargetCode);

				ReportValue rv = hk.process(indexSetCode.concat(".").concat(indexItemCode).concat(".").concat(indexTargetCode));
				entity.put("indexValue", rv.toString());

				list.add(entity);
			} catch (Exception e) {
				//取值失败的日期跳过
			}
		}
		return list;
	}	
	
	
	/**
	 * 从我的关注列表删除
	 * @param delCollects
	 */
	public void delCollects(List<String> delCollects) {
		String userName = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		// Deletes only the current user's follow records for the given codes. Zero rows deleted
		// raises an exception.
		int count = myIndexMapper.delCollects(delCollects, userName);
		if (count == 0) {
			throw new RuntimeException("取消关注错误");
		}
	}

}
