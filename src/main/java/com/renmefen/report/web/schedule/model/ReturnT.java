/*
 * Generic result wrapper for schedule calls, carrying a code, an optional message and typed
 * content.
 */
package com.renmefen.report.web.schedule.model;

import java.io.Serializable;

/**
 * 调度接口的返回结果：code 200 成功，500 失败
 */
public class ReturnT<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * SUCCESS and FAIL are shared instances. Calling a setter on them changes them for every later
	 * user, so build a new ReturnT when a message or content is needed.
	 */
	public static final ReturnT<String> SUCCESS = new ReturnT<String>(200, null);

	public static final ReturnT<String> FAIL = new ReturnT<String>(500, null);

	// 返回码
	private int code;
	// 提示信息
	private String msg;
	// 返回内容
	private T content;

	/**
	 * The constructor leaves content null. It can only be filled through setContent.
	 */
	public ReturnT(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}
}
