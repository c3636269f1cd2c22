/*
 * Task form made of a name plus a group and a flow, each referenced by pkid.
 */
package com.renmefen.quartz.web.model;

/**
 * 任务表单：任务名称、任务组与任务流
 */
public class Task {

	private String taskName;

	/**
	 * Both nested objects are created eagerly, so their getters return non-null until a setter
	 * passes null.
	 */
	private TaskGroup taskGroup = new TaskGroup();

	private TaskFlow taskFlow = new TaskFlow();

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public TaskGroup getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(TaskGroup taskGroup) {
		this.taskGroup = taskGroup;
	}

	public TaskFlow getTaskFlow() {
		return taskFlow;
	}

	public void setTaskFlow(TaskFlow taskFlow) {
		this.taskFlow = taskFlow;
	}
}
