/*
 * Result of one task step: a success flag and a message, both fixed when the object is
 * constructed.
 */
package com.renmefen.quartz.web.model;

/**
 * 任务一步的结果
 */
public class TaskResult {

	private final boolean success;

	private final String message;

	public TaskResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
