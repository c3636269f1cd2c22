/*
 * Data access for workflow report configuration: generic CRUD on WorkFlowReportConfig from the
 * tk.mybatis Mapper, plus a map-driven save and query.
 */
package com.renmefen.report.web.blue.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.blue.model.WorkFlowReportConfig;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface WorkFlowReportConfigMapper extends Mapper<WorkFlowReportConfig>{
	
	public int saveReportConfig(Map<Object,Object> mapper);
	
	public List<CommonEntity> queryPageInfo(Map<String,Object> mapper);

}
