/*
 * Gives DataRuleEntity the generic tk.mybatis Mapper CRUD operations and declares no methods of
 * its own.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.DataRuleEntity;

import tk.mybatis.mapper.common.Mapper;

public interface DataRuleMapper extends Mapper<DataRuleEntity> {

}
