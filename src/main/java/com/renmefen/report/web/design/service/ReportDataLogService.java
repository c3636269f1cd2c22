/*
 * Writes and reads report data log entries. It offers a batch insert that reports any failure as
 * one RuntimeException, a paged query driven by an example object, and a lookup by indicator set,
 * indicator, target, report and organ codes for custom indicator queries.
 */
package com.renmefen.report.web.design.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.design.mapper.ReportDataLogMapper;
import com.renmefen.report.web.design.model.ReportDataLog;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ReportDataLogService extends ServiceMybatis<ReportDataLog> {
    
    @Resource
    private ReportDataLogMapper reportDataLogMapper;
    
    /**
     * 批量新增日志信息
     * @param list - 日志内容
     */
    public void insertBatchLog(List<ReportDataLog> list) {
        try {
            // A count below 1 is treated as failure, so an empty insert also ends in the
            // exception. The exception thrown inside the try is itself caught below and replaced
            // by a new one with the same message. The mapper's own exception is not kept as a
            // cause.
            int count = reportDataLogMapper.insertBatch(list);
            if (count < 1) {
                throw new RuntimeException("报表数据日志写入错误");
            }
        } catch (Exception e) {
            throw new RuntimeException("报表数据日志写入错误");
        } 
    }

    /**
     * 根据条件查询报表日志
     * @param reportDataLog - 查询条件
     * @return PageInfo<ReportDataLog> - 日志列表
     */
    public PageInfo<ReportDataLog> getReportLogByParams(ReportDataLog reportDataLog) {
        // This startPage overload reads its page arguments from the condition object itself and
        // pages the getReportLogByParams query that follows.
        PageHelper.startPage(reportDataLog);
        List<ReportDataLog> list = reportDataLogMapper.getReportLogByParams(reportDataLog);
        return new PageInfo<>(list);
    }

    /**
     * 定制指标查询时根据条件查报表日志
     * @param indexSetCode - 指标集编码
     * @param itemCode - 指标编码
     * @param targetCode - 对标编码
     * @param reportCode - 报表编码
     * @param organCode - 机构编码
     * @return List<CommonEntity> - 日志列表
     */
    public List<CommonEntity> getReportLogByFormula(String indexSetCode, String itemCode, String targetCode,
            String reportCode, String organCode) {
        return reportDataLogMapper.getReportLogByFormula(indexSetCode, itemCode, targetCode, reportCode, organCode);
    }
}
