/*
 * Lists and creates workflow instances for reports. getInstanceList pages the instance query for
 * the current user's organ, roles and name. saveInstance parses a JSON array of report rows and
 * starts one "blue" process per row. It then derives each row's business date from the report's
 * frequency and saves all rows in a single mapper call. selectByInstanceId reads one entry by
 * process instance id.
 */
package com.renmefen.report.web.blue.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.WorkFlowInstance;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.ReportDateUtil;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.blue.mapper.WorkFlowInstanceMapper;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.workflow.model.WorkFlowReport;
import com.renmefen.workflow.service.WorkFlowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.runtime.ProcessInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("report/workFlowInstanceService")
public class WorkFlowInstanceService extends ServiceMybatis<WorkFlowInstance> {

	@Autowired
	private WorkFlowInstanceMapper workFlowInstanceMapper;
	@Autowired
	private WorkFlowService workFlowService;
	@Autowired
	private PortalService portalService;
	@Autowired
	private ReportService reportService;

	/**
	 * 获取实例化列表
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void getInstanceList(Dto in, DtoImpl out) throws Exception {
		Map params = in.getMap("params");
		PageHelper.startPage(params);
		String userName = ((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		// The organ comes from the session and replaces any organCode the client sent.
		params.put("organCode", ps.getPortalInfo("userOrgan"));
		String[] rolesArr = portalService.getRoles(userName);
		List<String> rolesList = new ArrayList<>();
		for (String string : rolesArr) {
			// Only the part after the first comma is kept; for example "x,admin" gives "admin". A
			// role string with no comma throws ArrayIndexOutOfBoundsException.
			rolesList.add(string.split(",")[1]);
		}
		params.put("rolesList", rolesList);
		params.put("userName", userName);
		out.put("pageInfo", new PageInfo(workFlowInstanceMapper.getInstanceList(params)));

	}

	/**
	 * 生成实例化
	 *
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void saveInstance(Dto in, DtoImpl out) throws Exception {
		Map params = in.getMap("params");
		// A missing json key throws NullPointerException; the key is removed so that only the
		// parsed list is sent to the mapper.
		String json = params.get("json").toString();
		params.remove("json");
		List<Map<String, Object>> list = JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
		});
		WorkFlowReport workflowReport = new WorkFlowReport();
		// Every process started below gets the same empty business key.
		workflowReport.setBusinessKey("");
		Report report = null;
		// "HH" is the 24-hour clock, so 14:05 is written as 14:05. All rows get the same
		// timestamp.
		String instanceTime = DateUtils.getDateTime("yyyy-MM-dd:HH:mm:ss");
		ProcessInstance processInstance = null;
		for (Map<String, Object> map : list) {
			// Processes start one by one before the save, so if a later row throws or the save
			// fails, the processes already started are not rolled back here.
			processInstance = workFlowService.startWorkFlow(workflowReport, new HashMap<>(), "blue");
			map.put("instanceId", processInstance.getProcessInstanceId());
			// The report is found by code and date range taken from the row; if none is found, the
			// next line throws on getFrequency.
			report = reportService.getReportByCodeAndDate(map.get("reportCode").toString(),map.get("startDate").toString(),map.get("endDate").toString());
			// A null frequency counts as 0. The businessDate request param must be present, and
			// each row gets its own formatting of it according to its report's frequency.
			String freqDateFormat = ReportDateUtil.getFreqDateFormat(report.getFrequency() == null ? 0 : report.getFrequency() , params.get("businessDate").toString());
			map.put("businessDate", freqDateFormat);
			map.put("instanceTime", instanceTime);
		}
		// All rows go to the mapper together under "list", in one call.
		params.put("list", list);
		int i = workFlowInstanceMapper.saveInstance(params);
		// Only a count of zero is treated as failure, and it is reported through __errorMsg in out
		// rather than as an exception.
		if (i == 0) {
			out.put("__errorMsg", "生成模拟实例失败");
			return;
		}

	}

	/**
	 * 根据实例ID查询工作流实例
	 *
	 * @param processInstanceId 实例ID
	 */
	public String selectByInstanceId(String processInstanceId) {
		return workFlowInstanceMapper.selectByInstanceId(processInstanceId);
	}

}
