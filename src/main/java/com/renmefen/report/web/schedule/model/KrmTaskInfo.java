/*
 * Holds the definition of a scheduled task, mapped by @Table to QRTZ_TRIGGER_TASK and also
 * annotated as a Spring component of that name: id, name, description, creator, type, frequency,
 * start and end dates, executor, parent and child references, cron expression, validity flag and
 * creating user. Objects are filled either through the all-field constructor or through the
 * setters, and neither validates anything; toString prints every field for logs.
 */
package com.renmefen.report.web.schedule.model;

import com.renmefen.common.base.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.stereotype.Component;

@Component("QRTZ_TRIGGER_TASK")
@Table(name = "QRTZ_TRIGGER_TASK")
public class KrmTaskInfo extends BaseEntity<KrmTaskInfo> {
	
	
	private static final long serialVersionUID = 1L;
	@Column(name = "TASK_ID")
	private int taskId;
	private String taskName;
	private String taskDesc;
	private String taskCreator;
	private String taskType;
	private String taskFre;
	/**
	 * Both Date fields store the reference handed to the constructor or setter, so later changes
	 * to that Date object show through this one.
	 */
	private Date taskStartTime;
	private Date taskEndTime;
	private String taskExecutor;
	private String taskParent;
	private String taskChilds;
	private String taskCron;
	private String taskValid;
	private String createUser;
    
    /**
     * Leaves taskId at 0 and every other field null.
     */
    public KrmTaskInfo() {
    }
    
    /**
     * Eleven of the fourteen parameters are Strings taken in field order, so swapping two of them
     * still compiles; callers must keep the order exactly.
     */
    public KrmTaskInfo(int taskId, String taskName, String taskDesc,
            String taskCreator, String taskType, String taskFre,
            Date taskStartTime, Date taskEndTime, String taskExecutor,
            String taskParent, String taskChilds, String taskCron,
            String taskValid, String createUser) {
        super();
        this.taskId = taskId;
        this.taskName = taskName;
        this.taskDesc = taskDesc;
        this.taskCreator = taskCreator;
        this.taskType = taskType;
        this.taskFre = taskFre;
        this.taskStartTime = taskStartTime;
        this.taskEndTime = taskEndTime;
        this.taskExecutor = taskExecutor;
        this.taskParent = taskParent;
        this.taskChilds = taskChilds;
        this.taskCron = taskCron;
        this.taskValid = taskValid;
        this.createUser = createUser;
    }

    /**
     * Null fields print as the text null and the Dates print through Date.toString, so the output
     * is for reading, not for parsing back.
     */
    @Override
    public String toString() {
        return "KrmTaskInfo [taskId=" + taskId + ", taskName=" + taskName
                + ", taskDesc=" + taskDesc + ", taskCreator=" + taskCreator
                + ", taskType=" + taskType + ", taskFre=" + taskFre
                + ", taskStartTime=" + taskStartTime + ", taskEndTime="
                + taskEndTime + ", taskExecutor=" + taskExecutor
                + ", taskParent=" + taskParent + ", taskChilds=" + taskChilds
                + ", taskCron=" + taskCron + ", taskValid=" + taskValid
                + ", createUser=" + createUser + "]";
    }
    
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskDesc() {
		return taskDesc;
	}
	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}
	public String getTaskCreator() {
		return taskCreator;
	}
	public void setTaskCreator(String taskCreator) {
		this.taskCreator = taskCreator;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getTaskFre() {
		return taskFre;
	}
	public void setTaskFre(String taskFre) {
		this.taskFre = taskFre;
	}
	public Date getTaskStartTime() {
		return taskStartTime;
	}
	public void setTaskStartTime(Date taskStartTime) {
		this.taskStartTime = taskStartTime;
	}
	public Date getTaskEndTime() {
		return taskEndTime;
	}
	public void setTaskEndTime(Date taskEndTime) {
		this.taskEndTime = taskEndTime;
	}
	public String getTaskExecutor() {
		return taskExecutor;
	}
	public void setTaskExecutor(String taskExecutor) {
		this.taskExecutor = taskExecutor;
	}
	public String getTaskParent() {
		return taskParent;
	}
	public void setTaskParent(String taskParent) {
		this.taskParent = taskParent;
	}
	public String getTaskChilds() {
		return taskChilds;
	}
	public void setTaskChilds(String taskChilds) {
		this.taskChilds = taskChilds;
	}
	public String getTaskCron() {
		return taskCron;
	}
	public void setTaskCron(String taskCron) {
		this.taskCron = taskCron;
	}
	public String getTaskValid() {
		return taskValid;
	}
	public void setTaskValid(String taskValid) {
		this.taskValid = taskValid;
	}
    public String getCreateUser() {
        return createUser;
    }
    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }
    /**
     * Returns the constant 1 through a static accessor; it does not depend on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
	
}
