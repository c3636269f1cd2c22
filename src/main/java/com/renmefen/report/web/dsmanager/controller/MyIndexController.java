/*
 * Serves a user's followed-indicator list under "report/myindex": it renders two views, takes JSON
 * to follow entries, removes them, and answers data queries. The dictionary, trend-map and
 * query-all endpoints first check the request map with Valitation.checkMap. They then fill an
 * input DtoImpl with "__processType" 0, "__csname" "report/myIndexService" and a "__mdname" naming
 * the target method. That DtoImpl goes to krmProcessService.doProcess, and the output DtoImpl is
 * wrapped with Result.dtoResult. Add and delete endpoints call myIndexService directly and turn
 * any exception into an error Result. The list and query-all paths clean any "sortC" sort column
 * and scope results with the portal's current userName.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringConvert;
import com.renmefen.report.web.dsmanager.model.MyIndexEntity;
import com.renmefen.report.web.dsmanager.service.MyIndexService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <pre> 信息管理 控制类.</pre>
 */

@Controller
@RequestMapping("report/myindex")
public class MyIndexController extends BaseController {

    /**
     * View-name prefix used by toTrendMap; enter spells the same prefix out literally.
     */
    private static final String BASE_PATH = "report/dsmanager/indicatorgeneration/";
    @Resource
    private MyIndexService myIndexService;
	
	@Autowired
	private KrmProcessService krmProcessService;
	
	
	/**
	 * Passes the servlet response itself to the "exportMyIndex" process method, so any output is
	 * written there; nothing is returned and exceptions are not caught here.
	 */
	@RequestMapping(value = "/exportMyIndex")
	public void exportCheckResult(HttpServletResponse response,@RequestParam Map<String, Object> map) throws Exception{
		DtoImpl in=new DtoImpl();
		DtoImpl out=new DtoImpl();
		in.put("__processType", 0);
		in.put("__csname", "report/myIndexService");
		in.put("__mdname", "exportMyIndex");
		in.put("response", response);
		in.put("params", map);
		krmProcessService.doProcess(in, out);
}
	
	/**
	 * Copies every request parameter into the model under "params", and the view resolves to
	 * report/dsmanager/indicatorgeneration/trend_map.
	 */
	@RequestMapping("/toTrendMap")
	public ModelAndView toTrendMap(@RequestParam Map<String, Object> params) {
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.addObject("params", params);
		modelAndView.setViewName(BASE_PATH+"trend_map");
		return modelAndView;
	}
	@RequestMapping("addBatch")
	@ResponseBody
	public Object addBatchMyIndex(String json){
		try{
			// Turns HTML entities such as &quot; back into quotes before fastjson parses the
			// array, so an escaped payload still yields MyIndexEntity objects.
			List<MyIndexEntity> list = JSONArray.parseArray(StringEscapeUtils.unescapeHtml4(json), MyIndexEntity.class);
			for(MyIndexEntity myIndexEntity : list){
				//设置创建人、创建时间
				PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
				myIndexEntity.setUserName(ps.getPortalInfo("userName"));
				myIndexEntity.setCreateTime(DateUtils.getDate().replaceAll("-", ""));
			}
			// Runs only after all entries are stamped; a parse, lookup or insert failure returns
			// the batch error message.
			myIndexService.insertBatch(list);
    		return Result.successResult();
		}catch(Exception e){
			this.logger.error(e.getMessage(), e);
    		return Result.errorResult("批量新增关注失败!");
		}
	}
	
	
	@RequestMapping("addMyIndex")
	@ResponseBody
	public Object addMyIndex(String json){
		try{
			// Unlike addBatch, this path sets no user name or creation time on the entity before
			// saving it.
			json = StringEscapeUtils.unescapeHtml4(json);
			myIndexService.addMyIndex(JSON.parseObject(json,MyIndexEntity.class));
    		return Result.successResult();
		}catch(Exception e){
			this.logger.error(e.getMessage(), e);
    		return Result.errorResult("关注失败!");
		}
	}
	
