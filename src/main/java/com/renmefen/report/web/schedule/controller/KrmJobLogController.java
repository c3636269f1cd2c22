/*
 * Web endpoints for the job execution log. A plain request renders the log list page, the list
 * call returns one page of log rows from KrmJobLogService, and the getlog path renders the same
 * page with a job id in the model.
 */
package com.renmefen.report.web.schedule.controller;

import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.service.KrmJobLogService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 日志模块
 *
 */
@Controller
@RequestMapping(value = "report/quartz/krmschedule/loginfo")
public class KrmJobLogController extends BaseController {

	@Resource
	private KrmJobLogService krmjoblogservice;

	@RequestMapping
	public String enter() {
		logger.info("作业监控");
		return "schedule/schedule-log-list";
	}

	/**
	 * 日志列表分页查询
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/list", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params) {
		// Request parameters are passed through as they arrive, so paging and filtering depend on
		// the keys that pageList reads.
		PageInfo<CommonEntity> page = krmjoblogservice.pageList(params);
		return page;
	}

	/**
	 * 日志模态框
	 * 
	 * @param id
	 */
	@RequestMapping(value = "/getlog/{id}", method = { RequestMethod.POST, RequestMethod.GET })
	public String load(@PathVariable Integer id, Model model) {
		// Returns the same view as enter, with the path id exposed as the model attribute id for
		// the page to use.
		model.addAttribute("id", id);
		return "schedule/schedule-log-list";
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
