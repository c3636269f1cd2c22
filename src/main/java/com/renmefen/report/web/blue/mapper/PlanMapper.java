/*
 * Data access for plan records: generic CRUD on PlanModel from the tk.mybatis Mapper, plus two
 * map-driven queries returning CommonEntity rows.
 */
package com.renmefen.report.web.blue.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.blue.model.PlanModel;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

/**
 *填报方案或审核方案mapper
 * */ 
public interface PlanMapper extends Mapper<PlanModel>{

	public List<CommonEntity> queryPageInfo(Map mapper);
	
	public List<CommonEntity> queryPageInfoInOrgans(Map mapper);
}
