package com.renmefen.report.web.blue.controller;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.common.model.WorkFlowInstance;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringUtil;
import com.renmefen.report.web.blue.service.WorkFlowInstanceService;
import com.renmefen.report.web.blue.service.WorkFlowReportConfigService;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.workflow.service.WorkFlowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/report/workFlowInstance")
public class WorkFlowInstanceController extends BaseController {

	@Autowired
	private KrmProcessService krmProcessService;
	
	@Autowired
	private ReportService reportService;
	@Autowired
	private WorkFlowReportConfigService workFlowReportConfigService;
	/**
	 * This is the WorkFlowService, not the Activiti engine TaskService; the engine one is
	 * activitiTaskService below and is used here only to read task comments.
	 */
	@Autowired
	private WorkFlowService taskService;
	
	@Autowired
	private ShareService shareService;

	/**
	 * Turns process-definition IDs into display names in both task lists.
	 */
	@Autowired
	private RepositoryService repositoryService;
	/**
	 * Source of the finished tasks that doneList pages through.
	 */
	@Autowired
	private HistoryService historyService;
	@Autowired
	private org.activiti.engine.TaskService activitiTaskService;
	/**
	 * Looks up the report name of a process instance for each doneList row.
	 */
	@Autowired
	private WorkFlowInstanceService workFlowInstanceService;
	
	public static final String BASE_URL = "/report/workFlowInstance";
	/**
	 * View prefix returned by getBasePath; showlayer and toGenerateInstance build their view paths
	 * on it.
	 */
	public static final String BASE_PATH = "report/blue/workflow/";
	 
	@RequestMapping("/showlayer")
	public Object showlayer(){
		// Builds the path report/blue/workflow/task.
		return this.getBasePath()+"task";
	}
	
   /**
      * 查询 待办任务--状态(complete or todo)
      * @return
      */
    @RequestMapping("deal-task-list")
    @ResponseBody
     public Object todoList(@RequestParam Map<String,Object> params){      
      // Both "limit" and "offset" must be present and numeric: a missing key fails with
      // NullPointerException and a non-number with NumberFormatException. The whole params map,
      // these two keys included, is passed on to the service call below.
      int limit = Integer.parseInt(params.get("limit").toString());
      int start = Integer.parseInt(params.get("offset").toString());
      DtoImpl in = new DtoImpl();
      DtoImpl out = new DtoImpl();
      in.put("params", params);
      in.put("__processType", 0);//设置为非异步事务
      // The component name and method name choose what KrmProcessService runs; the code below
      // reads the result as a PageInfo stored under "pageInfo" in out.
      in.put("__csname", "report/workFlowInstanceService");
      in.put("__mdname", "getInstanceList");//调用方法
      this.krmProcessService.doProcess(in, out);//调用服务组件
      PageInfo<WorkFlowInstance> pageInfo=(PageInfo<WorkFlowInstance>) out.get("pageInfo");
      List<Map<String , Object>> list  =new ArrayList<Map<String,Object>>();
      for(WorkFlowInstance instance:pageInfo.getList()){
			String processInstanceId = instance.getInstanceId();
			String reportName = instance.getReportName();
			String organName = instance.getOrganName();
			String reportCode = instance.getReportCode();
			String organCode = instance.getOrganCode();
        	// Completed instances are skipped, so the response can hold fewer rows than the
        	// instances fetched; the open task is read only for instances still running.
        	if(!taskService.checkProInstanceComplete(processInstanceId)){
				// The row's taskId, name and url (the task's form key) all come from this single
				// task.
				Task task = taskService.todoList(processInstanceId);
                // A missing create time becomes an empty string rather than null, so createTime is
                // always a string.
                String createTime=task.getCreateTime()==null?"":DateUtils.formatDateTime(task.getCreateTime());
                String name=task.getName();
                String url = task.getFormKey();
                // One repository lookup per row to turn the definition ID into its display name.
                String processDefinitionName = repositoryService.getProcessDefinition(task.getProcessDefinitionId()).getName();
                Map<String , Object> map = new HashMap<String , Object>();
                map.put("createTime", createTime);
                map.put("name", name);
                map.put("url", url);
                map.put("taskId", task.getId());
                map.put("processDefinitionName", processDefinitionName);
                map.put("processInstanceId", processInstanceId);
                map.put("reportName", reportName);
                map.put("organName", organName);
                // The report code goes out under repCode, not reportCode; the start and end dates
                // are put as the instance returns them, without formatting.
                map.put("repCode",reportCode);
                map.put("organCode",organCode);
                map.put("beginDate",instance.getStartDate());
                map.put("endDate",instance.getEndDate());
                list.add(map);
        	}        	
        }      
        Map<Object , Object> resultMap = new HashMap<Object , Object>();
        // total is the count from the service's PageInfo, taken before completed instances were
        // dropped, so it can be larger than the size of list.
        resultMap.put("total", pageInfo.getTotal());
        resultMap.put("list", list);
       return resultMap;
     }
    
    @RequestMapping(value="/getAllRoles")
	@ResponseBody
	public Object getAllRoles() {
		// PortalService is fetched by bean name from the Spring context rather than injected.
		PortalService ps = (PortalService) SpringContextHolder
				.getBean("portalServiceImpl");
		String[] strArr = ps.getHoldRoleByUserId();
		List<Map<String,String>> list = new ArrayList<Map<String,String>> ();		
		Map<String,String> map = null;
		// Each entry must have the form id,name: for "r1,Admin" the row is {id: r1, name: Admin}.
		// Text after a second comma is dropped, and an entry without a comma throws
		// ArrayIndexOutOfBoundsException.
		for(String string :strArr){
			map = new HashMap<String,String>();
			map.put("id", string.split(",")[0]);
			map.put("name", string.split(",")[1]);
			list.add(map);
		}
		DtoImpl out = new DtoImpl();
		// Result.dtoResult builds the response from out, with the rows under resultList.
		out.put("resultList", list);
		return Result.dtoResult(out);
	}
	
