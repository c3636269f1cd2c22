/*
 * Web endpoints for the job monitor page. A plain request renders the monitor view, and the list
 * call returns a page of jobs from KrmJobInfoService, passing request parameters through
 * unchanged.
 */
package com.renmefen.report.web.schedule.controller;

import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.service.KrmJobInfoService;
import com.renmefen.report.web.schedule.service.KrmJobLogService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 监控模块
 * 
 *
 */
@Controller
@RequestMapping(value = "report/quartz/krmschedule/monitor")
public class KrmjobMonitor extends BaseController {

	@Resource
	private KrmJobInfoService krmjobinfoservice;

	@Resource
	private KrmJobLogService krmjoblogservice;

	@RequestMapping
	public String enter() {
		logger.info("作业监控");
		return "schedule/schedule-job-monitor-list";
	}

	@ResponseBody
	@RequestMapping(value = "/list", method = { RequestMethod.POST, RequestMethod.GET })
	public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params, Model model) {
		// This makes the same pageList call as the job list controller's list, so paging and
		// filters come only from the request parameter map.
		PageInfo<CommonEntity> page = krmjobinfoservice.pageList(params);
		return page;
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
