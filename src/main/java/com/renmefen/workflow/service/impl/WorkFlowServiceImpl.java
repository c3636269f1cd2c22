/*
 * Approval workflow on Activiti. The runtime service starts and queries process instances, the
 * task service finds, assigns and completes tasks, and the portal service supplies the current
 * user and roles. Approve and reject first check that the user, or one of the user's roles, is
 * linked to the task. Each then completes the task inside one transaction, setting the approved
 * variable to true or false.
 */
package com.renmefen.workflow.service.impl;

import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.workflow.model.WorkFlowReport;
import com.renmefen.workflow.service.WorkFlowService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 报表审批流程：Activiti 引擎之上。任务由当前门户用户办理(办理人为用户名称)，
 * 候选组为角色名称；流程变量 approved 决定通过或驳回(见 processes/blue.bpmn20.xml)。
 */
@Service
public class WorkFlowServiceImpl implements WorkFlowService {

	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private TaskService taskService;
	@Autowired
	private PortalService portalService;

	@Override
	public ProcessInstance startWorkFlow(WorkFlowReport report, Map<String, Object> variables, String processKey) {
		// The business key ties the instance to the report. processKey starts the latest deployed
		// version of that definition.
		return runtimeService.startProcessInstanceByKey(processKey, report.getBusinessKey(), variables);
	}

	@Override
	public boolean checkProInstanceComplete(String processInstanceId) {
		// A finished instance no longer appears in the runtime query, so a null result counts as
		// complete. An id that never existed also reads as complete.
		return runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult() == null;
	}

	@Override
	public Task todoList(String processInstanceId) {
		// singleResult throws ActivitiException when the instance has more than one active task,
		// for example after a parallel split.
		return taskService.createTaskQuery().processInstanceId(processInstanceId).active().singleResult();
	}

	@Override
	public Task getNameByTask(String taskId) {
		return taskService.createTaskQuery().taskId(taskId).singleResult();
	}

	@Override
	@Transactional
	public void approve(String taskId, String processInstanceId, String comment) {
		// When the user has no right to act, approve throws, while reject returns an error Result.
		if (!mayAct(taskId)) {
			throw new ActivitiException("无权办理任务 " + taskId);
		}
		complete(taskId, processInstanceId, comment, true);
	}

	@Override
	@Transactional
	public Result reject(String taskId, String processInstanceId, String comment) {
		if (!mayAct(taskId)) {
			return Result.errorResult("无权办理任务 " + taskId);
		}
		complete(taskId, processInstanceId, comment, false);
		return new Result(Result.SUCCESS, "驳回成功!");
	}

	@Override
	public List<IdentityLink> checkUserOrRoles(String taskId) {
		// 已办理或不存在的任务：无人可办
		if (getNameByTask(taskId) == null) {
			return Collections.emptyList();
		}
		return taskService.getIdentityLinksForTask(taskId);
	}

	/** 当前用户(用户id)或其角色(角色名称)是任务的候选 */
	private boolean mayAct(String taskId) {
		String userId = portalService.getPortalInfo("userId");
		List<String> roles = new ArrayList<>();
		for (String role : portalService.getRoles(userId)) {
			// Only the second comma-separated part of each role string, trimmed, is kept to match
			// against candidate group ids.
			roles.add(role.split(",")[1].trim());
		}
		for (IdentityLink link : checkUserOrRoles(taskId)) {
			// Calling equals on userId lets group-only links, whose user id is null, be compared
			// without a NullPointerException. A task with no links gives no one rights.
			if (userId.equals(link.getUserId()) || roles.contains(link.getGroupId())) {
				return true;
			}
		}
		return false;
	}

	/** 记下意见，由当前用户办理任务 */
	private void complete(String taskId, String processInstanceId, String comment, boolean approved) {
		String userName = portalService.getPortalInfo("userName");
		// Activiti records the authenticated user as the author of the comment added below, so it
		// must be set before addComment.
		Authentication.setAuthenticatedUserId(userName);
		try {
			// The assignee is the user name, while mayAct matched candidates by user id.
			taskService.setAssignee(taskId, userName);
			taskService.addComment(taskId, processInstanceId, comment);
			Map<String, Object> variables = new HashMap<>();
			variables.put("approved", approved);
			// Completing with variables stores approved on the process, so the next step of the
			// definition can read it.
			taskService.complete(taskId, variables);
		} finally {
			// Authentication is held per thread, so it is cleared in finally. This keeps the name
			// out of later work on the same thread, even when completion fails.
			Authentication.setAuthenticatedUserId(null);
		}
	}
}
