/*
 * Tk MyBatis mapper for SysFuncConfig, adding a getAllFuncs query that returns them as a list.
 */
package com.renmefen.report.web.report.mapper;

import com.renmefen.report.web.report.model.SysFuncConfig;

import java.util.List;

import tk.mybatis.mapper.common.Mapper;

public interface SysFuncConfigMapper extends Mapper<SysFuncConfig> {

	List<SysFuncConfig> getAllFuncs();
	
}
