/*
 * Uniform response for the front end: a code, a message and optional data, built through static
 * factories. dtoResult turns a service output Dto into a success or failure depending on the error
 * markers set by the service dispatcher.
 */
package com.renmefen.common.base;

import com.renmefen.common.model.DtoImpl;

/**
 * 返回前端的统一结果：code 1成功/0失败，msg提示，data数据
 */
public class Result {

	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;

	private int code;
	private String msg;
	private Object data;

	public Result(int code, String msg) {
		this(code, msg, null);
	}

	public Result(int code, String msg, Object data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public static Result successResult() {
		return new Result(SUCCESS, "操作成功");
	}

	public static Result successResult(Object data) {
		return new Result(SUCCESS, "操作成功", data);
	}

	public static Result errorResult() {
		return new Result(FAILURE, "操作失败");
	}

	public static Result errorResult(String msg) {
		return new Result(FAILURE, msg);
	}

	public static Result errorResult(String msg, Object data) {
		return new Result(FAILURE, msg, data);
	}

	/**
	 * 把服务的输出Dto封装为结果；服务报告了错误(__error为"0"或有__errorMsg)时为失败结果
	 */
	public static Result dtoResult(DtoImpl out) {
		String errorMsg = out.getString("__errorMsg");
		// __errorMsg takes precedence over msg; for example, __error "0" with msg "x" gives a
		// failure with message "x". Either way, data is the whole output map.
		if (errorMsg != null || "0".equals(out.getString("__error"))) {
			return new Result(FAILURE, errorMsg != null ? errorMsg : out.getString("msg"), out.getMap());
		}
		return new Result(SUCCESS, "操作成功", out.getMap());
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
