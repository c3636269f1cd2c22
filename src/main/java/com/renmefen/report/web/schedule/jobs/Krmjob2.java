/*
 * Runs one scheduled job instance. It finds the job record from the Quartz key name and the task
 * record from the key group, then saves a start log row. Only when the current time is inside the
 * task's validity window does it call dealWithBusiness and update that row with end time and run
 * time. Services are fetched by name from QuartzSchedulerManager on every run.
 */
package com.renmefen.report.web.schedule.jobs;

import com.renmefen.report.web.schedule.model.KrmJobInfo;
import com.renmefen.report.web.schedule.model.KrmJobLog;
import com.renmefen.report.web.schedule.model.KrmTaskInfo;
import com.renmefen.report.web.schedule.quartz.QuartzSchedulerManager;
import com.renmefen.report.web.schedule.service.KrmJobInfoService;
import com.renmefen.report.web.schedule.service.KrmJobLogService;
import com.renmefen.report.web.schedule.service.KrmTaskInfoService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Krmjob2 implements KrmBaseJob{
	private Logger logger=LoggerFactory.getLogger(Krmjob2.class);
	/**
	 * Used for both trigger start and end times; format(long) boxes the value to a Long, which
	 * DateFormat accepts as epoch milliseconds.
	 */
	private SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public void execute(JobExecutionContext context) {
    	JobDetail detail=context.getJobDetail();
    	JobDataMap jobDataMap=detail.getJobDataMap();
    	String executorparam=jobDataMap.getString("executorparam");
    	JobKey key=detail.getKey();
    	String name=key.getGroup();
		KrmTaskInfoService krmTaskInfoService=(KrmTaskInfoService)QuartzSchedulerManager.getBean("report/krmTaskInfoService");
    	KrmJobLogService  krmjoblogservice=(KrmJobLogService)QuartzSchedulerManager.getBean("report/krmJobLogService");
		KrmJobInfoService krmjobinfoservice=(KrmJobInfoService)QuartzSchedulerManager.getBean("report/krmJobInfoService");
    	// The Quartz job name is the numeric job id, as KrmJobListener also builds keys, so a
    	// non-numeric name throws NumberFormatException here.
    	KrmJobInfo krmjobinfo=krmjobinfoservice.loadById(Integer.parseInt(key.getName()));
    	// The key group doubles as the task name; that task supplies the executor and the validity
    	// window.
    	KrmTaskInfo task=krmTaskInfoService.selectTaskByName(name);
    	Date taskStartTime=task.getTaskStartTime();
    	Date taskEndTime=task.getTaskEndTime();
    	KrmJobLog xxlJobLog=new  KrmJobLog();
    	xxlJobLog.setJobGroup(name);
    	xxlJobLog.setJobId(krmjobinfo.getId());
    	xxlJobLog.setExecutor(task.getTaskExecutor());
    	xxlJobLog.setExecutorParam(executorparam);
    	xxlJobLog.setJobName(krmjobinfo.getJobName());
    	long starttime=System.currentTimeMillis();
    	xxlJobLog.setTriggerStartTime(dateformat.format(starttime));
    	// The start row is saved before the window check, so a skipped run still leaves a log
    	// entry with no end time or run time.
    	krmjoblogservice.save(xxlJobLog);
    	// Both bounds are exclusive: the business method runs only when now is strictly after the
    	// start and strictly before the end.
    	if(((new Date()).after(taskStartTime)) && (taskEndTime.after(new Date()))){
	          dealWithBusiness(jobDataMap);//业务方法 
			   long endtime=System.currentTimeMillis();
			   long runtime=endtime-starttime;
			   xxlJobLog.setTriggerEndTime(dateformat.format(endtime));
			   // Whole seconds, truncated by integer division: a run of 6500 ms is stored as 6.
			   xxlJobLog.setJobRunTime(runtime/1000);
			   krmjoblogservice.updatelog(xxlJobLog);
    	}else{
    		logger.error("-------------------任务不在有效时间区间内,不执行-------------");
    	}
      }
	@Override
	public void dealWithBusiness(JobDataMap parasmap) {
		try {
			// Blocks for six seconds; an interrupt is only printed and the method carries on.
			Thread.sleep(6000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		parasmap.getString("executorparam");
	}
}
