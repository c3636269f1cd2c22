package com.renmefen.report.web.blue.mapper;

import com.renmefen.report.web.blue.model.PreCheckModel;

import tk.mybatis.mapper.common.Mapper;

/**
 * 审核公式设计
 * 
 */
public interface PreCheckMapper extends Mapper<PreCheckModel>{


}
