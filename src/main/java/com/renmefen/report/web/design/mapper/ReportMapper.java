/*
 * Report definitions in code_rep_report: lookups by code, organ and date window, paging and tree
 * queries driven by parameter maps, and saves, updates and batch deletes.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.design.model.Report;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

/**
 * @Description 报表
 */
public interface ReportMapper extends Mapper<Report>{

	List<Report> getReportList(Map<Object, Object> params);

	List<Report> getAllReports();

	List<CommonEntity> queryPageInfo(Map<String, Object> map);

	void deleteReportByUnionKey(Report report);

	/**
	 * Returns one Report, so MyBatis raises an error if the code matches more than one row.
	 */
	@Select("select * from code_rep_report where code=#{code}")
	Report selectReportByCode(String code);

	/**
	 * The unnamed List argument is reachable in the statement as list.
	 */
	void batchdeleteReport(List<Report> reports);

	List<CommonEntity> getUserAllReports(Map<String, Object> map);

	void saveReport(Report report);

	Report getReport(@Param("organCode") String organCode, @Param("code") String code, @Param("beginDate") String beginDate, @Param("endDate") String endDate);

	Report getReportByCodeAndDate(@Param("code") String code,@Param("beginDate") String beginDate, @Param("endDate") String endDate);

	void updateReport(Report report);

	/** 报表起止日期变更时，把旧日期下的格式移到新日期 */
	void updateReportFormatDate(Report report);

	List<Report> getReportsByCodes(Map<String, Object> paramMap);
	
	/**
	 * frequency is passed here as a String, while Report holds it as an Integer.
	 */
	List<CommonEntity> getReportTreeByCodes(@Param("reportCodes") List<String> reportCodes, @Param("frequency") String frequency);

	List<CommonEntity> getReportTreeByShareAuth(Map<String, Object> map);
}
