/*
 * Keeps report display templates keyed by report code, organ code and a begin/end date range, with
 * the template held as a JSON string. Reads, saves, updates and deletes all delegate to
 * ReportFormatMapper. Saving also records the current portal user name, and the Excel import
 * writes through the same update statement as updateReportFormat.
 */
package com.renmefen.report.web.design.service;

import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.mapper.ReportFormatMapper;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportFormat;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/reportFormatService")
public class ReportFormatService extends ServiceMybatis<ReportFormat> {
	@Resource
    private ReportFormatMapper reportFormatMapper;
	/**
	 * 根据报表业务主键获取显示模板
	 * 
	 * @param repCode
	 * @param organCode
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public ReportFormat selectReportFormat(String repCode, String organCode,
			String beginDate,String endDate) {
		logger.info("根据repCode :" + repCode + ", organCode:" + organCode
				+ ", beginDate:" + beginDate + ", endDate:" + endDate + " 查询报表模板");
		return reportFormatMapper.getReportFormat(repCode, organCode, beginDate,
				endDate);
	}

	/**
	 * 根据报表业务主键获取显示模板
	 * 
	 * 
	 * @return
	 */
	public ReportFormat findReportFormat(String repCode, String beginDate,
			String endDate) {
		logger.info("根据repCode :" + repCode 
				+ ", beginDate:" + beginDate + ", endDate:" + endDate + " 查询报表模板");
		// Same kind of lookup as selectReportFormat but without an organ code, keyed only by
		// report code and date range.
		return reportFormatMapper.findReportFormat(repCode, beginDate, endDate);
	}

	/**
	 * 保存模板
	 * 
	 * 
	 * @return
	 */
	public int saveReportFormat(String repCode, String organCode,
			String beginDate, String endDate, String formatJson) {
		logger.info("根据repCode :" + repCode + ", organCode:" + organCode
				+ ", beginDate:" + beginDate + ", endDate:" + endDate + " 查询报表模板");
		// The creator is taken from the portal session at call time rather than from a parameter.
		return reportFormatMapper.saveReportFormat(repCode, organCode,
				beginDate, endDate, SpringContextHolder.<PortalService> getBean(
						"portalServiceImpl").getPortalInfo("userName"),formatJson);
	}
	/**
	 * 修改模板
	 * 
	 * 
	 * @return
	 */
	public int updateReportFormat(String repCode, String organCode,
			String beginDate, String endDate, String formatJson) {
		logger.info("根据repCode :" + repCode + ", organCode:" + organCode
				+ ", beginDate:" + beginDate + ", endDate:" + endDate + " 查询报表模板");
		// Unlike saveReportFormat, this passes no user name to the mapper.
		return reportFormatMapper.updateReportFormat(repCode, organCode,
				beginDate, endDate,formatJson);
	}

	/**
	 * Takes no organ code, so only the report code and the date range go to the delete.
	 */
	public int deleteReportFormat(String repCode,String beginDate, String endDate){
		return reportFormatMapper.deleteReportFormat(repCode,beginDate,endDate);		
	}
	
	public void batchDeleteFormat(List<Report> report){
		reportFormatMapper.batchDeleteFormat(report);
	}

	/**
	 * Looks up by a single date instead of a begin/end range, together with report and organ
	 * codes, and returns a List.
	 */
	public List<ReportFormat> findReportFormatInDate(String repCode, String date,String organCode){
		return reportFormatMapper.findReportFormatInDate(repCode, date,organCode);		
	}
	/**
	 * 导入excel模板
	 * 
	 * 
	 * @return
	 */
	public int importExcelTemplet(String formatJson,String repCode, String organCode,
			String beginDate, String endDate) {
		logger.info("导入repCode :" + repCode + ", organCode:" + organCode
				+ ", beginDate:" + beginDate + ", endDate:" + endDate + "报表模板");
		// Import does not insert. The supplied JSON is written with updateReportFormat, with the
		// arguments reordered from this method's formatJson-first signature, so a template row for
		// that key has to exist already.
		return reportFormatMapper.updateReportFormat(repCode, 
				organCode,beginDate,endDate,formatJson);
	}
}
