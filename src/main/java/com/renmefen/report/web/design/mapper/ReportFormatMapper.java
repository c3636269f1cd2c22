/*
 * Cell-format rows stored per report code, organ code and begin/end date window, with the format
 * passed as a JSON string; the interface also has two report lookups.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportFormat;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * @Description 报表单元格样式
 */
public interface ReportFormatMapper extends Mapper<ReportFormat> {

	List<Report> entityList();

	Report getReportById(Long reportId);

	/**
	 * getReportFormat also matches on organ code, while findReportFormat and deleteReportFormat
	 * take only the code and dates.
	 */
	ReportFormat getReportFormat(@Param("repCode")String repCode,@Param("organCode") String organCode, @Param("beginDate")String beginDate,@Param("endDate") String endDate);

	ReportFormat findReportFormat(@Param("repCode")String repCode, @Param("beginDate")String beginDate, @Param("endDate")String endDate);

	/**
	 * The Java argument creatId is bound as createId.
	 */
	int saveReportFormat(@Param("repCode")String repCode, @Param("organCode")String organCode,  @Param("beginDate")String beginDate, @Param("endDate")String endDate, @Param("createId")String creatId, @Param("formatJson")String formatJson);

	int updateReportFormat(@Param("repCode")String repCode, @Param("organCode")String organCode, @Param("beginDate")String beginDate, @Param("endDate")String endDate,@Param("formatJson") String formatJson);

    int deleteReportFormat(@Param("repCode")String repCode, @Param("beginDate")String beginDate, @Param("endDate")String endDate);

	void batchDeleteFormat(List<Report> reports);

	/**
	 * Takes one date instead of a window and returns a list, so any number of matching formats
	 * come back.
	 */
	List<ReportFormat> findReportFormatInDate(@Param("repCode")String repCode, @Param("date")String date,@Param("organCode")String organCode);

}
