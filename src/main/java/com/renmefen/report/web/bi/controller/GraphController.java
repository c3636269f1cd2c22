/*
 * Spring MVC controller for BI graphs (charts). It serves page views and JSON endpoints. Page
 * handlers fill the Model and return template paths, mostly under BASE_PATH, while the JSON
 * handlers return Result or PageInfo objects. getBiData, getGraphData and getQuerys share one
 * pattern: they build an input DtoImpl that names the "report/biDataService" service and one of
 * its methods, pass it with an empty output DtoImpl to krmProcessService.doProcess, and wrap the
 * filled output with Result.dtoResult. Current-user details come from the "portalServiceImpl"
 * bean, looked up by name through SpringContextHolder inside each handler that needs them.
 */
package com.renmefen.report.web.bi.controller;

import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Maps;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.SysUser;
import com.renmefen.common.model.Valitation;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringConvert;
import com.renmefen.common.utils.SystemParamsUtils;
import com.renmefen.report.web.bi.model.BiFormat;
import com.renmefen.report.web.bi.service.BiDataService;
import com.renmefen.report.web.bi.service.BiFormatService;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportFormat;
import com.renmefen.report.web.design.service.ReportCollectService;
import com.renmefen.report.web.design.service.ReportDataLogService;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.util.DictionaryUtil;
import com.renmefen.report.web.util.ReportEntrySystemParamsHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(GraphController.BASE_URL) 
public class GraphController extends BaseController{
	
	/**
	 * Used without a trailing slash as the class-level request mapping; BASE_PATH below keeps the
	 * slash so view names can be appended directly, as in "report/bi/graph/graph-list".
	 */
	public static final String BASE_URL = "report/bi/graph";
	 
    private static final String BASE_PATH = "report/bi/graph/";
    
    @Resource
	private ReportService reportService;
	@Resource
	private ReportDataService reportDataService;
	@Resource
	private ReportCollectService reportCollectService;
	@Resource
	private ReportFormatService reportFormatService;
	@Resource
	private BiFormatService biFormatService;
	@Resource
	private BiDataService biDataService;
	@Autowired
	private DictionaryUtil dictionary;
	@Resource
	private ReportDataLogService reportDataLogService;
	@Resource
	private KrmProcessService krmProcessService;
    
    protected String getBaseUrl() {
    	return BASE_URL;
    }
     
    protected String getBasePath() {
    	return BASE_PATH;
    }    
	
	@Override
	protected String getBasePermission() {
		// Permission base handed to BaseController.
		return "design:report";
	}
    
    @RequestMapping
    public String enter(Model model) {
    	// The attribute is named userId but is filled from the portal's "userName" entry, unlike
    	// preview, which reads "userId".
    	PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
		String userId=ps.getPortalInfo("userName");
		model.addAttribute("userId", userId);
		
		model.addAttribute("reportTypeList", dictionary.getDictionaryListByType("reportType"));
    	return BASE_PATH+"graph-list";
    }
    
    /**
     * The action path segment selects the template: any action other than "goto" renders "graph-"
     * plus the action, so "preview" renders report/bi/graph/graph-preview.
     */
    @RequestMapping(value = "{action}/{graphId}",method = { RequestMethod.POST,RequestMethod.GET })
    public String preview(Model model,@PathVariable String action,@PathVariable String graphId,@RequestParam Map<String, Object> querys) {
    	// Only word characters and hyphens are accepted, so the action can only name a template
    	// inside the graph folder; a value such as "../x" fails with IllegalArgumentException
    	// before anything is added to the model.
    	if(action == null || !action.matches("[\\w-]+")) {
    		throw new IllegalArgumentException("无效的操作: " + action);
    	}
    	model.addAttribute("reportTypeList", dictionary.getDictionaryListByType("reportType"))
    	.addAttribute("action", action)
    	.addAttribute("graphId", graphId);
    	// For preview, the graphs visible to the current user are loaded as the navigation list,
    	// and they also supply a default graph when none was given.
    	if(StringUtils.equalsIgnoreCase(action, "preview")) {
    		Map<String,Object> gridParams=Maps.newHashMap();
    		PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
    		String userId = ps.getPortalInfo("userId");
    		gridParams.put("userId",userId);    		
    		List<CommonEntity> list=biFormatService.queryBiListByUser(gridParams);
    		if(StringUtils.isBlank(graphId)) {
    			for(CommonEntity ce:list) {
    				// The first graph flagged isIndex "1" overrides the graphId attribute and the
    				// loop stops; if none is flagged, the blank id stays in the model.
    				if("1".equals(ce.getString("isIndex"))) {
    					model.addAttribute("graphId", ce.getString("graphId"));
    					break;
    				}
    			}
    		}
    		model.addAttribute("navs", list);
    	}else if(StringUtils.equalsIgnoreCase(action, "goto")) {
    		// goto copies every request parameter into the model and renders the preview template,
    		// without loading the navigation list.
    		model.addAllAttributes(querys);
    		return BASE_PATH+"graph-preview";
    	}    	
    	return BASE_PATH+"graph-"+action;
    }
    
