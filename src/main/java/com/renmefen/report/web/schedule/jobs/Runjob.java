/*
 * Quartz job that runs one configured executor and records the run. It reads the job info from the
 * merged data map under krmjobinfo and saves a log row holding the start time. It then passes the
 * executor name and parameter to that executor's dealWithBusiness, and finally updates the row
 * with the end time and the run length in seconds. Executor exceptions are caught inside
 * dealWithBusiness, so the log row is still completed.
 */
package com.renmefen.report.web.schedule.jobs;

import com.renmefen.report.web.schedule.model.KrmJobInfo;
import com.renmefen.report.web.schedule.model.KrmJobLog;
import com.renmefen.report.web.schedule.quartz.QuartzSchedulerManager;
import com.renmefen.report.web.schedule.service.KrmJobLogService;

import java.text.SimpleDateFormat;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 立即运行一次任务：执行器为数据中 krmjobinfo 的 executor 类，参数 executorparam 为其 executorParam；运行写入任务日志
 */
public class Runjob implements KrmBaseJob {

	private Logger logger = LoggerFactory.getLogger(Runjob.class);

	/**
	 * Each job instance has its own formatter, with the pattern year-month-day hour:minute:second.
	 */
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void execute(JobExecutionContext context) {
		KrmJobInfo info = (KrmJobInfo) context.getMergedJobDataMap().get("krmjobinfo");
		KrmJobLogService logService = QuartzSchedulerManager.getBean(KrmJobLogService.class);
		KrmJobLog log = new KrmJobLog();
		log.setJobId(info.getId());
		log.setJobGroup(info.getJobGroup());
		log.setJobName(info.getJobName());
		log.setExecutor(info.getExecutor());
		log.setExecutorParam(info.getExecutorParam());
		long start = System.currentTimeMillis();
		log.setTriggerStartTime(dateformat.format(start));
		// The row is saved before the executor runs, so a run that never returns still leaves a
		// log with a start time and no end time.
		logService.save(log);
		// A new map gives the executor only its class name and parameter string, not the trigger's
		// merged data.
		JobDataMap dataMap = new JobDataMap();
		dataMap.put("executor", info.getExecutor());
		dataMap.put("executorparam", info.getExecutorParam());
		dealWithBusiness(dataMap);
		long end = System.currentTimeMillis();
		log.setTriggerEndTime(dateformat.format(end));
		// Integer division truncates, so a run of 1999 ms is logged as 1 second.
		log.setJobRunTime((end - start) / 1000);
		logService.updatelog(log);
	}

	/** 执行器 executor 的业务，参数 executorparam 由执行器自己解释 */
	@Override
	public void dealWithBusiness(JobDataMap dataMap) {
		String executor = dataMap.getString("executor");
		try {
			// getClass resolves the executor name to a job whose own dealWithBusiness receives the
			// same map. Any Exception it throws is logged and not rethrown, so execute goes on to
			// record the end time.
			QuartzSchedulerManager.getClass(executor).dealWithBusiness(dataMap);
		} catch (Exception e) {
			logger.error("job " + executor + " error", e);
		}
	}
}
