/*
 * Reference to a task flow that holds only its key, pkid.
 */
package com.renmefen.quartz.web.model;

/**
 * 任务流
 */
public class TaskFlow {

	private String pkid;

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
}
