/*
 * Caches reports grouped by report type in a static map that load rebuilds and getReports reads.
 */
package com.renmefen.report.web.report.cachemanager;

import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.service.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p> Title:报表缓存服务类，按报表类型分组缓存</p>
 */
@Service
public class ReportCacheService implements ICache{

    @Resource
    private ReportService reportService;
   
    private static volatile Map<String,List<Report>> reportCache=new ConcurrentHashMap<String,List<Report>>();

    @Override
    public void load() {
    	// The map is built fresh and swapped in at the end, so readers never see a half-filled
    	// cache; reports without a type are skipped, and each type's list keeps the order returned
    	// by getAllReports.
    	Map<String,List<Report>> newCache = new ConcurrentHashMap<String,List<Report>>();
    	List<Report> reports = reportService.getAllReports();
    	for(Report report : reports){
    		if(null == report.getReportType()){
    			continue;
    		}
    		if(null == newCache.get(report.getReportType())){
    			List<Report> reportList = new ArrayList<Report>();
    			reportList.add(report);
    			newCache.put(report.getReportType() + "", reportList);
    		}else{
    			newCache.get(report.getReportType() + "").add(report);
    		}
    	}
    	reportCache = newCache;
    }

	@Override
	public String getCacheName() {
		return "报表缓存";
	}
	
	public static List<Report> getReports(String reportType){
		// For a type with no reports this returns null, not an empty list; the list returned is
		// the cached one itself.
		return reportCache.get(reportType);
	}
}
