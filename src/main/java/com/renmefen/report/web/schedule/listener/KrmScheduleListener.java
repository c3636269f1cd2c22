/*
 * Logs the Quartz scheduler's lifecycle. It writes a line when a job is scheduled, and timestamped
 * lines when the scheduler is starting, started, shutting down and shut down. All other
 * SchedulerListener callbacks have empty bodies, so pauses, resumes, deletions, errors and cleared
 * scheduling data leave no trace here.
 */
package com.renmefen.report.web.schedule.listener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KrmScheduleListener implements SchedulerListener{
	private static Logger logger=LoggerFactory.getLogger(KrmScheduleListener.class);
    public void jobScheduled(Trigger trigger) {
    	// Called for each trigger scheduled, so a job with two triggers logs twice; the name
    	// logged is the job key's, not the trigger's.
    	String jobName=trigger.getJobKey().getName();
    	logger.info(jobName+" has been scheduled");
    } 
    public void jobUnscheduled(TriggerKey triggerKey) {
    	
    }
    public void triggerFinalized(Trigger trigger) {
    	
    }
    public void triggerPaused(TriggerKey triggerKey) {
    } 
    public void triggersPaused(String triggerGroup) {
    	
    } 
    public void triggerResumed(TriggerKey triggerKey) {
    	
    } 
    public void triggersResumed(String triggerGroup) {

    }
    public void jobAdded(JobDetail jobDetail) {
    } 
    public void jobDeleted(JobKey jobKey) {
    	
    }
    public void jobPaused(JobKey jobKey) {
    	
    }
    public void jobsPaused(String jobGroup) {
    	
    }
    public void jobResumed(JobKey jobKey) {
    	
    }
    public void jobsResumed(String jobGroup) {
    	
    }
    /**
     * Neither the message nor the cause is logged, so scheduler errors are dropped by this
     * listener.
     */
    public void schedulerError(String msg, SchedulerException cause) {
    	
    }
    public void schedulerInStandbyMode() {
    	
    }
    public void schedulerStarted() {
    	// HH is the 24-hour field, so 14:05 prints as 14:05. The same pattern is used in the three
    	// methods below.
    	SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    	String starttime=dateformat.format(new Date());
    	logger.info(starttime+"------------------调度器已启动------");
    }

    public void schedulerStarting() {
    	// A new formatter is created on each call, so concurrent callbacks never share a
    	// SimpleDateFormat instance.
    	SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    	String starttime=dateformat.format(new Date());
    	logger.info(starttime+"------------------调度器启动中------");
    }
    public void schedulerShutdown() {
    	SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    	String starttime=dateformat.format(new Date());
    	logger.info(starttime+"------------------调度器已停止------");
    }
    public void schedulerShuttingdown() {
    	SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    	String starttime=dateformat.format(new Date());
    	logger.info(starttime+"------------------调度器正在停止------");
    }
    public void schedulingDataCleared() {
    	
    }
}
