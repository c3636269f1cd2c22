/*
 * Spring service for SysFuncConfig records that builds on the generic MyBatis base service and
 * adds one call, which returns every function configuration through the mapper's getAllFuncs
 * query.
 */
package com.renmefen.report.web.report.service;

import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.report.mapper.SysFuncConfigMapper;
import com.renmefen.report.web.report.model.SysFuncConfig;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/sysFuncConfigService")
public class SysFuncConfigService extends ServiceMybatis<SysFuncConfig> {
	
	@Resource
	private SysFuncConfigMapper sysFuncConfigMapper;
	
	public List<SysFuncConfig> getAllFuncs(){
		return sysFuncConfigMapper.getAllFuncs();
	}
}
