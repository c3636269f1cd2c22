/*
 * Report data log rows: lookup by an example entity, bulk insert, and a lookup by index set, item,
 * target, report and organ codes.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.design.model.ReportDataLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * @Description 报表数据日志
 */
public interface ReportDataLogMapper extends Mapper<ReportDataLog> {

	List<ReportDataLog> getReportLogByParams(ReportDataLog reportDataLog);

	/**
	 * The list is bound under the name list, which the statement iterates.
	 */
	int insertBatch(@Param("list") List<ReportDataLog> list);

	/**
	 * @Description 获取报表变化日志根据取数公式
	 */
	List<CommonEntity> getReportLogByFormula(@Param("indexSetCode") String indexSetCode,@Param("itemCode") String itemCode, @Param("targetCode") String targetCode,
							 @Param("reportCode") String reportCode, @Param("organCode") String organCode);
}
