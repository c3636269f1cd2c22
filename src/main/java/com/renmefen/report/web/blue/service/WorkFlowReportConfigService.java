/*
 * Pages and saves workflow report configurations through WorkFlowReportConfigMapper.
 * queryReportConfigList reuses queryPageInfo, which starts PageHelper paging right before the
 * mapper query, and wraps the page in a PageInfo. saveReportConfig parses a JSON array of config
 * maps, gives each an arcId and inserts them all in one mapper call.
 */
package com.renmefen.report.web.blue.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.report.web.blue.mapper.WorkFlowReportConfigMapper;
import com.renmefen.report.web.blue.model.WorkFlowReportConfig;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("report/workFlowReportConfigService")
public class WorkFlowReportConfigService extends ServiceMybatis<WorkFlowReportConfig> {
	@Autowired
	private WorkFlowReportConfigMapper workFlowReportConfigMapper;

	public List<CommonEntity> queryPageInfo(Map<String, Object> params) throws Exception {
		// Paging settings are read from params and apply to the next query on this thread, which
		// is the mapper call below.
		PageHelper.startPage(params);
		List<CommonEntity> queryPageInfo = workFlowReportConfigMapper.queryPageInfo(params);
		return queryPageInfo;
	}

	/**
	 * 查询报表配置(工作流报表配置页)：同 queryPageInfo，结果为 pageInfo
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void queryReportConfigList(Dto in, DtoImpl out) throws Exception {
		Map<String, Object> params = in.getMap("params");
		// The PageInfo reads paging totals from the list the paged query returns.
		out.put("pageInfo", new PageInfo<>(queryPageInfo(params)));
	}

	/**
	 * 保存报表配置
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public void saveReportConfig(Dto in, DtoImpl out) throws Exception {
		Map params = in.getMap("params");
		// A missing json key throws NullPointerException; it is removed so that only the parsed
		// list reaches the mapper.
		String jsonStr = params.get("json").toString();
		params.remove("json");
		List<Map<String, Object>> list = JSON.parseObject(jsonStr, new TypeReference<List<Map<String, Object>>>() {
		});
		for (Map<String, Object> map : list) {
			map.put("arcId", generateId());// 添加ID
		}
		params.put("list", list);
		// The mapper's result is not checked, and nothing is put in out; a mapper exception
		// propagates to the caller.
		workFlowReportConfigMapper.saveReportConfig(params);
	}
}
