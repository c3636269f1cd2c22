/*
 * Manages reports a user has collected into collect types: a paged listing, saving a new collected
 * report for the current user, and moving, renaming or removing entries through
 * ReportCollectMapper. save fills the record from request parameters and the portal session before
 * an inherited selective insert.
 */
package com.renmefen.report.web.design.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.mapper.ReportCollectMapper;
import com.renmefen.report.web.design.model.ReportCollect;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/reportCollectService")
public class ReportCollectService extends ServiceMybatis<ReportCollect> {

    @Resource
    private ReportCollectMapper collectMapper;

    public PageInfo<CommonEntity> queryPageInfo(Map<String, Object> params) {
        List<CommonEntity> list = null;
        // PageHelper.startPage arms paging for the next mapper query on this thread, so it must
        // come directly before the list call. If list throws, the dynamicSQL parameter is dropped
        // and paging is armed again before falling back to the queryPageInfo statement, so the
        // fallback result is paged as well.
        try {
            PageHelper.startPage(params);
            list = collectMapper.list(params);
        } catch (Exception e) {
            params.remove("dynamicSQL");
            PageHelper.startPage(params);
            list = collectMapper.queryPageInfo(params);
        }
        return new PageInfo<>(list);
    }

    public ReportCollect selectAllType() {
        return collectMapper.selectAllType();
    }

    public int save(Map<String, Object> params,ReportCollect reportCollect) {
        String pkid = generateId();
        reportCollect.setPkid(pkid);
        reportCollect.setCollector(SpringContextHolder.<PortalService> getBean(
				"portalServiceImpl").getPortalInfo("userName"));
        // CollectId, reportName and reportId are required; a missing key makes toString throw
        // NullPointerException before anything is inserted.
        reportCollect.setCollectId( params.get("CollectId").toString());
        reportCollect.setCollectReportName(params.get("reportName").toString());
        // The collect date is stored as an eight-digit yyyyMMdd string.
        reportCollect.setCollectDate(DateUtils.getDate("yyyyMMdd"));
        reportCollect.setReportId(params.get("reportId").toString());
        return insertSelective(reportCollect);
    }



    public void deleteCollectReport(String pkid) {
        logger.info("根据报表Id删除收藏的报表");
        collectMapper.deleteCollectReport(pkid);
    }
    /**
     * 修改收藏报表的收藏id
     * @param targetNodeId
     * @param treeNodePkid
     * @param orderNum
     * @return
     */
    public int updateCollectReport(String targetNodeId, String treeNodePkid, int orderNum) {
        return collectMapper.updateCollectReport(targetNodeId,treeNodePkid,orderNum);
    }

    public int updateCollectReportById(String reportName, String reportId) {
        return collectMapper.updateCollectReportById(reportName,reportId);
    }

}
