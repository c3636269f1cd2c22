/*
 * Query-count rows: generic CRUD, a single-row merge, and a read of rows matching several
 * organ-and-code keys and a type.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.report.web.design.model.QueryCountLog;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * @Description 查询量统计表
 */
public interface QueryCountLogMapper extends Mapper<QueryCountLog>{

	int mergeQueryCount(QueryCountLog queryCountLog);

	/**
	 * A Set drops duplicate keys before binding.
	 */
	List<QueryCountLog> lockUpdateRow(@Param("organAndCodes") Set<String> organAndCodes, @Param("type") String type);

}
