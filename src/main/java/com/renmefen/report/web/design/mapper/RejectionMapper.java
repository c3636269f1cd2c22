package com.renmefen.report.web.design.mapper;

import com.renmefen.report.web.design.model.Rejection;

import tk.mybatis.mapper.common.Mapper;

/**
 *  @Description 处理剔除分享报表接口
 */
public interface RejectionMapper extends Mapper<Rejection> {

}
