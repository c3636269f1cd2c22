/*
 * Shows the report module's system parameters and saves them one at a time. goSystemParam loads
 * every "report" parameter into the model and returns the page view. keepSystemParam takes one
 * key/value pair as escaped JSON, inserts it when the key has no value yet and updates it
 * otherwise, then returns a success or error Result.
 */
package com.renmefen.report.web.config.controller;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.utils.SystemParamsUtils;

import java.sql.SQLException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("report/systemParam")
public class ReportSystemParamController extends BaseController {

	@Override
	protected String getBaseUrl() {
		return "report/systemParam";
	}

	@Override
	protected String getBasePath() {
		// Ends with a slash because view names are appended directly to it.
		return "report/config/SystemParam/";
	}

	/**
	 * With no path given, this handles the class's base path report/systemParam itself.
	 */
	@RequestMapping
	public String goSystemParam(Model model) throws SQLException {
		// A SQLException from reading the parameters propagates out of the handler.
		model.addAttribute("systemParams", SystemParamsUtils.readSystemParams("report"));
		return getBasePath() + "report-system-param";
	}

	@RequestMapping("keepSystemParam")
	@ResponseBody
	public Object keepSystemParam(String data) {
		// The data arrives HTML-escaped, for example &quot; for a quote, and must be unescaped
		// before JSON parsing. Malformed JSON throws here, outside the try block.
		data = StringEscapeUtils.unescapeHtml4(data);
		JSONObject param = JSONObject.parseObject(data);
		try {
			String value = SystemParamsUtils.getSystemParamByKey("report", param.getString("key"));
			// Only a null value means the key is absent; any other value, even an empty one, leads
			// to an update.
			if (value == null) {
				SystemParamsUtils.saveSystemParams("report", param.getString("key"), param.getString("value"));
			} else {
				SystemParamsUtils.updateSystemParams("report", param.getString("key"), param.getString("value"));
			}
		} catch (Exception e) {
			// Any failure in the lookup or save becomes a generic error result, and the exception
			// is not passed on.
			return Result.errorResult();
		}
		return Result.successResult();
	}
}
