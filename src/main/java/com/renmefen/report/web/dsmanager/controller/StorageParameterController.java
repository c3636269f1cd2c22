/*
 * Spring MVC controller under "report/storageParameter" that lists, saves, updates and deletes the
 * parameter rows of a storage rule, answering with JSON. getParameters returns the rows stored for
 * a ruleId. addOrUpadate copies the ruleId and modelCode of the posted entity onto each nested
 * row, then inserts or updates that row according to its type. addParam and delParam each act on
 * one row, and getFieldAndName looks up a map by index set code. The write endpoints catch
 * exceptions and return a Result error, while the read endpoints let exceptions propagate.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.dsmanager.model.ParametersEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;
import com.renmefen.report.web.dsmanager.service.StorageParametersService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 存储参数Controller
 */
@Controller
@RequestMapping("report/storageParameter")
public class StorageParameterController extends BaseController {

	/**
	 * Injected by name; every endpoint passes its persistence work to this service.
	 */
	@Resource
	private StorageParametersService storageParametersService;

	/**
	 * 通过ruleId查询出来对应的parameter内容
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping("getParameters")
	@ResponseBody
	public Object getParameters(@ModelAttribute("params") Map<String, Object> params) {
		List<Object> result = new ArrayList<Object>();
		// A missing storeContent key makes get return null, so toString throws a
		// NullPointerException to the caller.
		String str = params.get("storeContent").toString();
		String regex = "(?<=\\{)(\\S+)(?=\\})";
		Pattern pattern = Pattern.compile(regex);
		pattern.matcher(str);
		String groups = null;
		List<StorageParameterEntity> parametersById = storageParametersService
				.getParametersById(Integer.valueOf(params.get("ruleId").toString()));
		ParametersEntity parametersEntity = null;
		// A null or empty lookup leaves result empty, so the response is an empty JSON array
		// rather than null.
		if (parametersById != null && parametersById.size() != 0) {
			result.addAll(parametersById);
		}
		return JSONArray.toJSON(result);
	}

	/**
	 * 添加或者修改参数
	 * 
	 * @param storageParameterEntity
	 * @return
	 */
	@RequestMapping("addOrUpadate")
	@ResponseBody
	public Object addOrUpadate(@ModelAttribute StorageParameterEntity storageParameterEntity) {
		try {
			// 根据type判断是保存还是修改
			List<ParametersEntity> list = storageParameterEntity.getList();
			// A request with no nested list throws here, and the catch below turns that into the
			// error result.
			for (ParametersEntity parametersEntity : list) {
				// 传进去的storageParameterEntity带有的是ruleid和modelcode，需要设置给parametersEntity
				parametersEntity.setRuleId(storageParameterEntity.getRuleId());
				parametersEntity.setModelCode(storageParameterEntity.getModelCode());
				// Rows missing field, name or paramType are silently skipped, unlike addParam,
				// which rejects such input with a message.
				if (parametersEntity.getField() == null || parametersEntity.getField().equals("")
						|| parametersEntity.getName() == null || parametersEntity.getName().equals("")
						|| parametersEntity.getParamType() == null || parametersEntity.getParamType().equals("")) {
					continue;
				}
				
				if (parametersEntity.getFormat() != null && !parametersEntity.getFormat().equals("")) {
					// The format may arrive HTML-escaped and is stored unescaped. For example,
					// "&lt;=" becomes "<=".
					parametersEntity.setFormat(StringEscapeUtils.unescapeHtml4(parametersEntity.getFormat()));
				}
				// A type of exactly "add" inserts the row, and any other value updates it. A null
				// type throws and ends the loop in the catch.
				if (parametersEntity.getType().equals("add")) {
					storageParametersService.saveParameters(parametersEntity);
				} else {
					storageParametersService.updateStorageParameters(parametersEntity);
				}
			}
		} catch (Exception e) {
			logger.info("添加或修改参数失败!");
			return Result.errorResult("添加或修改参数失败......");
		}
		return Result.successResult();
	}

	/**
	 * 添加参数
	 * 
	 * @param parametersEntity
	 * @return
	 */
	@RequestMapping("addParam")
	@ResponseBody
	public Object addParam(ParametersEntity parametersEntity) {
		try {
			// Field, name and paramType are required, and an empty string counts as missing.
			if (parametersEntity.getField() == null || parametersEntity.getField().equals("")
					|| parametersEntity.getName() == null || parametersEntity.getName().equals("")
					|| parametersEntity.getParamType() == null || parametersEntity.getParamType().equals("")) {
				return Result.errorResult("参数、类型、名称为必填项");
			}

			storageParametersService.saveParameters(parametersEntity);
		} catch (Exception e) {
			logger.info("添加参数失败!");
			return Result.errorResult("添加或修改参数失败......");
		}
		// The saved entity is echoed back inside the success result.
		return Result.successResult(parametersEntity);
	}

	/**
	 * 删除参数
	 * 
	 * @param parametersEntity
	 * @return
	 */
	@RequestMapping("delParam")
	@ResponseBody
	public Object delParam(ParametersEntity parametersEntity) {
		try {
			// The row is identified by the combination of model code, rule id and field.
			storageParametersService.deleteByCodeAndRuldId(parametersEntity.getModelCode(),
					parametersEntity.getRuleId(), parametersEntity.getField());
		} catch (Exception e) {
			logger.info("添加参数失败!");
			return Result.errorResult("删除参数错误......");
		}
		return Result.successResult();
	}

	/**
	 * 通过指标集编码返回字段和名称
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/getFieldAndName", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public String getIndexSetCode(@ModelAttribute("params") Map<String, Object> params) {
		// A missing indexSetCode key throws a NullPointerException, which this method does not
		// catch.
		Map<String, Object> indexSetCode = storageParametersService
				.getIndexSetCode(params.get("indexSetCode").toString());
		// fastjson serializes the returned map into the JSON string written as the response body.
		return JSONObject.toJSONString(indexSetCode);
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
