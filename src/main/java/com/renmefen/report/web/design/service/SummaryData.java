/*
 * Scheduled task that sums indicator data for one node of an organ tree. process reads indicator
 * set codes, report date, level, tree id, node id and frequency from inParams. Level 3 sums the
 * node's children through sumReportData, while any other level looks the node up in the static
 * tree dictionary and runs execute. validateState always passes, and init and destroy do nothing.
 */
package com.renmefen.report.web.design.service;

import com.renmefen.quartz.web.model.TaskResult;
import com.renmefen.quartz.web.util.ITaskService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.model.Node;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 指标汇总任务
 * 
 */
@Service("report/summaryData")
public class SummaryData implements ITaskService {

    @Resource
    private ReportDataService reportDataService;
    
    @Resource
    TreeCacheService treeCacheService;
    
    @Override
    public void init(Map<String, String> inParams, Map<String, String> outParams) {

    }

    @Override
    public TaskResult validateState(Map<String, String> inParams, Map<String, String> outParams) {
    	return new TaskResult(true, "指标汇总校验通过");
    }
    
    @Override
public TaskResult process(Map<String, String> inParams, Map<String, String> outParams) {
        try {
            String[] indexsetCodes = inParams.get("indexsetCodes").split(",");
            String reportdate = inParams.get("reportdate");
            Integer level = Integer.valueOf(inParams.get("level"));
            String treeId = inParams.get("treeId");
            String nodeId = inParams.get("nodeId");
            String frequency = inParams.get("frequency");
            // For level 3 the node's children come from the tree cache; the node itself is removed
            // from that list and the rest are joined, so ids a and b become "a,b". Dashes are
            // stripped from the date in both branches, so yyyy-MM-dd becomes yyyyMMdd.
            if(level==3){
                List<String> agency = treeCacheService.getChildren(treeId, nodeId, 1);
                agency.remove(nodeId);
                String subOrganIds = StringUtils.join(agency.toArray(), ",");
                reportDataService.sumReportData(indexsetCodes, reportdate.replaceAll("-", ""),nodeId,subOrganIds,frequency);
            } else{
                Map<String, Map<String, Node>> dicCache = TreeCacheService.getDicCache();
                // dicCache maps tree id to node id to Node. An unknown tree id makes the first get
                // return null and the second throw, which ends in the failure result.
                Node node = dicCache.get(treeId).get(nodeId);
                reportDataService.execute(indexsetCodes, reportdate.replaceAll("-", ""),node,frequency);
            }
        } catch (Exception e) {
            // Any exception, including a missing or non-numeric level, yields a failed result with
            // a fixed message. The exception is neither logged nor passed on.
            return new TaskResult(false, "指标汇总失败");
        }
        return new TaskResult(true, "指标汇总成功");
	}

	@Override
	public void destroy(Map<String, String> inParams, Map<String, String> outParams) {

	}

}
