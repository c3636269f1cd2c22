/*
 * Persistent description of one scheduled job in table QRTZ_TRIGGER_INFO. It records what to run
 * (an executor class and its parameter string) and when (cron, type, start and end). It also
 * records which task the job belongs to and which jobs follow it. The job status is marked
 * @Transient, so it is not stored and must be filled from the scheduler after loading. All
 * accessors read or write their field directly.
 */
package com.renmefen.report.web.schedule.model;

import com.renmefen.common.base.BaseEntity;

import java.util.Date;

import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 作业信息：Quartz 作业的 key 为 (id, jobGroup)
 */
@Table(name = "QRTZ_TRIGGER_INFO")
public class KrmJobInfo extends BaseEntity<KrmJobInfo> {

	private static final long serialVersionUID = 1L;
	// id(自增)
	private int id;
	// 任务组(所属任务的任务名)
	private String jobGroup;
	// 作业名
	private String jobName;
	// 作业描述
	private String jobDesc;
	// cron表达式
	private String jobCron;
	// 作业类型："0" 周期任务，其它为简单任务
	private String jobType;
	// 执行类(KrmBaseJob的类全名)
	private String executor;
	// 执行参数 "k=v,k2=v2"
	private String executorParam;
	// 开始时间
	private Date startDate;
	// 结束时间
	private Date endDate;
	// 所属任务id
	private Integer taskId;
	// 依赖本作业的子作业id，逗号分隔；本作业执行后立即执行它们
	private String jobDependence;
	// 作业状态，取自Quartz
	@Transient
	private String jobStatus;

	/**
	 * Because it is an int, a job that has not been saved reports id 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobDesc() {
		return jobDesc;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}

	public String getJobCron() {
		return jobCron;
	}

	public void setJobCron(String jobCron) {
		this.jobCron = jobCron;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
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

	/**
	 * Stored as text. This class does not parse the pairs; Runjob passes the string to the
	 * executor unchanged.
	 */
	public void setExecutorParam(String executorParam) {
		this.executorParam = executorParam;
	}

	/**
	 * startDate and endDate are mutable Date objects assigned directly, so later changes to a
	 * passed Date show through here.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Integer rather than int, so it is null when the job has no task set.
	 */
	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getJobDependence() {
		return jobDependence;
	}

	/**
	 * The ids are kept as one comma-separated string and are not split or checked here.
	 */
	public void setJobDependence(String jobDependence) {
		this.jobDependence = jobDependence;
	}

	/**
	 * Null after loading from the table, because the field is transient, until a caller sets it
	 * from Quartz.
	 */
	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
}
