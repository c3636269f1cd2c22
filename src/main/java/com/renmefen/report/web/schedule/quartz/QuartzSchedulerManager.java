/*
 * Keeps one process-wide Quartz scheduler in static fields and offers static operations on it
 * keyed by job name and group, plus lookups into a stored Spring context. Jobs built from a
 * KrmJobInfo use the id's string form as name and the group's string form as group, for both the
 * JobKey and the TriggerKey, so pause, resume, remove and trigger calls must pass those same
 * strings. Most existence checks test the trigger key, not the job key; rescheduleJob tests the
 * job key instead. setScheduler has to run before setApplicationContext, whose call to start
 * registers listeners and starts the scheduler.
 */
package com.renmefen.report.web.schedule.quartz;

import com.renmefen.report.web.schedule.jobs.KrmBaseJob;
import com.renmefen.report.web.schedule.jobs.Runjob;
import com.renmefen.report.web.schedule.listener.KrmJobListener;
import com.renmefen.report.web.schedule.listener.KrmScheduleListener;
import com.renmefen.report.web.schedule.listener.KrmTrigerListener;
import com.renmefen.report.web.schedule.model.KrmJobInfo;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.EverythingMatcher;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class QuartzSchedulerManager implements ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(QuartzSchedulerManager.class);

    private  static final String NONE = "未执行";
    private  static final String NORMAL = "正常";
    private  static final String PAUSED = "暂停";
    private  static final String COMPLETE = "完成";
    private  static final String ERROR = "错误";
    private  static final String BLOCKED = "阻塞";
    private  static final String CYCLE = "周期任务";
    private  static final String SIMPLE = "简单任务";
    /**
     * Both fields are static, so every instance of this class and every static method share one
     * context and one scheduler.
     */
    private static ApplicationContext applicationContext;
    private static Scheduler scheduler;

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(Scheduler scheduler) {
        QuartzSchedulerManager.scheduler = scheduler;
    }

    /**
     * Runs start before storing the context, so the scheduler field must already be set; each call
     * registers the listeners again, while only the first context passed is kept.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        start();
        if(QuartzSchedulerManager.applicationContext == null){
            QuartzSchedulerManager.applicationContext  = applicationContext;
        }
    }

    //获取applicationContext
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    //通过name获取 Bean.
    public static Object getBean(String name){
        // All three getBean lookups go through the stored context, which is null until
        // setApplicationContext has run.
        return getApplicationContext().getBean(name);

    }

    //通过class获取Bean.
    public static<T> T getBean(Class<T> clazz){
        return getApplicationContext().getBean(clazz);
    }

    //通过name,以及Clazz返回指定的Bean
    public static<T> T getBean(String name,Class<T> clazz){
        return getApplicationContext().getBean(name, clazz);
    }

    /**
     * Tests for the trigger with this name and group, then fires the job with the same name and
     * group once right now; returns false without firing when no such trigger exists.
     */
    public static boolean triggerJob(String jobName,String JOB_GROUP_NAME) throws SchedulerException {
        JobKey jobKey = new JobKey(jobName, JOB_GROUP_NAME);
        boolean result = false;
        if (checkExists(jobName, JOB_GROUP_NAME)) {
            scheduler.triggerJob(jobKey);
            result =  true;
            logger.info(">>>>>>>>>>> runJob success, jobKey:{}", jobKey);
        } else {
            logger.info(">>>>>>>>>>> runJob fail, jobKey:{}", jobKey);
        }
        return result;
    }
    
    /**
     * Looks up the trigger key only, so a job stored without a trigger, as addJob leaves it,
     * counts as absent here.
     */
    public static boolean checkExists(String jobName, String JOB_GROUP_NAME) throws SchedulerException {
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, JOB_GROUP_NAME);
        return scheduler.checkExists(triggerKey);
    }
    
    public void start(){
        // Listener registration and the scheduler start sit in separate try blocks, so a failure
        // adding listeners still lets the scheduler start.
        try {
            // 注册任务、触发器和调度器监听器
            scheduler.getListenerManager().addJobListener(new KrmJobListener(), EverythingMatcher.allJobs());
            KrmTrigerListener krmtrigerListener = new KrmTrigerListener();
            scheduler.getListenerManager().addTriggerListener(krmtrigerListener);
            KrmScheduleListener krmScheduleListener = new KrmScheduleListener();
            scheduler.getListenerManager().addSchedulerListener(krmScheduleListener);
        } catch (SchedulerException e1) {
            e1.printStackTrace();
        }
         try {
            scheduler.start();
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过quartz中的方法获取被调度的任务中的信息
     * @param jobInfo
     */
    public static void fillJobInfo(KrmJobInfo jobInfo) {
        // String.valueOf turns a null group into the text null, which then becomes part of the
        // trigger key.
        String name = String.valueOf(jobInfo.getId());
        String group = String.valueOf(jobInfo.getJobGroup());
        TriggerKey triggerKey = TriggerKey.triggerKey(name, group);
        try {
            Trigger trigger = scheduler.getTrigger(triggerKey);
            // For a key with no trigger Quartz reports the state NONE, so such a job is shown as
            // not yet run.
            Trigger.TriggerState triggerState = scheduler.getTriggerState(triggerKey);
            // Only cron triggers supply an expression; for any other trigger type jobCron keeps
            // its old value.
            if(trigger != null  && trigger instanceof CronTriggerImpl){
                String cronExpression = ((CronTriggerImpl) trigger).getCronExpression();
                jobInfo.setJobCron(cronExpression);
            }
            if(triggerState != null){
                String jobstatus = triggerState.name();
                if(jobstatus.equals("NONE")){
                	jobInfo.setJobStatus(NONE);
                }else if(jobstatus.equals("NORMAL")){
                	jobInfo.setJobStatus(NORMAL);
                }else if(jobstatus.equals("PAUSED")){
                	jobInfo.setJobStatus(PAUSED);
                }else if(jobstatus.equals("COMPLETE")){
                	jobInfo.setJobStatus(COMPLETE);
                }else if(jobstatus.equals("ERROR")){
                	jobInfo.setJobStatus(ERROR);
                }else {
                	jobInfo.setJobStatus(BLOCKED);
                }
            }
            // The numeric type is replaced by a label: 0 becomes the cycle label, any other
            // integer the simple label. A non-numeric value throws NumberFormatException, which
            // the catch below does not take, so calling this twice on one object fails on the
            // label.
            if(jobInfo.getJobType() != null){
                int jobtype = Integer.parseInt(jobInfo.getJobType());
                switch(jobtype){
                    case 0:
                    	jobInfo.setJobType(CYCLE);break;
                    	default:
                    	jobInfo.setJobType(SIMPLE);break;
                }
            }


        } catch (SchedulerException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 暂停统计任务
     * @param jobName
     * @param JOB_GROUP_NAME
     */
    public static boolean pauseJob(String jobName,String JOB_GROUP_NAME) {
        // pauseJob and resumeJob return true only when the trigger exists and the Quartz call
        // returns; a SchedulerException is printed and yields false.
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, JOB_GROUP_NAME);
        boolean result = false;
        try {
            if (checkExists(jobName, JOB_GROUP_NAME)) {
                scheduler.pauseTrigger(triggerKey);
                result =  true;
                logger.info(">>>>>>>>>>> pauseJob success, triggerKey:{}", triggerKey);
            } else {
                logger.info(">>>>>>>>>>> pauseJob fail, triggerKey:{}", triggerKey);
            }
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 恢复统计任务
     * @param jobName
     * @param JOB_GROUP_NAME
     */
    public static boolean resumeJob(String jobName,String JOB_GROUP_NAME) {
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, JOB_GROUP_NAME);
        boolean result = false;
        try {
            if (checkExists(jobName, JOB_GROUP_NAME)) {
                scheduler.resumeTrigger(triggerKey);
                result =  true;
                logger.info(">>>>>>>>>>> resumeJob success, triggerKey:{}", triggerKey);
            } else {
                logger.info(">>>>>>>>>>> resumeJob fail, triggerKey:{}", triggerKey);
            }
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 移除任务对应的trigger
     * @param jobName
     * @param JOB_GROUP_NAME
     */
    public static boolean removeJob(String jobName,String JOB_GROUP_NAME){
        // Unschedules the trigger only if it exists; the unschedule result goes to the log, while
        // the value returned is true on every path.
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, JOB_GROUP_NAME);
        boolean result = false;
        try {
            if (checkExists(jobName, JOB_GROUP_NAME)) {
                result = scheduler.unscheduleJob(triggerKey);
                logger.info(">>>>>>>>>>> removeJob, triggerKey:{}, result [{}]", triggerKey, result);
            }
        } catch (SchedulerException e) {
        	e.printStackTrace();
        }
        return true;
    }

    /**
     * 添加新的统计任务
     * @param jobInfo
     */
    public static boolean addJob(KrmJobInfo jobInfo) throws SchedulerException{
        // Refuses only when a trigger with this key exists, then stores the job with no trigger;
        // the trigger and date logged below stay null.
        String jobName = String.valueOf(jobInfo.getId());
        String group = String.valueOf(jobInfo.getJobGroup());
        JobKey jobKey = new JobKey(jobName, group);
        if (checkExists(jobName, group)) {
            logger.info(">>>>>>>>> addJob fail, job already exist, JOB_GROUP_NAME:{}, jobName:{}", group, jobName);
            return false;
        }
        Trigger trigger = null;
        Date date = null;
        JobDetail jobDetail = null;
        // jobDataMap
        JobDataMap jdm = new JobDataMap();
        String executorParam = jobInfo.getExecutorParam();
        if (!StringUtils.isEmpty(executorParam)) {
        	// Parameters are comma-separated key=value pairs, for example a=1,b=2 gives a to 1 and
        	// b to 2. A pair without = leaves split with one element and split[1] throws; a=1=2
        	// keeps only 1.
        	String[] executorParams = executorParam.split(",");
        	for (String str : executorParams) {
        		String[] split = str.split("=");
        		jdm.put(split[0], split[1]);
        	}
            try {
                // getClass builds an instance by reflection and .getClass() on it yields the class
                // for JobBuilder; storeDurably(true) lets Quartz hold a job that has no trigger.
                jobDetail = JobBuilder.newJob(getClass(jobInfo.getExecutor()).getClass())
                        .withIdentity(jobKey).usingJobData(jdm).storeDurably(true).build();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        } else {
            try {
                jobDetail = JobBuilder.newJob(getClass(jobInfo.getExecutor()).getClass())
                        .withIdentity(jobKey).storeDurably(true).build();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        // replace is false, so a job already stored under this key makes Quartz throw instead of
        // overwriting it.
        scheduler.addJob(jobDetail, false);
        logger.info(">>>>>>>>>>> addJob success, jobDetail:{}, cronTrigger:{}, date:{}", jobDetail, trigger, date);
        return true;
    }
    
    /*  getClass(String classname)方法
     *此方法通过反射实例化任务类
     */
    public static KrmBaseJob getClass(String classname) throws Exception {
        // The class needs a no-arg constructor that Class.newInstance can reach, and must be a
        // KrmBaseJob or the cast throws ClassCastException.
        Class<?> jobClass = Class.forName(classname);
        return (KrmBaseJob) jobClass.newInstance();
    }
    
    
    

    /**
     * 更新统计
     * @param jobName
     * @param JOB_GROUP_NAME
     * @param cronExpression
     */
    public static boolean rescheduleJob(String jobName,String JOB_GROUP_NAME, String cronExpression) throws SchedulerException {
        // Unlike the other methods this checks the job key, so it works for jobs stored by addJob
        // that have no trigger yet.
        if (!scheduler.checkExists(new JobKey(jobName, JOB_GROUP_NAME))) {
            logger.info(">>>>>>>>>>> rescheduleJob fail, job not exists, JOB_GROUP_NAME:{}, JobName:{}", JOB_GROUP_NAME, jobName);
            return false;
        }
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, JOB_GROUP_NAME);
            // An existing trigger of a non-cron type makes this cast throw ClassCastException.
            CronTrigger oldTrigger  = (CronTrigger) scheduler.getTrigger(triggerKey);
            if (oldTrigger != null) {
                String oldCron = oldTrigger.getCronExpression();
                // An unchanged expression returns true without touching the trigger.
                if (oldCron.equals(cronExpression)) {
                    return true;
                }
                CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression)
                        .withMisfireHandlingInstructionDoNothing();

                // 按新的cronExpression表达式重新构建trigger
                oldTrigger = oldTrigger.getTriggerBuilder().withIdentity(triggerKey)
                        .withSchedule(cronScheduleBuilder).build();

                // 按新的trigger重新设置job执行
                scheduler.rescheduleJob(triggerKey, oldTrigger);
            } else {
                CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression)
                        .withMisfireHandlingInstructionDoNothing();
                
                CronTrigger cronTrigger = TriggerBuilder.newTrigger().withIdentity(triggerKey).withSchedule(cronScheduleBuilder).build();
                
                JobKey jobKey = new JobKey(jobName, JOB_GROUP_NAME);
                JobDetail jobDetail = scheduler.getJobDetail(jobKey);
                Set<Trigger> triggerSet = new HashSet<Trigger>();
                triggerSet.add(cronTrigger);
                
                // With no trigger yet, the stored job is scheduled with the new cron trigger and
                // replace set to true, so the existing job detail is overwritten by itself.
                scheduler.scheduleJob(jobDetail, triggerSet, true);
            }

        logger.info(">>>>>>>>>>> resumeJob success, JOB_GROUP_NAME:{}, JobName:{}", JOB_GROUP_NAME, jobName);
        return true;
    }

	/**
	 * 按任务的cron表达式调度任务
	 * 
	 * @return
	 * @throws SchedulerException 
	 */
	public static boolean runTaskImmediately(KrmJobInfo jobInfo) throws SchedulerException {
		// Despite its name this schedules the job on its cron expression rather than firing it at
		// once; it refuses when a trigger with the same key exists.
		String name = String.valueOf(jobInfo.getId());
		String group = String.valueOf(jobInfo.getJobGroup());
		JobKey jobkey = new JobKey(name, group);
		TriggerKey triggerKey = TriggerKey.triggerKey(name, group);
        if (checkExists(name, group)) {
            logger.info(">>>>>>>>> addJob fail, job already exist, jobGroup:{}, jobName:{}", group, name);
            return false;
        }
        JobDataMap jdm = new JobDataMap();
        // The raw parameter string goes in unsplit under executorparam, unlike addJob, which
        // splits it into separate keys.
        jdm.put("executorparam", jobInfo.getExecutorParam());
        // An invalid cron expression makes cronSchedule throw a RuntimeException before anything
        // is scheduled.
        CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(jobInfo.getJobCron()).withMisfireHandlingInstructionDoNothing();
        
        CronTrigger cronTrigger = TriggerBuilder.newTrigger().withIdentity(triggerKey).withSchedule(cronScheduleBuilder).build();
        JobDetail jobDetail = null;
        try {
        	 jobDetail = JobBuilder.newJob(getClass(jobInfo.getExecutor()).getClass()).withIdentity(jobkey).usingJobData(jdm).storeDurably(true).build();
		} catch (Exception e1) {
			// A class that cannot be loaded, built or cast surfaces as a SchedulerException
			// carrying the executor name.
			throw new SchedulerException("job class cannot be loaded: " + jobInfo.getExecutor(), e1);
		}
        // A scheduling failure goes to the caller, which reports it.
        scheduler.scheduleJob(jobDetail, cronTrigger);
        return true;
	}
	
	/**
     * 立即执行一次任务
     * @param jobInfo
     */
    public static boolean runJob(KrmJobInfo jobInfo){
        // Uses the same id and group key as runTaskImmediately, so a task already scheduled on
        // cron cannot also be run once through here; false means that.
        String jobName = String.valueOf(jobInfo.getId());
        String group = String.valueOf(jobInfo.getJobGroup());
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, group);
        JobKey jobKey = new JobKey(jobName, group);
        try {
			if (checkExists(jobName, group)) {
				logger.info(">>>>>>>>> addJob fail, job already exist, JOB_GROUP_NAME:{}, jobName:{}", group, jobName);
			    return false;
			}
		} catch (SchedulerException e1) {
			// A failed existence check is only logged, and scheduling is tried anyway.
			logger.error(e1.getMessage(), e1);
		}
        Trigger trigger = null;
        JobDetail jobDetail = null;
        // jobDataMap
        JobDataMap jdm = new JobDataMap();
        // The whole KrmJobInfo object travels in the job data under krmjobinfo for Runjob to read.
        jdm.put("krmjobinfo", jobInfo);
        // The job is not durable, so Quartz deletes it once its single startNow trigger has
        // completed, freeing the key for the next run.
        jobDetail = JobBuilder.newJob(Runjob.class).withIdentity(jobKey).usingJobData(jdm).build();
        trigger = TriggerBuilder.newTrigger().withIdentity(triggerKey).startNow().build();
        try {
            // A job already stored under this key, such as one added by addJob, makes scheduleJob
            // throw, which is logged and returned as false.
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

}
