/*
 * Gives the report engine its target metadata through an anonymous Targetbase whose callbacks run
 * ReportDataMapper queries for an index set and date (or date range) and reshape the rows into
 * maps. Data-source lookups go through DataSourceService, and table rules come from
 * StorageService. Nothing is cached, so every callback issues a fresh query. getTargetSupport
 * builds a fresh Targetbase and hands the request to it. Two private helpers read store-mapping
 * rows: one finds a single column's mapping and one groups rows by rule id.
 */
package com.renmefen.report.web.design.service;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetable;
import com.ec.report.core.service.Targetbase;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.design.mapper.ReportDataMapper;
import com.renmefen.report.web.design.model.ReportData;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.service.DataRuleService;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.StorageService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("report/targetTableService")
public class TargetTableService extends ServiceMybatis<ReportData>
{
    protected Logger        logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private ReportDataMapper          reportDataMapper;
    @Resource
    private StorageService          storageService;
    @Resource
    DataSourceService               dataSourceService;
    
    public Targetable getTargetable()
    {
        // Anonymous subclass that closes over the injected mapper and services, so it only works
        // once Spring has injected those fields.
        return new Targetbase()
        {
            @Override
            public Map<String, String> getTargetName(String indexsetCode, String date)
            {
                List<Map<String,Object>> targets = reportDataMapper.getRepTargetByIndexsetCodeAndDate(indexsetCode, date);
                Map<String, String> targetMap = new HashMap<String, String>();
                // Keys are the rows' targetcode values, so if two rows share a code the later
                // row's name wins. Any non-String value fails the cast with ClassCastException.
                for (Map<String,Object> target : targets)
                {
                    targetMap.put((String) target.get("targetcode"), (String) target.get("targetname"));
                }
                
                return targetMap;
            }
            @Override
            public List<Map<String, Object>> getTargetMapping(String indexsetCode, String date)
            {
                List<Map<String,Object>> rs = reportDataMapper.getRepStoreMappingByIndexsetCodeAndDate(indexsetCode,date);
                return rs;
            }
            @Override
            public Map<String, String> getItemMapping(String indexsetCode, String date)
            {
                // Item rows become a code-to-itemname map; a repeated code keeps the last row's
                // name.
                List<Map<String,Object>> items=reportDataMapper.getRepItemByIndexsetCodeAndDate(indexsetCode,date);
                Map<String, String> itemMap=new HashMap<String, String>();
                for (Map<String,Object> item:items)
                {
                    itemMap.put((String) item.get("code"), (String) item.get("itemname"));
                }
                return itemMap;
            }
            @Override
            public DataSourceConfig getDataSource(String indexsetCode, String date)
            {
                // Two steps: resolve the index set's row, then fetch the data source by its
                // dscode. String.valueOf lets a numeric dscode column be used as a key.
                Map<String, Object> dsMap=reportDataMapper.getDataSourceByIndexsetCodeAndDate(indexsetCode,date);  
                return dataSourceService.getDataSource(String.valueOf(dsMap.get("dscode")));
            }
            @Override
            public String getReportName(String reportid,String  reportdate){
            	Map<String, Object> indexSetMap=reportDataMapper.getIndexsetByCodeAndDate(reportid, reportdate);
            	return (String) indexSetMap.get("indexsetname");//获取上报指标名称
            }
			public List<Map<String, Object>> getTargetMapping(String reportid, String startDate, String endDate) {
				List<Map<String,Object>> rs = reportDataMapper.getRepStoreMappingByIndexsetCodeAndDateRange(reportid,startDate, endDate);
                return rs;
			}
			// Range variant of the single-date lookup, built the same way; a target appearing on
			// several dates ends up with whichever row comes last.
			public Map<String, String> getTargetName(String reportid, String startDate, String endDate) {
				List<Map<String,Object>> targets=reportDataMapper.getTargetsByIndexsetCodeAndDate(reportid, startDate, endDate);
                Map<String, String> targetMap = new HashMap<String, String>();
                for (Map<String,Object> target : targets)
                {
                    targetMap.put((String) target.get("targetcode"), (String) target.get("targetname"));
                }
                return targetMap;
			}
			public String getDataRuleResult(String column, String ruleClass) {
				// Any failure is passed on to the caller as an unchecked exception, so a data
				// restriction is never replaced by an empty condition.
				String condition = "";
				try {
					condition = DataRuleService.getConditionByColumnAndRuleClass(column,ruleClass);
				} catch (Exception e) {
					throw new IllegalStateException("Cannot build data rule condition for column " + column + " and rule class " + ruleClass, e);
				}
				return condition;
			}
			public String getTableRuleStr(String ruleId) {
				// ruleId is the StorageEntity primary key, and the stored data rule string is
				// returned as is.
				StorageEntity storage = storageService.selectByPrimaryKey(ruleId);
				return storage.getDataRule();
			}
			public DataSourceConfig getDataSource(String dscode) {
				return dataSourceService.getDataSource(dscode);
			}
        };
    }
    public TargetSupport getTargetSupport(String indexSet,String reportDate)
    {
        // Passes null as the middle argument of Targetbase.getTargetSupport, and builds a new
        // Targetable on every call.
        return getTargetable().getTargetSupport(indexSet,null,reportDate);
    }

    private void setTargetableMapping(TargetSupport ts,List<Map<String,Object>> mapping,Map<String, String> targetMap)
    {

    }
    
    /**
     * Returns the first row whose mappingcol equals name, laid out as [mappingname, column type
     * byte, storecontent, srccol, primarykey, primarykeynum]; returns null if nothing matches.
     * name must be non-null because equals is called on it.
     */
    private Object[] getPublicMapping(List<Map<String, Object>> mappings, String name)
    {
        Object result[] = null;
        for (Map<String, Object> mapping : mappings)
        {
            if (name.equals(mapping.get("mappingcol")))
            {
                // mappingcoltype must be a numeric string within the byte range; "3" gives 3,
                // while "abc" or "300" throws NumberFormatException.
                byte colType =  Byte.valueOf((String)mapping.get("mappingcoltype"));
                result = new Object[]{mapping.get("mappingname"),
                        colType,mapping.get("storecontent"),
                        mapping.get("srccol"),
                        mapping.get("primarykey"),mapping.get("primarykeynum")};
                break;
            }
        }
        return result;
    }
    
    /**
     * Groups rows by the string form of their BigDecimal ruleid; LinkedHashMap keeps groups in
     * first-seen order. Rows with ruleid 1, 2, 1 give {"1": [row0, row2], "2": [row1]}. A null
     * list gives an empty map, and a missing ruleid groups under "null".
     */
    private Map<String, List<Map<String, Object>>> mappingGroupBy(List<Map<String, Object>> mapping) {
		Map<String, List<Map<String, Object>>> result = new LinkedHashMap<String, List<Map<String, Object>>>();
		if (mapping == null) {
			return result;
		}
		for (Map<String, Object> map : mapping) {
			String key = ((BigDecimal) map.get("ruleid")) + "";
			List<Map<String, Object>> ruleMapping = result.get(key);
			if (ruleMapping == null) {
				ruleMapping = new ArrayList<Map<String, Object>>();
				result.put(key, ruleMapping);
			}
			ruleMapping.add(map);
		}
		return result;
	}
    
}
