/*
 * Adds no methods, so IndicatorGenerationEntity is reached only through the generic CRUD inherited
 * from tk.mybatis Mapper.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.IndicatorGenerationEntity;

import tk.mybatis.mapper.common.Mapper;

public interface IndicatorGenerationMapper extends Mapper<IndicatorGenerationEntity> {
    
    
}
