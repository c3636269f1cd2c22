package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.RuleProcessingDetailEntity;

import tk.mybatis.mapper.common.Mapper;

/**
 * 规则处理详情Mapper
 */
public interface RuleProcessingDetailMapper
		extends Mapper<RuleProcessingDetailEntity> {
}
