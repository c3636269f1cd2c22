/*
 * Contract for a report's approval process: start it, read whether it has ended and what its open
 * task is, approve or reject a task, and list who may act on that task.
 */
package com.renmefen.workflow.service;

import com.renmefen.common.base.Result;
import com.renmefen.workflow.model.WorkFlowReport;

import java.util.List;
import java.util.Map;

import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;

/**
 * 报表审批流程(Activiti)
 */
public interface WorkFlowService {

	/** 按流程定义 processKey 为报表发起流程 */
	ProcessInstance startWorkFlow(WorkFlowReport report, Map<String, Object> variables, String processKey);

	/** 流程实例是否已结束 */
	boolean checkProInstanceComplete(String processInstanceId);

	/** 流程实例当前的待办任务 */
	Task todoList(String processInstanceId);

	/**
	 * Fetches the task with the given id. Note that approve returns nothing while reject reports
	 * its outcome as a Result.
	 */
	Task getNameByTask(String taskId);

	/** 审批通过：记录意见并完成任务 */
	void approve(String taskId, String processInstanceId, String comment);

	/** 驳回：记录意见并退回 */
	Result reject(String taskId, String processInstanceId, String comment);

	/** 任务的候选用户与候选组(角色) */
	List<IdentityLink> checkUserOrRoles(String taskId);
}
