/*
 * Chains dependent jobs in Quartz. After a job finishes, it loads that job's dependency string, a
 * comma-separated list of job ids, and starts each listed job at once. For every child, both the
 * Quartz job key and trigger key use the child's id as name and its job group as group. A child
 * already stored in the scheduler is fired directly, and a new one is scheduled with a one-shot
 * trigger. The other callbacks only log or do nothing.
 */
package com.renmefen.report.web.schedule.listener;

import com.renmefen.report.web.schedule.model.KrmJobInfo;
import com.renmefen.report.web.schedule.quartz.QuartzSchedulerManager;
import com.renmefen.report.web.schedule.service.KrmJobInfoService;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 可以加在job或者触发器的external功能之上，如果有依赖的job，则在job执行后触发依赖的job
 */
@Component
public class KrmJobListener implements JobListener {
	Logger logger=LoggerFactory.getLogger(KrmJobListener.class);
	public KrmJobListener() {
		
	}
	@Override
    public String getName() {
		// The simple class name is this listener's identity in Quartz; each lookup also writes a
		// log line.
		String name=getClass().getSimpleName();
		logger.info(" listener name is:"+name);
        return name;
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
    	String jobName=context.getJobDetail().getKey().getName();
    	logger.info(jobName+" is going to be executed");
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext arg0) {
    	
    }

    /**
     * 用作任务依赖：任务执行后加载依赖它的子任务，并立即调度执行这些子任务
     */
    @Override
    public void jobWasExecuted(JobExecutionContext jobContext, JobExecutionException jobException) {
    	String jobName=jobContext.getJobDetail().getKey().getName();
    	String jobGroup=jobContext.getJobDetail().getKey().getGroup();
    	KrmJobInfoService krmJobInfoService=(KrmJobInfoService)QuartzSchedulerManager.getBean("report/krmJobInfoService");
    	logger.info(jobName+" was executed");
    	// The finished job's key name is parsed as its numeric id; this runs whether or not the
    	// job threw, since jobException is not consulted.
    	String Jobs=krmJobInfoService.loadDependenceById(Integer.valueOf(jobName));
    	//根据jobs获取所有的任务id 再遍历继续执行
    	if( !StringUtils.isEmpty(Jobs) ){
    		// For "12,15" jobs 12 and 15 start in that order; the parts are not trimmed, so "12,
    		// 15" makes Integer.valueOf fail on " 15".
    		String[]  jobids=Jobs.split(",");
    		for(int i=0;i<jobids.length;i++){
            	KrmJobInfo krmJobInfo=krmJobInfoService.loadById(Integer.valueOf(jobids[i]));
            	String executor=krmJobInfo.getExecutor();
            	String jobId=String.valueOf(krmJobInfo.getId());
            	logger.info("-----子任务-------"+krmJobInfo.getJobDesc());
            	JobDetail job=null;
            	//直接使用jobId作为name
            	TriggerKey triggerKey=TriggerKey.triggerKey(jobId,krmJobInfo.getJobGroup());
            	JobKey jobKey=new JobKey(jobId,krmJobInfo.getJobGroup());      	
            		try {
            			// The job class is the runtime class of the object
            			// QuartzSchedulerManager.getClass returns for the executor string; a
            			// failure here is only logged.
            			job=JobBuilder.newJob(QuartzSchedulerManager.getClass(executor).getClass()).withIdentity(jobKey).build();
            		} catch (Exception e2) {
            			logger.error(e2.getMessage(),e2);
            		}
            	// With no withSchedule call, TriggerBuilder uses a simple schedule with no
            	// repeats, which is why the cast to SimpleTrigger holds; the trigger fires once,
            	// now.
            	SimpleTrigger simpletriger=(SimpleTrigger) TriggerBuilder.newTrigger().startNow().withIdentity(triggerKey).build();
            	try {
            		// An existing job under this key is fired once now and keeps its own triggers;
            		// otherwise the job is scheduled with the one-shot trigger.
            		if(QuartzSchedulerManager.getScheduler().checkExists(job.getKey())){
            			QuartzSchedulerManager.getScheduler().triggerJob(job.getKey());
            		}else{
            			QuartzSchedulerManager.getScheduler().scheduleJob(job, simpletriger);
            		}
            	} catch (SchedulerException e1) {
            		// A scheduler error is logged for this child only, and the loop moves on to
            		// the next id.
            		logger.error(e1.getMessage(),e1);
            	}
    		}
    	}
    }
}
