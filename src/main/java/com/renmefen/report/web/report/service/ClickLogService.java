/*
 * Writes one log line per processed call. beforeEvent stamps a start time into the input Dto.
 * afterEvent reads that time back, adds the current user and the call details, and writes
 * everything to the logger named secondLogger.
 */
package com.renmefen.report.web.report.service;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.ProcessEventable;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ClickLogService implements ProcessEventable{
	Logger logger = LoggerFactory.getLogger("secondLogger");
	private static final String BEGIN_TIME = "PROCESS_BEGIN_TIME";//开始时间
	private static final String SPLIT_OPERATOR = "@@";//间隔符号
	//开始时间
	@Override
	public void beforeEvent(Dto in, Dto out) {
		// Requires in to be a DtoImpl, because any other Dto type fails the cast. afterEvent reads
		// this key, so this method must run first for the line to carry a start time.
		String beginTime = DateUtils.getDateTime();
		((DtoImpl)in).put(BEGIN_TIME,beginTime);
	}

	@Override
	public void afterEvent(Dto in, Dto out) {
		//获取userName
		PortalService portalService = (PortalService)SpringContextHolder.getBean("portalServiceImpl");
		String userName = portalService.getPortalInfo("userName");
		//获取servicename,mdname,processType
		String servicename = in.getString("__csname");
		String mdname = in.getString("__mdname");
		String processType = in.getString("__processType");
		//beginTime
		String beginTime = in.getString(BEGIN_TIME);
		//endTime
		String endTime = DateUtils.getDateTime();

		StringBuffer logContent = new StringBuffer();
		// Fields are joined with @@ in a fixed order: user, start, end, service name, method name,
		// process type, and then the whole input serialized to JSON.
		logContent.append(userName).append(SPLIT_OPERATOR)
				.append(beginTime).append(SPLIT_OPERATOR)
				.append(endTime).append(SPLIT_OPERATOR)
				.append(servicename).append(SPLIT_OPERATOR)
				.append(mdname).append(SPLIT_OPERATOR)
				.append(processType).append(SPLIT_OPERATOR)
				.append(JSONObject.toJSONString(in));
		logger.info(logContent.toString());
	}
	
}
