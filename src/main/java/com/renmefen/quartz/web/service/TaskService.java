/*
 * Runs background tasks through Quartz: saveTask stores a task row with status 0 and schedules a
 * one-shot job, keyed by the task's pkid in group qrtztask, to fire at once. When the job fires,
 * TaskJob fetches this service from Spring and calls run. run loads the task's JSON parameters and
 * processor class name, gets the processor bean of that class, and takes it through init,
 * validateState, process when validation succeeds, and destroy. It then writes status 1 or 2, the
 * message and the finish time back to the row.
 */
package com.renmefen.quartz.web.service;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.quartz.web.model.TaskResult;
import com.renmefen.quartz.web.util.ITaskService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 任务：保存到表 qrtz_task 并交给 Quartz 立即执行；执行时按任务处理器类名取 Spring bean，
 * 依次调用 init、validateState、process(校验通过时)、destroy，结果写回任务
 */
@Service("qrtztaskservice")
public class TaskService {

	private static final Logger logger = LoggerFactory.getLogger(TaskService.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Resource(name = "quartzScheduler")
	private Scheduler scheduler;

	public void saveTask(DtoImpl in) {
		String pkid = in.getString("pkid");
		jdbcTemplate.update("insert into qrtz_task (pkid, task_name, group_id, flow_id, task_param, task_type, task_processor,"
				+ " task_desc, task_status, create_time) values (?, ?, ?, ?, ?, ?, ?, ?, '0', ?)", pkid, in.getString("taskName"),
				in.getString("groupId"), in.getString("flowId"), in.getString("taskParam"), in.get("taskType"),
				in.getString("taskProcessor"), in.getString("taskDesc"), DateUtils.getDateTime());
		try {
			// The row is inserted before the job is scheduled, so run can read it when the job
			// fires; the job and its trigger both use the pkid as their name.
			scheduler.scheduleJob(JobBuilder.newJob(TaskJob.class).withIdentity(pkid, "qrtztask").usingJobData("pkid", pkid).build(),
					TriggerBuilder.newTrigger().withIdentity(pkid, "qrtztask").startNow().build());
		} catch (SchedulerException e) {
			throw new RuntimeException("任务提交失败：" + e.getMessage(), e);
		}
	}

	/** 执行任务并保存结果：状态 1 成功，2 失败 */
	void run(String pkid) {
		Map<String, Object> task = jdbcTemplate.queryForMap("select task_param, task_processor from qrtz_task where pkid = ?", pkid);
		Map<String, String> inParams = new HashMap<>();
		Map<String, String> outParams = new HashMap<>();
		TaskResult result;
		try {
			// Parameter values are flattened to strings, keeping nulls; any exception from here
			// on, including an unknown processor class or invalid JSON, is logged and stored as a
			// failed result with the exception text.
			JSONObject.parseObject((String) task.get("task_param")).forEach((k, v) -> inParams.put(k, v == null ? null : v.toString()));
			ITaskService processor = (ITaskService) SpringContextHolder.getBean(Class.forName((String) task.get("task_processor")));
			processor.init(inParams, outParams);
			result = processor.validateState(inParams, outParams);
			if (result.isSuccess()) {
				result = processor.process(inParams, outParams);
			}
			// destroy is reached only when none of the calls before it throws.
			processor.destroy(inParams, outParams);
		} catch (Exception e) {
			logger.error("任务 " + pkid + " 执行错误", e);
			result = new TaskResult(false, e.toString());
		}
		jdbcTemplate.update("update qrtz_task set task_status = ?, task_result = ?, finish_time = ? where pkid = ?",
				result.isSuccess() ? "1" : "2", result.getMessage(), DateUtils.getDateTime(), pkid);
	}

	/** Quartz 执行的任务 */
	public static class TaskJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			// Quartz creates the job instance itself, so the service is fetched by bean name, and
			// the pkid comes from the job data.
			SpringContextHolder.<TaskService>getBean("qrtztaskservice").run(context.getMergedJobDataMap().getString("pkid"));
		}
	}
}
