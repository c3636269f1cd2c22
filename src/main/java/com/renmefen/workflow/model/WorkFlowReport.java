/*
 * Holds only the business key passed to Activiti when a report's process is started.
 */
package com.renmefen.workflow.model;

/**
 * 发起流程的报表：业务键
 */
public class WorkFlowReport {

	private String businessKey;

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}
}
