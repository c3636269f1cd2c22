/*
 * Spring MVC controller that manages dictionary entries of type "class". It renders the main page
 * with the class tree, a paged list, a JSON tree and the add/edit dialog, then saves or deletes
 * through DictionaryService. Save and delete report Result objects rather than throwing. BASE_PATH
 * prefixes every view name returned here.
 */
package com.renmefen.report.web.dictionary.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.dictionary.service.DictionaryService;
import com.renmefen.report.web.util.DictionaryUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 字典分类管理(分类管理)
 */
@Controller
@RequestMapping("report/dictionaryClass")
public class DictionaryClassController extends BaseController {
	
	public static final String BASE_URL = "/dictionaryClass";
	
	private static final String BASE_PATH = "report/dictionary/";

	
	@Resource
    private DictionaryService dictionaryService;
	
	@Resource
    private DictionaryUtil dictionary;

	@RequestMapping(value="/queryDicJsonData")
	@ResponseBody
	public Object queryDicJsonData(@RequestParam Map<String,Object> params){
		// dicType is required; if it is absent, toString throws NullPointerException. The list is
		// serialized by fastjson, so the response body is a JSON string.
		String dictype = params.get("dicType").toString();
		List<DictionaryEntity> dicList = dictionaryService.getDictionarysByType(dictype);
		return JSON.toJSONString(dicList);
	}
	
	/**
	 * 跳转到分类管理页面
	 */
	@RequestMapping
	public String goDicMain(Model model) {
		logger.info("跳转到字典管理页面");
		// The page receives every "class" entry as a flat JSON structure for its tree widget, the
		// same data the tree endpoint returns.
		model.addAttribute("treeList", JSONArray.toJSON(dictionaryService.getDictionarysByType("class")));
		return BASE_PATH + "class/dictionaryclass";
	}

	/**
	 * 查询分类信息
	 */
	@RequestMapping("list")
	public String getDictionaryList(@ModelAttribute("params") Map<String, Object> params,Model model) {
		logger.info("-----分页查询字典数据-----");
		PageInfo<DictionaryEntity> list = dictionaryService.getDictionaryList(params);
		model.addAttribute("page",list);
		return BASE_PATH + "class/dictionaryclass-list";
	}
		
	@RequestMapping("tree")
	@ResponseBody
	public Object getTree(@ModelAttribute("params") Map<String, Object> params) {
		logger.info("获得分类树");
		return JSONArray.toJSON(dictionaryService.getDictionarysByType("class"));
	}
	
	@RequestMapping("getClassTreeByDicId")
	@ResponseBody
	public Object getClassTreeByDicId(Integer dicId){
		// Tree building for a given dictionary id is left entirely to DictionaryUtil.
		return dictionary.getClassByType(dicId);
	}
	
	@RequestMapping(value="{mode}/showlayer",method=RequestMethod.POST)
	public String layer(@ModelAttribute("params") Map<String, Object> params,@PathVariable("mode") String mode,Model model) {
		
		// Edit mode needs dicid and loads the entry. A parent is loaded only when parentId is
		// present and non-empty.
		if(mode.equals("edit")){
			model.addAttribute("type", "update");
			model.addAttribute("dicclass", dictionaryService.getDictionaryById(Integer.valueOf(params.get("dicid").toString())));
			if(params.get("parentId")!=null && !params.get("parentId").toString().equals("")){
				model.addAttribute("pClass",dictionaryService.getDictionaryById(Integer.valueOf(params.get("parentId").toString())));
			}
			
		}
		
		// In add mode a parentId of "0" marks a top-level class, so no parent is loaded. Any mode
		// other than edit or add renders the form without a type.
		if(mode.equals("add")) {
			logger.info("-----跳转到新增分类界面-----");
			model.addAttribute("type", "add");
			if(params.get("parentId")!=null && !params.get("parentId").toString().equals("0")){
				model.addAttribute("pClass",dictionaryService.getDictionaryById(Integer.valueOf(params.get("parentId").toString())));
			}
		}
		return BASE_PATH + "class/dictionaryclass-saveorupdate";
	}
	
	/**
	 * 增加/修改分类信息
	 */
	@RequestMapping("addorUpdateDictionaryClass")
	@ResponseBody
	public Object addOrUpdateDictionaryClass(@ModelAttribute("params") Map<String, Object> params) {
		logger.info("新增或修改分类信息");
		// Built before the try block, so a missing dicname, dicvalue, parentId or description
		// throws NullPointerException out of this method instead of yielding an error result.
		DictionaryEntity dictionaryEntity=initDictionaryClass(params);
		try {
			// type is required and passed straight to the service. Any service exception is logged
			// and turned into Result.errorResult().
			dictionaryService.addOrUpdateDictionaryInfo(dictionaryEntity, params.get("type").toString());
		} catch (Exception e) {
			logger.error("新增或修改分类错误",e);
			return Result.errorResult();
		}
		return Result.successResult();
	}
	
	@RequestMapping("delete")
	@ResponseBody
	public Object delDictionaryClass(@ModelAttribute("params") Map<String, Object> params) {
		logger.info("删除分类信息");
		try {
			// dicid must be an integer string; a parse failure happens inside the try and also
			// becomes an error result.
			dictionaryService.delDictionaryInfo(Integer.valueOf(params.get("dicid").toString()));
		} catch (Exception e) {
			logger.error("删除分类错误",e);
			return Result.errorResult();
		}
		return Result.successResult();
	}
	
	/**
	 * dicid is set only when non-blank, so a new entry leaves it null. parentId "" or "0" leaves
	 * the parent unset, meaning top level. Dictype is always forced to "class" and status to "1".
	 */
	public DictionaryEntity initDictionaryClass(Map<String, Object> params){
		DictionaryEntity dictionaryEntity=new DictionaryEntity();
		if(params.get("dicid")!=null && !params.get("dicid").toString().equals("")){
			dictionaryEntity.setDicid(Integer.valueOf(params.get("dicid").toString()));
		}
		dictionaryEntity.setDicname(params.get("dicname").toString());
		dictionaryEntity.setDicvalue(params.get("dicvalue").toString());
		if(!params.get("parentId").toString().equals("") && !params.get("parentId").toString().equals("0")){
			dictionaryEntity.setParentId(Integer.valueOf(params.get("parentId").toString()));
		}
		
		dictionaryEntity.setDescription(params.get("description").toString());
		dictionaryEntity.setDictype("class");
		dictionaryEntity.setStatus("1");
		
		return dictionaryEntity;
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
