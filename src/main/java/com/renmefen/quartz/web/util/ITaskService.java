/*
 * Each step takes an input map and an output map of strings. validateState and process return a
 * TaskResult, while init and destroy return nothing.
 */
package com.renmefen.quartz.web.util;

import com.renmefen.quartz.web.model.TaskResult;

import java.util.Map;

/**
 * 任务处理器：依次 init、validateState、(校验通过时)process、destroy
 */
public interface ITaskService {

	void init(Map<String, String> inParams, Map<String, String> outParams);

	TaskResult validateState(Map<String, String> inParams, Map<String, String> outParams);

	TaskResult process(Map<String, String> inParams, Map<String, String> outParams);

	void destroy(Map<String, String> inParams, Map<String, String> outParams);
}
