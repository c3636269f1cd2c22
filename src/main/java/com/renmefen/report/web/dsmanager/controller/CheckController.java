/*
 * Spring MVC controller that serves the page mapped at "report/check", putting dictionary entries
 * of type "indexsettype" into the model and returning a view under BASE_PATH.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.report.web.util.DictionaryUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 类路径：com.renmefen.report.web.dsmanager.controller
 * 
* <p>
* 功能描述：口径校验controller
* </p>
 */

@Controller
@RequestMapping("report/check")
public class CheckController extends BaseController {

	public static final String BASE_URL = "/check";
	private static final String BASE_PATH = "report/dsmanager/check/";
	
	@Autowired
	private DictionaryUtil dictionary;
	
	/**
	 * No path or method is given, so this handles the class-level path "report/check" itself for
	 * any HTTP method.
	 */
	@RequestMapping
	public String  toIndicatorgeneration(Model model){
		logger.info("跳转到指标生成页!");
		model.addAttribute("indexsetList", dictionary.getDictionaryListByType("indexsettype"));
		// Gives the view name "report/dsmanager/check/index-check".
		return BASE_PATH + "index-check";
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
