/*
 * Loads the current user's data models, data sources and data sets through three injected mappers.
 * Data models are filtered by the portal user name under the key "create", while data sources and
 * data sets get their filter parameters from ShareService. Each call builds a fresh parameter map,
 * so no filter state carries over between calls.
 */
package com.renmefen.report.web.util;

import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dsmanager.mapper.DataModelMapper;
import com.renmefen.report.web.dsmanager.mapper.DataSetMapper;
import com.renmefen.report.web.dsmanager.mapper.DataSourceMapper;
import com.renmefen.report.web.dsmanager.model.DataModelEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 使数据源相关所有util操作 标准化
 *
 */
@Component
public class DsmanagerUtil {
	@Resource
	public DataModelMapper dataModelMapper;
	@Resource
	private DataSourceMapper dataSourceMapper;
	@Resource
	private DataSetMapper  dataSetMapper;
	
	public List<DataModelEntity> getDataModelList(){
		Map<String,Object> params = new HashMap<String,Object>();
		// The user name is looked up on every call from the bean named "portalServiceImpl" through
		// SpringContextHolder, so it reflects whoever is logged in at call time.
		params.put("create", ((PortalService)SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
		return dataModelMapper.getDataModel(params);
	}
	public List<DataSourceEntity>  getDataSourceList(){
		Map<String,Object> params = new HashMap<String,Object>();
		// The map starts empty, so the mapper receives only the keys ShareService adds. The same
		// step is repeated for data sets below.
		ShareService.joinSharePowerToParams(params);		
		return dataSourceMapper.getDateSourceList(params);
	}
	public List<DataSetEntity> getDataSetList(){
		Map<String,Object> params = new HashMap<String,Object>();
		ShareService.joinSharePowerToParams(params);		
		return dataSetMapper.getDataSetList(params);
	}
}
