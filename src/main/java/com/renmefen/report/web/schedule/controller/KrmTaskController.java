/*
 * Web endpoints for scheduled tasks, the records that jobs are attached to. They serve the task
 * list and add-form pages, a paged list, and two ways to store a task. The save call binds form
 * fields straight onto a KrmTaskInfo. The insertTask call instead reads named values from a map,
 * parses the dates, stamps the creating user and reports success or error through Result.
 */
package com.renmefen.report.web.schedule.controller;

import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.schedule.model.KrmTaskInfo;
import com.renmefen.report.web.schedule.model.ReturnT;
import com.renmefen.report.web.schedule.service.KrmTaskInfoService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("report/quartz/krmschedule/taskinfo")
public class KrmTaskController extends BaseController {

	@Resource
	private KrmTaskInfoService krmTaskInfoService;

	@RequestMapping
	public String enter() {
		logger.info("任务列表");
		return "schedule/schedule-task-list";
	}

	@ResponseBody
	@RequestMapping(value = "/list", method = { RequestMethod.POST, RequestMethod.GET })
	public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params, Model model) {
		PageInfo<CommonEntity> page = krmTaskInfoService.pageList(params);
		return page;
	}

	@ResponseBody
	@RequestMapping(value = "/save", method = { RequestMethod.POST, RequestMethod.GET })
	public ReturnT<String> savetask(@ModelAttribute KrmTaskInfo krmTaskInfo) {
		// The service's count decides the reply: for example, 1 stored row gives SUCCESS and 0
		// gives FAIL.
		return krmTaskInfoService.savetask(krmTaskInfo) > 0 ? ReturnT.SUCCESS : ReturnT.FAIL;

	}

	@RequestMapping(value = "/addtask/showlayer", method = { RequestMethod.POST, RequestMethod.GET })
	public String showlayer(@ModelAttribute KrmTaskInfo krmTaskInfo) {
		// The permission check runs before the add view is returned.
		this.checkPermission("add");
		return "schedule/schedule-task-add";
	}

	@Override
	protected String getBaseUrl() {
		return null;
	}

	@Override
	protected String getBasePath() {
		return null;
	}

	/**
	 * 任务设置
	 * 
	 * @param params
	 *            传入参数
	 * @return
	 */
	@RequestMapping(value = "insertTask", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public Object insertTask(@ModelAttribute("params") Map<String, Object> params) {
		try {
			logger.info("-----保存任务设置---");
			KrmTaskInfo krmTaskInfo = new KrmTaskInfo();
			// Each value is read with toString, so a missing key throws NullPointerException,
			// which the catch below turns into an error result before anything is stored.
			String job_cron = params.get("job_cron").toString();
			String start_date = params.get("start_date").toString();
			String end_date = params.get("end_date").toString();
			String job_type = params.get("job_type").toString();
			String taskValid = params.get("taskValid").toString();
			String taskExecutor = params.get("taskExecutor").toString();
			String taskDesc = params.get("taskDesc").toString();
			String taskName = params.get("taskName").toString();
			// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from
			// being shared between requests. Dates must match year-month-day, or parse throws and
			// the request ends in the error result.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			krmTaskInfo.setTaskCron(job_cron);
			Date taskStartTime = sf.parse(start_date);
			Date taskEndTime = sf.parse(end_date);
			krmTaskInfo.setTaskStartTime(taskStartTime);
			krmTaskInfo.setTaskEndTime(taskEndTime);
			krmTaskInfo.setTaskType(job_type);
			// The creator is the portal's userName value, taken from the bean registered as
			// portalServiceImpl rather than from the request.
			krmTaskInfo.setCreateUser(
					((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
			krmTaskInfo.setTaskDesc(taskDesc);
			krmTaskInfo.setTaskExecutor(taskExecutor);
			krmTaskInfo.setTaskValid(taskValid);
			krmTaskInfo.setTaskName(taskName);
			// Insertion is the last step, so a bad field or date stops the request before the
			// service is called.
			krmTaskInfoService.insertTask(krmTaskInfo);
			return Result.successResult();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Result.errorResult();
		}
	}
}
