/*
 * Serves the function-management pages. It returns view names under BasePath for the list page and
 * for the add/edit dialog. It also exposes JSON endpoints that page, save and delete
 * FunctionEntity rows through FunctionService. Each JSON endpoint catches any exception and
 * answers with a Result error instead of propagating it.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.dsmanager.model.FunctionEntity;
import com.renmefen.report.web.dsmanager.service.FunctionService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 函数管理
 * **/
@Controller
@RequestMapping("/report/function")
public class FunctionController extends BaseController {

	//url前缀
	String BaseUrl="report/function";

	// html前缀
	String BasePath = "report/dsmanager/function/";

	@Resource
	private FunctionService functionService;

	@Override
	protected String getBaseUrl() {
		return null;
	}

	@Override
	protected String getBasePath() {
		// BasePath ends with a slash, so view names are built by plain concatenation. For example,
		// "function" becomes report/dsmanager/function/function.
		return BasePath;
	}

	/**
	 * 进入函数配置页面
	 * **/
	@RequestMapping
	public String goFunction(){
		return BasePath+"function";
	}

	/**
	 * 获得函数数据
	 **/
	@RequestMapping("list")
	@ResponseBody
	public Object getFunctionList(@ModelAttribute("params") Map<String, Object> params){
		PageInfo<FunctionEntity> list;
		try{
			 // The request map bound as model attribute params reaches the service unchanged, and
			 // fastjson converts the returned page to JSON.
			 list=functionService.getFunctionByParams(params);
			 return JSONArray.toJSON(list);
		}catch(Exception e){
			return Result.errorResult();
		}
	}

	/**
	 * 添加或修改函数
	 * **/
	@RequestMapping("addOrUpdateFunction")
	@ResponseBody
	public Object addOrUpdateFunction(FunctionEntity functionEntity){
		try{
			//执行添加或修改
			functionService.addFunction(functionEntity);
			// The controller does not tell add from update; it hands the bound entity straight to
			// addFunction.
			return Result.successResult();
		}catch(Exception e){
			// Unlike the list and delete endpoints, this one passes the exception message into the
			// error result.
			return Result.errorResult(e.getMessage());
		}
	}

	/**
	 * 展示函数界面
	 * */
	@RequestMapping("{mode}/showlayer")
	public String showlayer(@PathVariable("mode") String mode, Integer pkid, Model model) {
		// All three paths return the same view. Only addOrUpdate mode with a pkid loads the entity
		// into the model as function, so only that case opens the view with existing data.
		if (mode.equals("addOrUpdate")) {
			if (pkid == null) {
				//新建函数页面
				return BasePath + "function-addorupdate";
			} else {
				//查询函数信息
				FunctionEntity function = functionService.selectByPrimaryKey(pkid);
				model.addAttribute("function", function);
				//编辑函数页面
				return BasePath + "function-addorupdate";
			}
		}
		return BasePath + "function-addorupdate";
	}

	/**
	 * 删除函数
	 * */
	@RequestMapping("delete")
	@ResponseBody
	public Object delete(Integer pkid){
		try{
			functionService.deleteByPrimaryKey(pkid);
			return Result.successResult();
		}catch(Exception e){
			// Any failure gives the same fixed message, whatever its cause.
			return Result.errorResult("删除函数错误");
		}
	}


}