	@RequestMapping("delMyIndex")
	@ResponseBody
	public Object delMyIndex(String str){
		try{
			myIndexService.delMyIndex(str);
    		return Result.successResult();
		}catch(Exception e){
			this.logger.error(e.getMessage(), e);
    		return Result.errorResult("取消关注失败!");
		}
	}
	
	@RequestMapping(value = "/queryDicData")
	@ResponseBody
	public Object queryDicData(@RequestParam Map<String, Object> params) {
		// A non-null message means the map failed validation, and it is returned as the error
		// before any processing.
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg);
		}
		DtoImpl in=new DtoImpl();
		DtoImpl out=new DtoImpl();
		// Only the "type" value is forwarded, not the whole parameter map.
		in.put("type", params.get("type"));
		in.put("__processType", 0);
		in.put("__csname", "report/myIndexService");
		in.put("__mdname", "getDicData");
		try {
			krmProcessService.doProcess(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.errorResult();
		}
		return Result.dtoResult(out);
	}
	
	/**
	 * 查询趋势图数据
	 * @param params 请求参数
	 * @return
	 */
	@RequestMapping(value = "/queryTrendMapData")
	@ResponseBody
	public Object queryTrendMapData(@RequestParam Map<String, Object> params) {
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg);
		}
		
		DtoImpl in=new DtoImpl();
		DtoImpl out=new DtoImpl();
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/myIndexService");
		in.put("__mdname", "queryTrendMapData");
		try {
			krmProcessService.doProcess(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.errorResult();
		}
		return Result.dtoResult(out);
	}
	
	
	@RequestMapping(value = "/queryAll")
	@ResponseBody
	public Object queryAll(@RequestParam Map<String, Object> params) {
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg);
		}
		
		// The sort column is rewritten or dropped before it reaches the query.
		if(params.containsKey("sortC")){
			//将sql字段转下划线 
			putSortColumn(params);
		}
		
		PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
		// Overwrites any client-sent userName, so results are always limited to the logged-in
		// portal user.
		params.put("userName", ps.getPortalInfo("userName"));
		
		
		DtoImpl in=new DtoImpl();
		DtoImpl out=new DtoImpl();
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/myIndexService");
		in.put("__mdname", "queryAll");
		try {
			krmProcessService.doProcess(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.errorResult();
		}
		return Result.dtoResult(out);
	}
	
	@RequestMapping(value={"listMyIndex"}, method={RequestMethod.POST, RequestMethod.GET})
	@ResponseBody
	public PageInfo<CommonEntity> listMyIndex(@RequestParam Map<String, Object> params, Model model)
	{
		// Same sort and user scoping as queryAll, but without checkMap validation; the paged
		// result comes straight from the service.
		if (params.containsKey("sortC"))
		{
			putSortColumn(params);
			//将sql字段转下划线 
		}
		PortalService ps = (PortalService)SpringContextHolder.getBean("portalServiceImpl");
		params.put("userName", ps.getPortalInfo("userName"));
		return myIndexService.queryPageInfo(params);
	}
	
	@RequestMapping("delCollects")
	@ResponseBody
	public Object delCollects(String[] delCollects)
	{
		try
		{
			// If the request carries no delCollects values, the array is null, Arrays.asList
			// throws, and the catch returns errorResult.
			myIndexService.delCollects(Arrays.asList(delCollects));
			return Result.successResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return Result.errorResult();
	}

	/**
	 * Converts the camel-case column to underscores and keeps it only if it is one identifier or a
	 * dot-qualified pair; a value containing a space or comma, such as one with " desc" appended,
	 * fails the pattern and "sortC" is removed.
	 */
	private static void putSortColumn(Map<String, Object> params) {
		String column = StringConvert.camelhumpToUnderline(params.get("sortC").toString());
		if (column != null && column.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?")) {
			params.put("sortC", column);
		} else {
			params.remove("sortC");
		}
	}

	/**
	 * Both base hooks return null in this controller.
	 */
	protected String getBasePath() {
		return null;
	}

	protected String getBaseUrl() {
		return null;
	}
	/**
	 * Mapped with no extra path, so a request to "report/myindex" itself opens the list page.
	 */
	@RequestMapping
	public String enter(Model model) {
		return "report/dsmanager/indicatorgeneration/myIndex-list";
	}
}
