/*
 * Stores user-defined formula functions and looks them up by name. addFunction gives the body to
 * FunctionEngine first, then inserts or updates the record. Name lookups return the first stored
 * match. getAllFuncMap turns every stored function into a map from name to body.
 */
package com.renmefen.report.web.dsmanager.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ec.report.core.engine.fun.FunctionEngine;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.dsmanager.mapper.FunctionMapper;
import com.renmefen.report.web.dsmanager.model.FunctionEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/functionService")
public class FunctionService extends ServiceMybatis<FunctionEntity> {
	@Resource
	private FunctionMapper functionMapper;
	
	public void addFunction(FunctionEntity functionEntity){
		// 函数体交给函数引擎，保存后即可在公式中使用；编译不通过时以引擎的提示拒绝
		if (functionEntity.getFuncBody() != null) {
			FunctionEngine.put(functionEntity.getFuncBody());
		}
		// Any save failure becomes one generic RuntimeException and loses its cause; by then the
		// engine already holds the body, even if the save fails.
		try {
			// A pkid of null or 0 means a new function; any other value updates that record,
			// setting only the fields that are not null.
			if(functionEntity.getPkid()==null || functionEntity.getPkid()==0){
				functionMapper.addFuntion(functionEntity);
			}else{
				updateByPrimaryKeySelective(functionEntity);
			}
		} catch (Exception e) {
			throw new RuntimeException("新增或修改自定义函数错误");
		}
	}
	
	public PageInfo<FunctionEntity> getFunctionByParams(Map<String,Object> params){
		PageHelper.startPage(params);
		List<FunctionEntity>  list =  functionMapper.getFunctionByParams(params);
		 return new PageInfo<FunctionEntity>(list);
	}
	
	public FunctionEntity getFunctionByName(String funcName){
		List<FunctionEntity> functions =  functionMapper.getFunctionByName(funcName);
		// Several rows with the same name are possible, and the first is used; null when none
		// exists.
		return null != functions && !functions.isEmpty() ? functions.get(0):null;
	}
	
	public String getFuncBodyByName(String funcName){
		List<FunctionEntity> functions =  functionMapper.getFunctionByName(funcName);
		// Returns an empty string, not null, when no function has that name.
		return null != functions && !functions.isEmpty() ? functions.get(0).getFuncBody():"";
	}
	/**
	 * 获取所有函数
	 */
	public List<FunctionEntity> getAllFunction(){
		return functionMapper.getAllFunction();
	}
	
	/**
	 * 获取所有函数Map
	 */
	public Map<String,String> getAllFuncMap(){
		Map<String,String> funcMap = new HashMap<String,String>();
		List<FunctionEntity> funcs = functionMapper.getAllFunction();
		for(FunctionEntity func : funcs){
			// When two rows share a name, the later row's body replaces the earlier one in the
			// map.
			funcMap.put(func.getFuncName(), func.getFuncBody());
		}
		return funcMap;
	}
}
