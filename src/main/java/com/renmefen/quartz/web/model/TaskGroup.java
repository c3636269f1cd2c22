/*
 * Reference to a task group that holds only its key, pkid.
 */
package com.renmefen.quartz.web.model;

/**
 * 任务组
 */
public class TaskGroup {

	private String pkid;

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
}
