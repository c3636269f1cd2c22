/*
 * Serves the workflow report configuration page and two JSON endpoints under
 * /report/workFlowReportConfig. Both endpoints follow one pattern: validate params with
 * Valitation.checkMap, then pass them to the report/workFlowReportConfigService component through
 * KrmProcessService with the method name set in __mdname, and turn a non-null __errorMsg in the
 * output into an error result.
 */
package com.renmefen.report.web.blue.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/report/workFlowReportConfig")
public class WorkFlowReportConfigController extends BaseController {

	@Autowired
	private KrmProcessService krmProcessService;
	public static final String BASE_URL = "/report/workFlowReportConfig";
	/**
	 * Same view prefix as WorkFlowInstanceController, so both controllers build their view paths
	 * on one prefix.
	 */
	public static final String BASE_PATH = "report/blue/workflow/";
	
	/**
	 * 工作流里的报表规本配置
	 * @param model
	 * @return
	 */
	@RequestMapping("/toReportConfig")
	public String toGenerateInstance(Model model){
		
		// Builds the workflow_report_config path; the model is left untouched.
		return this.getBasePath()+"workflow_report_config";
	}
	
	/**
	 * 查询报表方案
	 * @param params
	 * @return
	 */
	@RequestMapping("/queryReportConfigList")
	@ResponseBody
	public Object queryReportConfigList(@RequestParam Map<String,Object> params){
		
		// A non-null message from checkMap stops the request before the service is called.
		String resultMsg = Valitation.checkMap(params);
		if(resultMsg !=null){
			return Result.errorResult(resultMsg, null);
		}
		
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		
		in.put("params", params);
		in.put("__processType", 0);//设置为非异步事务
		in.put("__csname", "report/workFlowReportConfigService");//服务组件名
		// Only __mdname differs between this endpoint and saveReportConfig; the component receives
		// params unchanged under "params".
		in.put("__mdname", "queryReportConfigList");//调用方法
		krmProcessService.doProcess(in, out);//调用服务组件
		
		if(out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}
	
	/**
	 * 保存工作流报表配置
	 * @param params
	 * @return
	 */
	@RequestMapping("/saveReportConfig")
	@ResponseBody
	public Object saveReportConfig(@RequestParam Map<String,Object> params){
		
		String resultMsg = Valitation.checkMap(params);
		if(resultMsg !=null){
			return Result.errorResult(resultMsg, null);
		}
		
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		
		in.put("params", params);
		in.put("__processType", 0);//设置为非异步事务
		in.put("__csname", "report/workFlowReportConfigService");//服务组件名
		// The result of saveReportConfig, or its __errorMsg, comes back in out.
		in.put("__mdname", "saveReportConfig");//调用方法
		krmProcessService.doProcess(in, out);//调用服务组件
		
		if(out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}
		
	  @Override
	    protected String getBaseUrl() {
	        return BASE_URL;
	    }

	    @Override
	    protected String getBasePath() {
	        return BASE_PATH;
	    }

}
