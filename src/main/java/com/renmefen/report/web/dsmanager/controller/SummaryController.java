/*
 * Spring MVC controller under "report/summary" that renders the summary and task-setting pages and
 * runs index-set summarization, either at once or as a stored task. sumReportData chooses its path
 * by tree level. At level 3 it totals the data of the node's descendant organizations through
 * ReportDataService.sumReportData, and at any other level it runs ReportDataService.execute on the
 * node read from the tree cache. sumReportDataInTask packs the same inputs into a JSON parameter
 * string and saves a task record through TaskService.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.quartz.web.model.Task;
import com.renmefen.quartz.web.service.TaskService;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.model.Node;
import com.renmefen.report.web.util.DictionaryUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("report/summary")
@Controller
public class SummaryController extends BaseController {

	public static final String BASE_URL = "/summary";
	/**
	 * View prefix, so "summary" resolves to "report/dsmanager/summary/summary".
	 */
	private static final String BASE_PATH = "report/dsmanager/summary/";

	@Resource
	private ReportDataService reportDateService;

	@Autowired
	private DictionaryUtil dictionary;

	@Resource
	TreeCacheService treeCacheService;
	
	/**
	 * The bean name picks one specific TaskService bean.
	 */
	@Resource(name = "qrtztaskservice")
    private TaskService taskService;
	
	/**
	 * With no path given, this handler answers the controller's base mapping itself.
	 */
	@RequestMapping
	public String toFormula(Model model) {
		logger.info("跳转指标汇总页面!");
		// 指标集类型字典
		model.addAttribute("indexsetList", dictionary.getDictionaryListByType("indexsettype"));
		return BASE_PATH + "summary";
	}
	
	@RequestMapping("/more")
	public String more() {
		logger.info("跳转人物设置页面!");
		return BASE_PATH  + "task";
	}

	@RequestMapping("/sumReportData")
	@ResponseBody
	public Object sumReportData(String treeId,int level,String nodeId,
			String indexsetCodes, String reportdate,String frequency) {
		// Level 3 sums the node's children into it, and every other level runs the per-node
		// execute path instead.
		if(level == 3) {
			// An empty indexsetCodes string still yields one element, the empty string.
			String[] code = indexsetCodes.split(",");
			logger.info("指标集编码:" + Arrays.toString(code));
			//获取所有子机构
			List<String> agency = treeCacheService.getChildren(treeId,nodeId,1);
			// The child list includes the node itself, so removing it leaves only the descendants
			// to be summed.
			agency.remove(nodeId);
			// Joins the ids with commas, e.g. ["A","B"] becomes "A,B".
			String subOrganIds =StringUtils.join(agency.toArray(),",");
			// Hyphens are stripped from the date, so "yyyy-MM-dd" becomes "yyyyMMdd".
			reportDateService.sumReportData(code, reportdate.replaceAll("-", ""),nodeId,subOrganIds,frequency);
		} else {
			String[] code = indexsetCodes.split(",");
			// The static cache is keyed by tree id and then node id. An unknown tree id gives null
			// and throws a NullPointerException on the next get.
			Map<String, Map<String, Node>> dicCache = TreeCacheService.getDicCache();
			Node node = dicCache.get(treeId).get(nodeId);
			reportDateService.execute(code, reportdate.replaceAll("-", ""),node,frequency);
		}
		return Result.successResult();
	}
	
	@RequestMapping("sumReportDataInTask")
	@ResponseBody
	public Object sumReportDataInTask(String treeId,int level,String nodeId,
			String indexsetCodes, String reportdate,Task task,String frequency) {
		// These parameters are stored as a JSON string on the task.
		Map<String,String> taskParam = new HashMap<>();
		taskParam.put("indexsetCodes",indexsetCodes);
		// The date is stored without hyphens, the same form that sumReportData passes on.
		taskParam.put("reportdate",reportdate.replaceAll("-", ""));
		taskParam.put("level",String.valueOf(level));
		taskParam.put("treeId",treeId);
		taskParam.put("nodeId",nodeId);
		taskParam.put("frequency",frequency);
		
		DtoImpl in = new DtoImpl();
        // Each saved task gets a fresh random UUID as its primary key.
        in.put("pkid", UUID.randomUUID().toString());
        in.put("taskName", task.getTaskName());
        // The bound Task must carry both a group and a flow, or these calls throw.
        in.put("groupId", task.getTaskGroup().getPkid());
        in.put("flowId", task.getTaskFlow().getPkid());
        in.put("taskParam", JSONObject.toJSONString(taskParam));
        in.put("taskType", 0);
        // The processor is recorded as a fully qualified class name string.
        in.put("taskProcessor","com.renmefen.report.web.design.service.SummaryData");
        in.put("taskDesc", "");
        this.taskService.saveTask(in);
		return Result.successResult();
	}

	@RequestMapping(value = "{mode}/showlayer", method = { RequestMethod.POST, RequestMethod.GET })
	public String showLayer(Model model, @PathVariable String mode, @ModelAttribute Report report) {
		String path = "";
		// Only "task", in any letter case, selects a page. Any other mode leaves path empty, so
		// BASE_PATH alone is returned.
		if (StringUtils.equalsIgnoreCase(mode, "task")) {
			logger.info("任务设置页面");
			// The caller's casing is kept, e.g. mode "TASK" yields
			// "report/dsmanager/summary/TASK".
			path = mode;
		}
		return BASE_PATH + path;
	}

	@Override
	protected String getBaseUrl() {
		return null;
	}

	@Override
	protected String getBasePath() {
		return null;
	}
}