    @RequestMapping(value = "fontawesome",method = { RequestMethod.POST, RequestMethod.GET })
    public String fontawesome(Model model,@RequestParam Map<String, Object> params) {    	
    	model.addAllAttributes(params);
    	return BASE_PATH+"font-awesome";
    }
    
    @RequestMapping(value = "richText",method = { RequestMethod.POST, RequestMethod.GET })
    public String richText(Model model,@RequestParam Map<String, Object> params) {    	
    	// The content parameter is required; if it is missing, toString throws
    	// NullPointerException. Escaping runs before trimming, so "<b>" is rendered as
    	// "&lt;b&gt;".
    	String content = params.get("content").toString();
    	content = StringEscapeUtils.escapeHtml4(content);
		params.put("content", content.trim());
    	model.addAllAttributes(params);
    	return BASE_PATH+"rich-text";
    }
    
    @RequestMapping(value = "distribute",method = { RequestMethod.POST, RequestMethod.GET })
    public String distribute(String graphId,Model model,@RequestParam Map<String, Object> params) {  
    	model.addAllAttributes(params);
    	List<SysUser> users =biFormatService.findUserByGraphId(graphId);
    	// The graph id is exposed to the view under the name roleId, next to the users bound to
    	// that graph.
    	model.addAttribute("users", users)
    	.addAttribute("roleId", graphId);
    	return BASE_PATH+"graph-distribute";
    }
    
    @RequestMapping(value = "saveuser", method = RequestMethod.POST)
	@ResponseBody
	public Result saveUserRole(@ModelAttribute BiFormat biFormat){
		logger.info("开始保存绑定的用户");
		checkPermission("update");
		// Success depends only on saveUserBind reporting more than zero affected rows.
		int count =  biFormatService.saveUserBind(biFormat);
		if(count > 0){
			return Result.successResult();
		}
		return Result.errorResult();
	}
    
