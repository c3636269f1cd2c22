/*
 * Service for report validation formulas and their check and cell rules. The Dto-based methods
 * read a "params" map from the input, pass it (or a map parsed from its "json" entry) to
 * ValidateFormulaMapper, and write the outcome into the output DtoImpl under "result", "pageInfo",
 * "pkId" or "__errorMsg". The query and updateValidateFormulat methods return mapper results
 * directly.
 */
package com.renmefen.report.web.validate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.report.web.report.model.ValidateFormula;
import com.renmefen.report.web.validate.mapper.ValidateFormulaMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 用于报表校验公式
 * 
 */
@Service("report/validateFormulaService")
public class ValidateFormulaService extends ServiceMybatis<ValidateFormula> {
	
	@Autowired
	private ValidateFormulaMapper validateFormulatMapper;
	
	public void updateCheckrule(Dto in, DtoImpl out) throws Exception {
		Map param = in.getMap("params");
		// The map parsed from the "json" string replaces the request map, so only the JSON's keys
		// reach the mapper; a missing "json" entry fails on toString.
		param =JSON.parseObject(param.get("json").toString(), new TypeReference<Map<Object, Object>>() {
		}, new Feature[0]);
		int i = validateFormulatMapper.updateCheckrule(param);
		// Zero updated rows means nothing matched; this is reported through "__errorMsg" rather
		// than an exception.
		if(i==0){
			out.put("__errorMsg", "修改主题失败");
		}
	}
	
	public void queryCheckRuleDetails(Dto in, DtoImpl out) throws Exception {
		Map param = in.getMap("params");
		out.put("result", this.validateFormulatMapper.getCheckRuleDetails(param));
	}
	
	public void delCellRule(Dto in, DtoImpl out) throws Exception {
		Map param = in.getMap("params");
		int i = this.validateFormulatMapper.delCellRule(param);
		if(i==0){
			out.put("__errorMsg", "修改主题失败");
		}
	}
	
	public void queryCellRule(Dto in, DtoImpl out) throws Exception {
		Map param = in.getMap("params");
		out.put("result", this.validateFormulatMapper.getCellRule(param));
	}
	
	public void queryValidateFormulaList(Dto in, DtoImpl out) throws Exception {
		Map param = in.getMap("params");
		// PageHelper applies paging read from param to the next query on this thread only, so this
		// call must come directly before the mapper query.
		PageHelper.startPage(param);
		out.put("pageInfo", new PageInfo(this.validateFormulatMapper.getValidateFormulaList(param)));
	}
	
	
	public List<CommonEntity> query(Map<String, Object> param){
		return this.validateFormulatMapper.queryValidateFormulat(param);
	}
	
	public void addValidateFormulat(Dto in, DtoImpl out) throws Exception {
		Map param = in.getMap("params");
		param =JSON.parseObject(param.get("json").toString(), new TypeReference<Map<Object, Object>>() {
		}, new Feature[0]);
		// The id is put into the map before the insert so the mapper can use it, then it is
		// returned to the caller.
		param.put("pkId", this.generateId());
		validateFormulatMapper.addValidateFormulat(param);
		out.put("pkId", param.get("pkId"));
	}
	
	public int updateValidateFormulat(ValidateFormula validate){
		return validateFormulatMapper.updateValidateFormulat(validate);
	}
	
}
