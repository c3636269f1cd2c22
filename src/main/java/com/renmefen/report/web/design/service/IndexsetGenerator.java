/*
 * Scheduled task that generates indicator report data. validateState always reports success, and
 * process reads its arguments from inParams and hands them to
 * ReportDataService.generateReportData. init and destroy do nothing, so the task keeps no state
 * between calls.
 */
package com.renmefen.report.web.design.service;

import com.renmefen.quartz.web.model.TaskResult;
import com.renmefen.quartz.web.util.ITaskService;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 指标生成任务
 * 
 */
@Service("report/indexsetGenerator")
public class IndexsetGenerator implements ITaskService {

	/**
	 * 日志
	 */
	private static final Logger logger = LoggerFactory.getLogger(IndexsetGenerator.class);

	@Resource
	private ReportDataService reportDataService;

	@Override
	public void init(Map<String, String> inParams, Map<String, String> outParams) {

	}

	@Override
	public TaskResult validateState(Map<String, String> inParams, Map<String, String> outParams) {
		return new TaskResult(true, "指标生成校验通过");
	}

	@Override
	public TaskResult process(Map<String, String> inParams, Map<String, String> outParams) {
		try {
			String topOrganId = inParams.get("topOrganId");
			// indexsetCodes and organs arrive as comma-separated strings, so "A,B" becomes
			// ["A","B"]. A missing key throws NullPointerException here, and the catch below turns
			// it into a failed result.
			String[] indexsetCodes = inParams.get("indexsetCodes").split(",");
			String reportdate = inParams.get("reportdate");
			String[] organs = inParams.get("organs").split(",");
			String frequency = inParams.get("frequency");
			reportDataService.generateReportData(topOrganId, indexsetCodes, reportdate, organs, frequency);
		} catch (Exception e) {
			// Any failure is logged with its stack trace and reported back as a failed TaskResult
			// carrying the exception message, rather than being rethrown.
			logger.error(e.getMessage(), e);
			return new TaskResult(false, "指标生成成功失败:" + e.getMessage());
		}
		return new TaskResult(true, "指标生成成功");
	}

	@Override
	public void destroy(Map<String, String> inParams, Map<String, String> outParams) {

	}

}