    @SuppressWarnings({ "rawtypes" })
	@RequestMapping(value = "getBiData/{graphId}",method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Result getBiData(@RequestParam Map<String,Object> params,@PathVariable String graphId){
    	// Valitation.valit returns an empty string when the check passes; any other string is sent
    	// back as the error message and the process service is not called.
    	String forTest = Valitation.valit(new Object[][] {
    		{"null", graphId, "", "图表id不能为null"}
    	});
    	if(!forTest.equals("")){
    		return Result.errorResult(forTest);
    	}
    	DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		// __csname and __mdname name the service and method that doProcess dispatches to; the
		// graph id travels in the same DTO as the only business field.
		in.put("__processType", 0);
		in.put("__csname", "report/biDataService");
		in.put("__mdname", "getBiData");
		in.put("graphId", graphId);
		krmProcessService.doProcess(in, out);
		return Result.dtoResult(out);
    }
    
    @SuppressWarnings({ "rawtypes" })
	@RequestMapping(value = "getGraphData",method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Result getGraphData(@RequestParam Map<String,Object> params) throws Exception{
    	// params.get("biformat") is dereferenced before validation, so a request without biformat
    	// throws NullPointerException instead of returning the validation message.
    	String forTest = Valitation.valit(new Object[][] {
    		{"null", params.get("biformat").toString(), "", "bi报文不能为null"}
    	});
    	if(!forTest.equals("")){
    		return Result.errorResult(forTest);
    	}
    	DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("__processType", 0);
		in.put("__csname", "report/biDataService");
		in.put("__mdname", "getGraphData");
		// The whole request map is forwarded under the key "params", so the service sees every
		// field the client sent, biformat included.
		in.put("params", params);
		krmProcessService.doProcess(in, out);
		return Result.dtoResult(out);
    	
    }
    
    @SuppressWarnings({ "rawtypes" })
	@RequestMapping(value = "saveFormat",method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
	public Result saveformat(Model model,@RequestParam Map<String,Object> params){
    	String graphId = (String) params.get("graphId");
    	String dataFormat = (String) params.get("dataFormat");
    	String layoutFormat = (String) params.get("layoutFormat");
    	// An existing record decides between insert and update. The insert also records graphName,
    	// graphType, the creator's userName and a "yyyy-MM-dd HH:mm:ss" timestamp, while the
    	// update changes only the data and layout formats.
    	BiFormat biFormat = biFormatService.getBiFormatById(graphId);
    	if (biFormat == null) {
    		PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
    		String createBy = ps.getPortalInfo("userName");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createTime = dateFormat.format(new Date().getTime());
    		String graphName = (String) params.get("graphName");
    		String graphType = (String) params.get("graphType");
    		int result = biFormatService.saveBiFormat(graphId, graphName, graphType, dataFormat, layoutFormat, createBy, createTime);
    		
    		// Exactly one affected row counts as success; zero or several report failure.
    		return result == 1 ? new Result(Result.SUCCESS, "保存成功") : new Result(Result.FAILURE, "保存失败");
    	} else {
    		int result = biFormatService.updateBiFormat(graphId, dataFormat, layoutFormat);
    		return result == 1 ? new Result(Result.SUCCESS, "更新成功") : new Result(Result.FAILURE, "更新失败");
    	}
    }
    
    @RequestMapping(value = "list", method = {RequestMethod.POST} )
    @ResponseBody
    public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params,Model model) {
    	// Share-permission conditions are added to the caller's params, so the page contains only
    	// graphs the user may see.
    	ShareService.joinSharePowerToParams(params);
    	if(params.containsKey("sortC")){
    		// The client sends the sort column in camel case, and it is converted to underscore
    		// form before reaching the query.
    		params.put("sortC", StringConvert.camelhumpToUnderline(params.get("sortC").toString()));
    	}
        PageInfo<CommonEntity> page = biFormatService.queryPageInfo(params);
        // Every list request also prints the page contents as JSON to standard output.
        System.out.println(JSONArray.toJSONString(page.getList()));
        return page;
    }
    
    
    
    @RequestMapping("addReport")
	public String addReport(Model model) {
		// The blank format is deserialized, given the system parameters and serialized again, so
		// the designer opens with those parameters already present.
		String formatJson = ReportEntryBuilder.getEmptyFormatJson();
		ReportEntry entity = ReportEntryBuilder.deserializer(formatJson);
		ReportEntrySystemParamsHelper.setSystemParams(entity);//添加系统参数
		PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
		String organId = ps.getPortalInfo("userOrgan"); 
		model.addAttribute("formatJson", ReportEntryBuilder.serialize(entity));
		model.addAttribute("organCode", organId);
		model.addAttribute("agencys", dictionary.getDictionaryListByType("agencyType"));
		// Renders the shared report designer view rather than a template under BASE_PATH.
		return "/report/design/reportformat";
	}
	/**
	 * 保存新建的报表及其空白格式
	 */
	@RequestMapping(value = "add", method = RequestMethod.POST)
	@ResponseBody
	public Result add(@ModelAttribute("params") Map<String,Object> params) {
		logger.info("开始添加报表");
		PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
		String organId = ps.getPortalInfo("userOrgan");
		Report r = new Report();
		r.setCode(((String) params.get("code")));
		r.setName((String) params.get("name"));
		// Hyphens are stripped, so a yyyy-MM-dd value is stored as yyyyMMdd; a missing beginDate
		// or endDate throws NullPointerException.
		r.setBeginDate(((String) params.get("beginDate")).replace("-", ""));
		r.setEndDate(((String) params.get("endDate")).replace("-", ""));
		r.setOrganCode(organId);
		r.setReportType((String) params.get("reportType"));
		r.setDescription((String) params.get("description"));
		// showOrder is optional; a value that is not an integer throws NumberFormatException.
		if(params.get("showOrder") != null){
		r.setShowOrder(Integer.valueOf((String) params.get("showOrder")));
		}
		String id = ps.getPortalInfo("userName");
		r.setCreateid(id);
		reportService.saveReport(r);
		// The blank format is saved under the same code, organ and date range as the report, which
		// is the key that format and del use later to find or remove it.
		reportFormatService.saveReportFormat(r.getCode(), r.getOrganCode(), r.getBeginDate(), r.getEndDate(), ReportEntryBuilder.getEmptyFormatJson());
		return Result.successResult(r);
	}
	
    @RequestMapping(value = "update", method = RequestMethod.POST)
    @ResponseBody
    public Result update(BiFormat biformat) {
        // Any exception from the update is swallowed and turned into a plain error result with no
        // message.
        try {
        	biFormatService.updateByPrimaryKeySelective(biformat);
        } catch (Exception e) {
            return Result.errorResult();
        }
        return Result.successResult();
    }
	
    @RequestMapping(value = "delete", method = RequestMethod.POST)
	@ResponseBody
	public Result del(@ModelAttribute Report report) {
		logger.info("开始删除报表");
		reportService.deleteReport(report);
		// The report is removed first and its format second, matched by code and date range but
		// not by organ.
		reportFormatService.deleteReportFormat(report.getCode(), report.getBeginDate(), report.getEndDate());
		return Result.successResult();
	}
    
    @RequestMapping(value = "batchdelete", method = RequestMethod.POST)
	@ResponseBody
	public Result batchdel(@RequestParam("graphIds[]") String[] graphIds) {
    	logger.info("开始删除图表");
    	// Ids are deleted one by one in array order, and success is returned without checking any
    	// per-id outcome.
    	for (String graphId : graphIds) {
    		biFormatService.deleteBiFormat(graphId);
		}
		return Result.successResult();
	}
    
    /**
	 * 启动格式化界面，显示指定日期、机构、报表的reportFormat
	 */
	@RequestMapping(value = "format/{organCode}/{repCode}/{beginDate}/{endDate}",method = { RequestMethod.POST, RequestMethod.GET })
	public String format(Model model,@PathVariable String organCode,@PathVariable String repCode,
			@PathVariable String beginDate,@PathVariable String endDate) {
		
		// If no format exists for this key, format is null and the next line throws
		// NullPointerException.
		ReportFormat format = reportFormatService.selectReportFormat(repCode, organCode, beginDate, endDate);
		ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
		ReportEntrySystemParamsHelper.setSystemParams(entity);//添加系统参数
		// reportFormatId is set to the repCode/beginDate/endDate path, for example
		// "R01/begin/end", so the designer can identify what it is editing.
		ReportEntrySystemParamsHelper.setSystemParams(entity, "reportFormatId", repCode + "/" + beginDate + "/" + endDate);
		format.setReportFormat(ReportEntryBuilder.serialize(entity));
		model.addAttribute("format", format);
		model.addAttribute("organCode", organCode);
		model.addAttribute("repCode", repCode);
		model.addAttribute("beginDate", beginDate);
		model.addAttribute("endDate", endDate);
		return "/report/design/reportformat";
	}

    
    /**
     * "_new" is always allowed. Any other id is allowed only if it appears in the full, unpaged
     * (isPage false) list of graphs the current user may see. List.contains compares with equals,
     * so the stored graphId values must be Strings to match.
     */
    private boolean checkSharePremession(String graphId) {
    	if(graphId.equals("_new")) return true;
    	Map<String, Object> params=new LinkedHashMap<>();
    	params.put("isPage", false);
    	ShareService.joinSharePowerToParams(params);
    	PageInfo<CommonEntity> page = biFormatService.queryPageInfo(params);
    	List<Object> list=new ArrayList<>();
    	for(CommonEntity ce:page.getList()) {
    		list.add(ce.get("graphId"));
    	}
    	return list.contains(graphId);
    }
	
    @RequestMapping(value ="{mode}/showlayer", method = {RequestMethod.POST,RequestMethod.GET})
   	public String showLayer(Model model,@PathVariable String mode,@RequestParam Map<String, Object> params) throws SQLException {
    	// Each mode maps to its own view; an unknown mode returns an empty view name.
    	if (StringUtils.equals("share", mode)) {
			model.addAttribute("shareOrganTreeConfig",SystemParamsUtils.getSystemParamByKey("report", "shareOrganTree"));
			model.addAttribute("graph", params);
			return "report/design/report/report-share";
		} else if (StringUtils.equals("collect", mode)) {
			model.addAttribute("graphId", params.get("graphId"));
			model.addAttribute("graphName", params.get("graphName"));
			model.addAttribute("catalogType", "graph");
			return "report/design/report/report-collect";
		} else if (StringUtils.equals("collectManage", mode)) {
			return "report/bi/graph/graph-collect-list";	
		} else if (StringUtils.equals("update", mode)) {
			// Editing needs a graphId; without one a RuntimeException is thrown before any lookup.
			if(params.get("graphId")==null)
				throw new RuntimeException("没有图表ID 无法编辑！！！");
			model.addAttribute("reportTypeList", dictionary.getDictionaryListByType("reportType"));
			model.addAttribute("graph",biFormatService.selectByPrimaryKey(params.get("graphId")));
			return "report/bi/graph/graph-update";
		} else {
			return "";
		}
    	
    }
    
    
    @RequestMapping(value ="getAllUserExceptLoginUser")
    @ResponseBody
    public PageInfo<CommonEntity> getUsersExceptLoginUser(@RequestParam Map<String, Object> params) {
    	// PageHelper.startPage reads the paging settings from params and applies them to the next
    	// query run on this thread, so it has to come just before the portal query.
    	PageHelper.startPage(params);
    	PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
    	return new PageInfo(ps.getUsersExceptLoginUser(params));
    }
    
    @RequestMapping(value ="listForRoles")
    @ResponseBody
    public PageInfo<CommonEntity> getAllRoles(@RequestParam Map<String, Object> params){
    	PageHelper.startPage(params);
    	PortalService ps=(PortalService)SpringContextHolder.getBean("portalServiceImpl");
    	return new PageInfo(ps.getAllRoles(params));
    }
    
    @ResponseBody
    @RequestMapping(value="checkGraphId")
    public Boolean checkGraphId(String graphId){
    	// Returns true when no graph has this id, meaning the id is still free to use.
    	if(biFormatService.selectByPrimaryKey(graphId) !=null){
    		return false;
    	}else{
        	return true;
    	}
    	
    }
    
    @RequestMapping(value="graphCollectData")
    @ResponseBody
    public Object collectData() {
    	return biFormatService.collectData();
    }
    
    @RequestMapping(value="export")
    public void graphExport(String jsonString,
            HttpServletResponse response) throws IOException 
    {
    	// The service writes the export straight to the response, so this handler renders no view.
    	biFormatService.exportGraph(jsonString,response);
    }
    
    @RequestMapping(value="import")
    @ResponseBody
    public Object graphImport(MultipartFile file) throws IOException, CloneNotSupportedException
    {
        // Any exception from the import becomes an error result carrying the exception's message
        // instead of propagating.
        try 
        {
            biFormatService.importGraph(file);
            return Result.successResult();
        }
        catch (Exception e)
        {
            return Result.errorResult(e.getMessage());
        }
    }
    
    @RequestMapping(value="getShareGraphs")
    @ResponseBody
    public Object getGraphTree() {
    	return  biFormatService.getGraphTreeByShare();
    }
    
    
    
    /**
     * Same dispatch pattern as getBiData, this time calling getQuerys on the BI data service for
     * the given graph id.
     */
    @RequestMapping(value = "getQuerys/{graphId}",method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object getQuerys(@PathVariable String graphId) throws Exception{
    	String forTest = Valitation.valit(new Object[][] {
    		{"null", graphId, "", "图表编号不能为null"}
    	});
    	if(!forTest.equals("")){
    		return Result.errorResult(forTest);
    	}
    	DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("__processType", 0);
		in.put("__csname", "report/biDataService");
		in.put("__mdname", "getQuerys");
		in.put("graphId", graphId);
		krmProcessService.doProcess(in, out);
		return Result.dtoResult(out);
    	
    }
}
