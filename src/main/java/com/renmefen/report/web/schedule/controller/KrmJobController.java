/*
 * Web endpoints for scheduled jobs. They render the job list and add-job pages, and they pass
 * list, pause, resume, remove, add, update, trigger and run-now requests to KrmJobInfoService,
 * whose ReturnT results go back as the response body. Adding a job first loads the chosen task
 * through KrmTaskInfoService, so the job takes that task's name as its group and the task's id as
 * its link. Each action accepts both GET and POST.
 */
package com.renmefen.report.web.schedule.controller;

import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.model.KrmJobInfo;
import com.renmefen.report.web.schedule.model.KrmTaskInfo;
import com.renmefen.report.web.schedule.model.ReturnT;
import com.renmefen.report.web.schedule.service.KrmJobInfoService;
import com.renmefen.report.web.schedule.service.KrmJobLogService;
import com.renmefen.report.web.schedule.service.KrmTaskInfoService;

import java.util.Map;

import javax.annotation.Resource;

import org.quartz.SchedulerException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "report/quartz/krmschedule/jobinfo")
public class KrmJobController extends BaseController {
	private static final int JOB_GROUP_NAME = 1;

	@Resource
	private KrmJobInfoService krmjobinfoservice;

	@Resource
	private KrmJobLogService krmjoblogservice;

	@Resource
	private KrmTaskInfoService krmTaskInfoService;

	@RequestMapping
	public String enter() {
		logger.info("作业列表");
		return "schedule/schedule-job-list";
	}

	/**
	 * 作业列表查询
	 * 
	 * @param params
	 *            发送请求参数
	 * @return 按照调度情况分页参数
	 */
	@ResponseBody
	@RequestMapping(value = "/list", method = { RequestMethod.POST, RequestMethod.GET })
	public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params, Model model) {
		// All request parameters go to the service unchanged, so the paging and filter keys that
		// take effect are whatever pageList reads from the map.
		PageInfo<CommonEntity> page = this.krmjobinfoservice.pageList(params);
		return page;
	}

	/**
	 * 定时中止作业
	 * 
	 * @param id
	 * 
	 * @return
	 * @throws SchedulerException
	 */
	@RequestMapping(value = "/pauseJob", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> pauseJob(Integer id) throws SchedulerException {
		// The id is bound from the request parameter of the same name; when that parameter is
		// absent, the service receives null.
		return krmjobinfoservice.pauseJob(id);
	}

	/**
	 * 定时任务重启
	 * 
	 * @param id
	 * 
	 * @return
	 */
	@RequestMapping(value = "/resumeJob", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> resumeJob(Integer id) {
		return krmjobinfoservice.resumeJob(id);
	}

	/**
	 * 移除作业
	 * 
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/removeJob", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> deleteJob(Integer id) {
		return krmjobinfoservice.remove(id);
	}

	/**
	 * 添加作业
	 * 
	 * @param jobinfo
	 *            作业详细信息
	 * @param taskId
	 * @return 发送是否成功标志
	 * @throws SchedulerException
	 */
	@RequestMapping(value = "/addJob", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> addJob(@ModelAttribute KrmJobInfo jobinfo,
			@RequestParam(value = "taskId", required = true) Integer taskId) throws SchedulerException {
		KrmTaskInfo krmTaskInfo = new KrmTaskInfo();
		krmTaskInfo.setTaskId(taskId);
		// The probe holds only the task id, so the lookup matches on that id, and the row found
		// replaces the probe.
		krmTaskInfo = krmTaskInfoService.selectOne(krmTaskInfo);
		// The job group is the task's name rather than a form value, so any jobGroup sent by the
		// client is overwritten here.
		jobinfo.setJobGroup(krmTaskInfo.getTaskName());
		jobinfo.setTaskId(taskId);
		return krmjobinfoservice.addJob(jobinfo);
	}

	/**
	 * 更新作业
	 * 
	 * @param jobinfo
	 * @return
	 */
	@RequestMapping(value = "/updateJob", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> updateJob(@ModelAttribute KrmJobInfo jobinfo) {
		return krmjobinfoservice.updateJob(jobinfo);
	}

	/**
	 * 触发作业
	 * 
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/trigger/{id}", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> triggerJob(@PathVariable Integer id) {
		// The id comes from the URL path, so for example /trigger/7 triggers job 7.
		return krmjobinfoservice.triggerJob(id);
	}

	@RequestMapping(value = "/runTaskImmediately", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public ReturnT<String> runTaskImmediately(@RequestParam(value = "taskId", required = true) Integer taskId,
			@RequestParam(value = "id", required = true) Integer id) {
		// Both taskId and id are required parameters, so Spring rejects a request that is missing
		// either one before this method runs.
		return krmjobinfoservice.runTaskImmediately(taskId, id);
	}

	/**
	 * 显示模态框
	 * 
	 * @return
	 */
	@RequestMapping(value = "addjob/showlayer", method = { RequestMethod.POST, RequestMethod.GET })
	public String showLayer(Model model) {
		// The permission check runs first, so the task list is only loaded once the check returns.
		this.checkPermission("add");
		// Every task is put in the model under taskList for the add-job form to choose from.
		model.addAttribute("taskList", krmTaskInfoService.selectAll());
		return "schedule/schedule-job-add";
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
