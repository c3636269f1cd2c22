/*
 * Contract for scheduled jobs: Quartz's execute plus a business method that takes its inputs from
 * the job data map.
 */
package com.renmefen.report.web.schedule.jobs;

import org.quartz.Job;
import org.quartz.JobDataMap;

/**
 *  要实现dealWithBusiness 并在job中需要的参数必须以jobDataMap的方式传入
 *  所有要被定时执行的job都要继承此接口用作接口统一
 */
public interface KrmBaseJob extends Job{
	public void dealWithBusiness( JobDataMap dataMap);
}
