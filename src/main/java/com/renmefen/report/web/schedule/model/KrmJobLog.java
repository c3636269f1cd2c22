/*
 * Holds one log record of a scheduled job run, mapped by @Table to QRTZ_TRIGGER_LOG and also
 * annotated as a Spring component of that name: job id and group, executor class and parameter
 * string, start and end times, run time, name and status. It extends BaseEntity typed to itself,
 * and every member is a plain getter or setter with no checks.
 */
package com.renmefen.report.web.schedule.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

import org.springframework.stereotype.Component;

/**
 * 日志类
 *
 */
@Component("QRTZ_TRIGGER_LOG")
@Table(name = "QRTZ_TRIGGER_LOG")
public class KrmJobLog extends BaseEntity<KrmJobLog> {

    /**
     * Fixed at 1, so the serial form's ID does not change when fields are added or removed.
     */
    private static final long serialVersionUID = 1L;
	// id
	private int id;
	// 任务组
	private String jobGroup;
	// 任务id
	private int jobId;
	// 静态任务
	private String executor;
	// 静态任务参数
	private String executorParam;
	// 触发时间
	private String triggerStartTime;
	// 任务时间
	private String triggerEndTime;
	// 任务花费时间
	private long jobRunTime;
	// 任务名
	private String jobName;
	// 任务状态
	private String jobStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String group) {
		this.jobGroup = group;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getExecutorParam() {
		return executorParam;
	}

	public void setExecutorParam(String executorParam) {
		this.executorParam = executorParam;
	}


	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public long getJobRunTime() {
		return jobRunTime;
	}

	public void setJobRunTime(long jobRunTime) {
		this.jobRunTime = jobRunTime;
	}

	/**
	 * Start and end times are kept as strings, so nothing here parses them or checks their order.
	 */
	public String getTriggerStartTime() {
		return triggerStartTime;
	}

	public void setTriggerStartTime(String triggerStartTime) {
		this.triggerStartTime = triggerStartTime;
	}

	public String getTriggerEndTime() {
		return triggerEndTime;
	}

	public void setTriggerEndTime(String triggerEndTime) {
		this.triggerEndTime = triggerEndTime;
	}
}
