/*
 * Drives indicator generation over an organization tree and serves the indicator-system pages.
 * Generation first resolves the tree's root organization through TreeCacheService. It then picks
 * either the selected node alone (level 3) or the children the cache returns for that node. From
 * there it either computes report data at once through ReportDataService or saves one or more
 * scheduler tasks through TaskService, to be run later by the generator class they name. The
 * remaining handlers fill models or return JSON from the dictionary service, the data-set mapper
 * and the my-index service.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.quartz.web.model.Task;
import com.renmefen.quartz.web.service.TaskService;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.dictionary.service.DictionaryService;
import com.renmefen.report.web.dsmanager.mapper.DataSetMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.service.MyIndexService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.util.DictionaryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("report/indicator")
public class IndicatorGenerationController extends BaseController {

	public static final String BASE_URL = "/indicator";
	
	private static final String BASE_PATH = "report/dsmanager/indicatorgeneration/";
	
	@Resource
    private ReportDataService reportDateService;

    @Resource
    private DictionaryService dictionaryService;

    @Resource
    private DataSetMapper dataSetMapper;

    @Autowired
    private DictionaryUtil dictionary;
    
    @Resource
    TreeCacheService treeCacheService;
    
    @Resource
    private MyIndexService myIndexService;
    
    @Resource(name="qrtztaskservice")
    private TaskService taskService;
	
    

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }
	
    @RequestMapping
    public String toIndicatorgeneration(Model model) {
    	logger.info("跳转到指标生成页!");
        // The page receives the indexsettype dictionary entries as indexsetList.
        model.addAttribute("indexsetList",dictionary.getDictionaryListByType("indexsettype"));
        return BASE_PATH+"indicatorgeneration";
    }
    
	/**
	 * 指标生成
	 */
	@RequestMapping(value="/indicatorGenerat")
    @ResponseBody
    public Object indicator(String treeId,int level,String nodeId,String indexsetCode,String reportdate,String frequency) {
		
		// The root organization id is passed to generation as the top organization in both
		// branches below.
		String rootOrgId = treeCacheService.getRootId(treeId);
		
		List<CommonEntity> data = null;
		// Level 3 uses only the chosen node as the organ list; any other level asks the tree cache
		// for the node's children at that level. indexsetCode is comma separated, so A,B becomes
		// two codes, and dashes are removed from reportdate before it is passed on.
		if(level==3){
			String[] indexsetCodes = indexsetCode.split(",");
			String[] agency = new String[]{nodeId};
			data = reportDateService.generateReportData(rootOrgId,indexsetCodes,reportdate.replaceAll("-", ""),agency,frequency);	
		}else{
			List<String> agency = treeCacheService.getChildren(treeId, nodeId, level);
			String[] arrays = agency.toArray(new String[agency.size()]);
			
			String[] indexsetCodes = indexsetCode.split(",");
			data = reportDateService.generateReportData(rootOrgId,indexsetCodes,reportdate.replaceAll("-", ""),arrays,frequency);
		}
		
		return Result.successResult(data);
    }
	
	/**
	 * 指标生成结果
	 * @param data
	 * @param model
	 * @return
	 */
	@RequestMapping(value="makeResult")
    public String makeResult(String data, Model model){
		// unescapeHtml4 turns HTML entities back into characters, so a JSON string posted with
		// &quot; regains its quotes. A null or empty result falls back to the empty JSON array []
		// for the view.
		data =  StringEscapeUtils.unescapeHtml4(data);
		model.addAttribute("data",data!=null && !data.equals("")?data:"[]");
		return getBasePath()+"/makeResult";
	}
	
	/**
	 * 任务组中调用，指标异步计算
	 */
	@RequestMapping(value="/indicatorGeneratInTask")
    @ResponseBody
    public Object indicatorGeneratInTask(String treeId,int level,String nodeId,String indexsetCode,String reportdate, Task task,String frequency) {
		
		String rootOrgId = treeCacheService.getRootId(treeId);
		
		// Organs are picked the same way as in indicator, but nothing is computed here. The
		// parameters are stored as JSON in saved tasks whose processor is the generator class
		// named below.
		List<String> agency = null;
		if(level==3){
			agency = new ArrayList<String>();
			agency.add(nodeId);	
		}else{
			agency = treeCacheService.getChildren(treeId, nodeId, level);
		}
		
		Map<String,String> taskParam = new HashMap<String,String>();
		taskParam.put("topOrganId", rootOrgId);
		taskParam.put("indexsetCodes", indexsetCode);
		taskParam.put("reportdate", reportdate.replaceAll("-", ""));
		taskParam.put("frequency",frequency);
		
		// Up to and including 100 organs produce a single task under the given task name. A larger
		// list is split into chunks below.
		if(agency.size()<=100){
			taskParam.put("organs", StringUtils.join(agency.toArray(),","));
			
			DtoImpl in = new DtoImpl();
			// A fresh random UUID gives each saved task its own pkid.
			in.put("pkid",UUID.randomUUID().toString());
			in.put("taskName", task.getTaskName());
			in.put("groupId", task.getTaskGroup().getPkid());			
			in.put("flowId", task.getTaskFlow().getPkid());
			in.put("taskParam", JSONObject.toJSONString(taskParam));
			in.put("taskType", 0);
			in.put("taskProcessor", "com.renmefen.report.web.design.service.IndexsetGenerator");
			in.put("taskDesc", "");
			taskService.saveTask(in);
		}else{
			// 机构按每100个拆分为一个任务
			List<String> organs = new ArrayList<String>();
			// A chunk is flushed when it reaches 100 organs or at the last organ, and its name
			// suffix is i+1, the count of organs seen so far. For 250 organs this saves name_100,
			// name_200 and name_250, holding 100, 100 and 50 organs.
			for(int i=0;i<agency.size();i++){
				String organ = agency.get(i);
				organs.add(organ);
				
				if(organs.size()==100||i==agency.size()-1){
					// taskParam is shared across chunks and only organs is overwritten here. It is
					// serialized into this task right away, so each saved task keeps its own
					// chunk.
					taskParam.put("organs", StringUtils.join(organs.toArray(),","));
					
					DtoImpl in = new DtoImpl();
					in.put("pkid",UUID.randomUUID().toString());
					in.put("taskName", task.getTaskName()+"_"+(i+1));
					in.put("groupId", task.getTaskGroup().getPkid());			
					in.put("flowId", task.getTaskFlow().getPkid());
					in.put("taskParam", JSONObject.toJSONString(taskParam));
					in.put("taskType", 0);
					in.put("taskProcessor", "com.renmefen.report.web.design.service.IndexsetGenerator");
					in.put("taskDesc", "");
					taskService.saveTask(in);
					
					// Clearing starts the next chunk empty. Without it the list would grow past
					// 100 and never match the size test again.
					organs.clear();
				}
			}
		}
		
		return Result.successResult();
    }
	

    
    @RequestMapping("/indexType")
    @ResponseBody
    public List<DataSetEntity> indexType(@ModelAttribute("params")  Map<String, Object> params){
        // The portal service is looked up by bean name at call time. The current user name and
        // organ fill the query parameters, with the user name stored under both usetId and create.
        PortalService ps = (PortalService) SpringContextHolder
                .getBean("portalServiceImpl");
        String userId = ps.getPortalInfo("userName");
        String organCode = ps.getPortalInfo("userOrgan");
        params.put("usetId",userId);
        params.put("organCode",organCode);
        params.put("create", ps.getPortalInfo("userName"));
        List<DataSetEntity> list = dataSetMapper.getDataSetList(params);
        logger.info("数据为:"+list.toString());
        return list;
    }
    
    /**
     * 查询指标体系
     * **/
    @RequestMapping("search")
    public String indicator(@ModelAttribute("params")  Map<String, Object> params, Model model){
    	logger.info("-----指标体系查询-----");

    	//查询所有指标体系数据
        List<DictionaryEntity> indicatorList = dictionaryService.getDictionarysByType("indexsettype");
        model.addAttribute("indicatorList",indicatorList);

        //获得指标类别合计集合
        List<DictionaryEntity> classList = dictionaryService.getDictionarysByType("class");
        // Only class entries with no parent id count here. Their names become columns keyed
        // dicname0, dicname1 and so on in insertion order, so two such entries X and Y give
        // {dicname0: X, dicname1: Y}.
        List classNum=new LinkedList();

        //父id为null的类别名称添加到集合
        for(int i=0;i<classList.size();i++){
            if(classList.get(i).getParentId()==null){
                classNum.add(classList.get(i).getDicname());
            }
        }

        //把名称传配置信息中
        Map map=new LinkedHashMap();
        for(int i=0;i<classNum.size();i++){
            map.put("dicname"+i,classNum.get(i));
        }

        //我的指标合计
		model.addAttribute("MyIndexCount",myIndexService.getMyIndexCount());
        model.addAttribute("columns",map);
        //指标类别
		model.addAttribute("treeList", JSONArray.toJSON(dictionaryService.getDictionarysByType("class")));
        return BASE_PATH +"indicator";
    }

    /**
     * 获得指标体系表格当中的数据
     * **/
    @RequestMapping("list")
    @ResponseBody
    public PageInfo<CommonEntity> getIndicatorList(@ModelAttribute("params")  Map<String, Object> params){
		// The request map goes to the dictionary service unchanged, and its paged result is
		// returned as the response body.
		PageInfo<CommonEntity> list =dictionaryService.getIndicatorList(params);
		return list;
    }
}