	/**
	 * 生成实例
	 * @return
	 */
	@RequestMapping("/toGenerateInstance")
	public String toGenerateInstance(Model model){
		Map<String,Object> params = new HashMap<>();
		// params starts with isPage=false; ShareService.joinSharePowerToParams then adds to the
		// same map before reportService.queryPageInfo reads it.
		params.put("isPage", false);
		ShareService.joinSharePowerToParams(params);
		List<CommonEntity> list = reportService.queryPageInfo(params).getList();
		model.addAttribute("reportList", list);
		// Builds the generate_instance path, with the report list under reportList in the model.
		return this.getBasePath()+"generate_instance";
	}
	@RequestMapping("/list")
	@ResponseBody
	public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params) {
			
			// startPage must run right before the mapper query: PageHelper applies the paging it
			// reads from params to the next query on this thread, and the PageInfo built from that
			// result carries the page data.
			PageHelper.startPage(params);
			List<CommonEntity> list = null;
			PageInfo<CommonEntity> page = null;

			try {
				list = workFlowReportConfigService.queryPageInfo(params);
			} catch (Exception e) {
				e.printStackTrace();

			}
			page = new PageInfo<CommonEntity>(list);

			return page;
		}
	@RequestMapping("/saveInstance")
	@ResponseBody
	public Object saveInstance(@RequestParam Map<String,Object> params){
		
		// A non-null message from checkMap ends the request with an error result before the
		// service runs.
		String resultMsg = Valitation.checkMap(params);
		if(resultMsg !=null){
			return Result.errorResult(resultMsg, null);
		}
		
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		
		in.put("params", params);
		in.put("__processType", 0);//设置为非异步事务
		in.put("__csname", "report/workFlowInstanceService");//服务组件名
		in.put("__mdname", "saveInstance");//调用方法
		krmProcessService.doProcess(in, out);//调用服务组件
		
		// A non-null __errorMsg in out becomes an error result; otherwise out is returned through
		// Result.dtoResult.
		if(out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}
	
	    @RequestMapping("dealed-task-list")
	    @ResponseBody
	    public Object doneList(@RequestParam Map<String, Object> params){
	        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
	        // Finished tasks are filtered by this user name as assignee.
	        String userName = ps.getPortalInfo("userName");
	        //每页显示的条数
	        int limit = Integer.parseInt(params.get("limit").toString());
	        //从前台参数传过来的偏移量
	        int start = Integer.parseInt(params.get("offset").toString());
	        // rows counts every matching finished task; taskList is one page of the same query.
	        int rows = 0;
	        List<HistoricTaskInstance> taskList = null;
	        // A non-empty processDefinitionName is wrapped in % so the LIKE matches it anywhere in
	        // the name, e.g. "leave" becomes "%leave%".
	        if(!StringUtil.isEmpty(params.get("processDefinitionName"))){
	            // The page query repeats the count's filters and uses listPage(start, limit), so
	            // offset 20 and limit 10 give matching tasks 21 to 30.
	            rows = historyService.createHistoricTaskInstanceQuery().finished().taskAssignee(userName).processDefinitionNameLike("%"+params.get("processDefinitionName").toString()+"%").list().size();
	            taskList = historyService.createHistoricTaskInstanceQuery().finished().taskAssignee(userName).processDefinitionNameLike("%"+params.get("processDefinitionName").toString()+"%").listPage(start, limit);
	        }else{
	            rows = historyService.createHistoricTaskInstanceQuery().finished().taskAssignee(userName).list().size();
	            taskList = historyService.createHistoricTaskInstanceQuery().finished().taskAssignee(userName).listPage(start, limit);
	        }
	        Map map = new HashMap();
	        map.put("total", rows);
	        List list = new ArrayList();
	        for (int i = 0; i < taskList.size(); i++) {
	            Map properties = new HashMap<>();
	            HistoricTaskInstance task = taskList.get(i);
	            // createTime is the task's raw start time, while endTime is formatted and is put
	            // only when present.
	            properties.put("createTime", task.getStartTime());
	            if(StringUtil.isNotEmpty(task.getEndTime())){
	                properties.put("endTime", DateUtils.formatDateTime(task.getEndTime()));
	            }
	            properties.put("assignee", task.getAssignee());
	            properties.put("processDefinitionId", task.getProcessDefinitionId());
	            properties.put("processInstanceId", task.getProcessInstanceId());
	            // One mapper query per task for the report name; it is null when no
	            // act_pro_instance row has this instance ID.
	            properties.put("reportName", workFlowInstanceService.selectByInstanceId(task.getProcessInstanceId()));
	            properties.put("taskDefinitionKey",task.getTaskDefinitionKey());
	            properties.put("taskId",task.getId());
	            properties.put("processDefinitionName", repositoryService.getProcessDefinition(task.getProcessDefinitionId()).getName());
	            List<String> comments = new ArrayList<>();
	            // Only the full message text of each comment is kept, in the order the engine
	            // returns them.
	            for (Comment comment : activitiTaskService.getTaskComments(task.getId())) {
	                comments.add(comment.getFullMessage());
	            }
	            properties.put("comments", comments);
	            list.add(properties);
	        }
	        map.put("list", list);
	        return map;
	    }
	
    /**
     * Both overrides return the class constants; getBasePath is the prefix the view methods above
     * build on.
     */
    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }


}
