/*
 * Spring MVC controller that backs the target-rule screens: it renders the rule list and add/edit
 * views, lets the page browse schemas, tables and columns of a configured data source, builds and
 * saves rules, and previews or runs their SQL. Most handlers first load a DataSourceEntity by its
 * code and branch on its dstype. Value 1 picks the Oracle reader or the "oracleTargetRule" bean, 2
 * the Db2 ones, and 4 the Xcloud ones. Handlers that query a data source directly open it with the
 * static ConnectionUtil.init and call ConnectionUtil.close in a finally block. They do all their
 * JDBC or reader work between those two calls.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.JdbcUtil;
import com.renmefen.common.utils.db.TableFieldConfig;
import com.renmefen.common.utils.db.read.impl.ReadTableForDb2Impl;
import com.renmefen.common.utils.db.read.impl.ReadTableForOracleImpl;
import com.renmefen.common.utils.db.read.impl.ReadTableForXcloudImpl;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.model.GroupDeftsEntity;
import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;
import com.renmefen.report.web.dsmanager.service.DataModelService;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.RuleProcessingDetailService;
import com.renmefen.report.web.dsmanager.service.StorageMappingService;
import com.renmefen.report.web.dsmanager.service.StorageService;
import com.renmefen.report.web.dsmanager.service.TargetRuleService;
import com.renmefen.report.web.dsmanager.service.targetRule.TargetRuleServiceInterface;
import com.renmefen.report.web.report.model.json.Cell;
import com.renmefen.report.web.report.model.json.DataMeta;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.util.DictionaryUtil;
import com.renmefen.report.web.util.DsmanagerUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 指标规则Controller
 *
 */
@Controller
@RequestMapping("report/target/rule")
public class TargetRuleController extends BaseController {

    public static final String  BASE_URL = "/target/rule";
    /**
     * View-name prefix that every returned template path is built on, such as
     * "report/dsmanager/rule/rule-add".
     */
    private static final String BASE_PATH = "report/dsmanager/rule/";

    @Resource
    private DataSourceService dataSourceService;

    /**
     * The three table readers are chosen per request by dstype: 1 uses this one, 2 the Db2 reader,
     * 4 the Xcloud reader.
     */
    @Resource
    private ReadTableForOracleImpl readTableForOracleImpl;

    @Resource
    private ReadTableForDb2Impl readTableForDb2Impl;

    @Resource
    private ReadTableForXcloudImpl readTableForXcloudImpl;

    @Resource
    private TargetRuleService targetRuleService;

    @Resource
    private RuleProcessingDetailService ruleProcessingDetailService;

    @Resource
    private StorageService storageService;

    @Resource
    private StorageMappingService storageMappingService;
    
    @Resource
    private DataModelService dataModelService;
    
    @Resource
    private DataSetService dataSetService;
    
    @Autowired
    private DictionaryUtil dictionary;
    
    @Autowired
    private DsmanagerUtil dsmanager;

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }

    /**
     * Any mode other than "add" renders the rule list view. The "add" mode renders the add/edit
     * form and, when ruleCode is present, also loads that rule's data into the model for editing.
     */
    @RequestMapping("{mode}/showlayer")
    public String showlayer(@PathVariable("mode") String mode, @ModelAttribute("params") Map<String, Object> params, Model model) throws UnsupportedEncodingException {
        if (StringUtils.equals("add", mode)) {
            logger.info("跳转到指标规则清单页面");
            if(params.get("ruleCode") != null) {
            	// Takes the parameter's ISO-8859-1 bytes and decodes them again as UTF-8. This
            	// recovers a UTF-8 rule code that reached the map decoded as ISO-8859-1.
            	String ruleCode = new String((params.get("ruleCode").toString()).getBytes("ISO-8859-1"),"UTF-8");
                TargetRuleEntity rule = targetRuleService.getRuleCode(ruleCode);
                String field_data = rule.getRuleJsonString();
                String datasource = JSONObject.parseObject(field_data).getString("dataSourceId");
                JSONArray queryDefs = JSONObject.parseObject(field_data).getJSONArray("queryDefs");
                String parent = "";
                JSONArray sortResult = new JSONArray();
                // Finds the first query definition with no parentQueryDef and treats it as the
                // root table. The loop breaks there, so any later parentless definitions are not
                // put in the result.
                for(Object object : queryDefs) {
                	JSONObject json = (JSONObject)object;
                	JSONObject parentInfo = json.getJSONObject("parentQueryDef");
                	if(parentInfo == null) {
                		parent = json.getString("table");
                		sortResult.add(json);
                		break;
                	}
                }
                // Appends every joined definition under the root in parent-before-child order and
                // passes the page the reordered array as a JSON string.
                String queryDef = sortJoinTable(queryDefs,parent,sortResult);
                model.addAttribute("queryDefs",queryDef);
                model.addAttribute("dataSourceId",datasource);
                model.addAttribute("field_data", field_data);
                model.addAttribute("rule", rule);
                
        		Map<String, Object> selectparams = new HashMap<String, Object>();
                // The rule JSON's reportId is the primary key of the data set whose index-set code
                // and date range seed the page's query parameters.
                DataSetEntity dataset = (DataSetEntity) dataSetService.selectByPrimaryKey(JSONObject.parseObject(field_data).get("reportId").toString());
        		selectparams.put("indexset_code", dataset.getIndexsetCode());
        		selectparams.put("begin_date", dataset.getBeginDate());
        		selectparams.put("end_date", dataset.getEndDate());
                // Rewrites the JSON into a JavaScript-style literal with single-quoted values and
                // bare keys. For example {"indexset_code":"X1","begin_date":"D"} becomes
                // {'indexset_code':'X1','begin_date':'D'}, then
                // {indexset_code':'X1','begin_date':'D'}, then
                // {indexset_code:'X1','begin_date:'D'}, and finally
                // {indexset_code:'X1',begin_date:'D'}.
                model.addAttribute("selectparams", JSONObject.toJSONString(selectparams).replaceAll("\"", "'").replaceAll("\\{'", "\\{").replaceAll("':", ":").replaceAll(",'", ","));
                model.addAttribute("dataset", JSONObject.toJSONString(dataset));
            }
			// The data-source and frequency lists are added in add mode whether or not an existing
			// rule was loaded.
			model.addAttribute("dataSourceList", dsmanager.getDataSourceList());
            model.addAttribute("frequencyList", dictionary.getDictionaryListByType("frequency"));
            return BASE_PATH + "rule-add";
        } else {
            return BASE_PATH + "rule-list";
        }
    }
    
    /***
     * 将有父节点的表排到后面，传递queryDefs的参数前端的框架默认保存的排序
     */
    public String sortJoinTable(JSONArray queryDefs,String parent,JSONArray sortResult) {
    	// Depth-first walk that appends each definition whose parent table equals the given
    	// parent, then recurses with that definition's own table as the new parent. With A as
    	// root, B and D under A, and C under B, the calls add B, then C from the recursion on B,
    	// then D, giving A, B, C, D. It appends into the caller's sortResult array.
    	for(Object object : queryDefs) {
    		JSONObject json = (JSONObject)object;
    		JSONObject parentInfo = json.getJSONObject("parentQueryDef");
    		if(parentInfo != null &&parentInfo.getString("table").equals(parent)) {
    			sortResult.add(json);
    			sortJoinTable(queryDefs,json.getString("table"),sortResult);
    		}
    	}
    	// Each recursion level serializes the shared array, but only the outermost call's string
    	// is used by the callers.
    	return sortResult.toJSONString();
    }

    @RequestMapping(value = "getSchema", method = RequestMethod.POST)
    @ResponseBody
    public List<CommonEntity> getSchema(@ModelAttribute("params") Map<String, Object> params) throws Exception {
        // Lists the schemas of the data source named by params["datasource"].
        try {
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(params.get("datasource").toString());
            ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
            List<CommonEntity> list = null;
            // Only dstype 1, 2 and 4 assign a list; any other type leaves it null, which is
            // returned as is.
            if (dataSourceEntity.getDstype().equals(1)) {
                list = readTableForOracleImpl.getAllSchema();
            }

            if (dataSourceEntity.getDstype().equals(2)) {
                list = readTableForDb2Impl.getAllSchema();
            }

            if (dataSourceEntity.getDstype().equals(4)) {
                list = readTableForXcloudImpl.getAllSchema();
            }
            return list;
        } catch (Exception e) {
            // Exceptions propagate to the caller after the finally block has closed the
            // connection.
            throw e;
        } finally {
            // Runs on both success and failure, so the connection opened by init is released for
            // every request.
            ConnectionUtil.close();
        }
    }

    @RequestMapping(value = "getAllTable", method = RequestMethod.POST)
    @ResponseBody
    public List<CommonEntity> getAllTable(@ModelAttribute("params") Map<String, Object> params) throws Exception {
        // Lists the tables of params["schema"] and optionally narrows them by a name fragment.
        try {
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(params.get("datasource").toString());
            ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
            List<CommonEntity> list = null;
            if (dataSourceEntity.getDstype().equals(1)) {
                list = readTableForOracleImpl.getAllTable(params.get("schema").toString());
            }

            if (dataSourceEntity.getDstype().equals(2)) {
                list = readTableForDb2Impl.getAllTable(params.get("schema").toString());
            }

            if (dataSourceEntity.getDstype().equals(4)) {
                list = readTableForXcloudImpl.getAllTable(params.get("schema").toString());
            }
            // A non-empty tableName keeps only the tables whose "label" contains it, ignoring
            // case. For example, "cust" keeps T_CUSTOMER and drops T_ORDER.
            if (params.get("tableName") != null && !params.get("tableName").toString().equals("")) {
                String tableName = params.get("tableName").toString().toUpperCase();
                for (Iterator<CommonEntity> iterator = list.iterator(); iterator.hasNext(); ) {
                    CommonEntity table = iterator.next();
                    if (table.get("label").toString().toUpperCase().indexOf(tableName) == -1) {
                        iterator.remove();
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw e;
        } finally {
            ConnectionUtil.close();
        }
    }

    @RequestMapping(value = "getTbleField", method = RequestMethod.POST)
    @ResponseBody
    public List<TableFieldConfig> getTbleField(@ModelAttribute("params") Map<String, Object> params) throws Exception {
        // Returns the column definitions of params["tableName"] in params["schema"], read through
        // the reader matching the data source type.
        try {
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(params.get("datasource").toString());
            ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
            List<TableFieldConfig> list = null;
            if (dataSourceEntity.getDstype().equals(1)) {
                list = readTableForOracleImpl.initField(params.get("schema").toString(), params.get("tableName").toString());
            }

            if (dataSourceEntity.getDstype().equals(2)) {
                list = readTableForDb2Impl.initField(params.get("schema").toString(), params.get("tableName").toString());
            }

            if (dataSourceEntity.getDstype().equals(4)) {
                list = readTableForXcloudImpl.initField(params.get("schema").toString(), params.get("tableName").toString());
            }
            return list;
        } catch (Exception e) {
            throw e;
        } finally {
            ConnectionUtil.close();
        }

    }

    @RequestMapping("getSqlField")
    @ResponseBody
    public Object getSqlField(String datasource, String schema, String sql) throws Exception {
        // Derives column definitions from an arbitrary SELECT instead of a table. Unlike the
        // handlers above, it catches failures and returns an error Result rather than rethrowing.
        try {
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(datasource);
            ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
            List<TableFieldConfig> list = null;
            if (dataSourceEntity.getDstype().equals(1)) {
                list = readTableForOracleImpl.initFieldBySql(sql);
            }

            if (dataSourceEntity.getDstype().equals(2)) {
                list = readTableForDb2Impl.initFieldBySql(sql);
            }

            if (dataSourceEntity.getDstype().equals(4)) {
                list = readTableForXcloudImpl.initFieldBySql(sql);
            }
            // The list is wrapped in a success Result; it is null when the data source type is not
            // 1, 2 or 4.
            return Result.successResult(list);
        } catch (Exception e) {
            return Result.errorResult();
        } finally {
            ConnectionUtil.close();
        }
    }
    
    @RequestMapping(value = "addOrUpdateTargetRule", method = RequestMethod.POST)
    @ResponseBody
    public Object addOrUpdateTargetRule(@RequestBody TargetRuleEntity targetRule) {
        TargetRuleServiceInterface targetRuleInterface = null;
        try {
        	// The save type is read before the entity is changed and is passed to the service,
        	// which decides between adding and updating.
        	String type = targetRule.getType();
        	GroupDeftsEntity groupDefts = targetRule.getRuleJson().getGroupDefts();
            // A rule needs at least one row field, one metric and one public dimension. If any of
            // these lists is null or empty, the request is rejected before the data source is
            // looked up.
            if(groupDefts.getRows() == null || groupDefts.getRows().size() == 0 ||
            		groupDefts.getMetric() == null ||groupDefts.getMetric().size()==0 ||
            		groupDefts.getPublicdimension() == null ||groupDefts.getPublicdimension().size() == 0) {
            	return Result.errorResult("行、度量。公共维度必须选择字段！");
            }
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
            if (dataSourceEntity.getDstype().equals(1)) {
                targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("oracleTargetRule");
            }

            if (dataSourceEntity.getDstype().equals(2)) {
                targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("db2TargetRule");
            }

            if (dataSourceEntity.getDstype().equals(4)) {
                targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("xcloudTargetRule");
            }
            // The database-specific bean generates the rule SQL from the submitted entity before
            // the derived fields are filled in.
            String sql = targetRuleInterface.fullSql(targetRule);
            // Stores the rule JSON as a string, along with the generated SQL, the report id as
            // index code and the formulas computed by the same bean, then persists everything. Any
            // failure along the way is logged and answered with errorResult.
            targetRule.setRuleJsonString(JSONObject.toJSONString(targetRule.getRuleJson()));
            targetRule.setRuleSql(sql);
            targetRule.setIndexCode(targetRule.getRuleJson().getReportId());
            targetRule.setMachFormulas(targetRuleInterface.ruleMachFormulas(targetRule));
            targetRuleService.addOrUpdateTargetRule(targetRule, type);
        } catch (Exception e){
        	logger.error(e.getMessage(), e);
        	return Result.errorResult();
        }
        return Result.successResult();
    }
    
    @RequestMapping(value = "getGourpData", method = RequestMethod.POST)
    @ResponseBody
    public Object getGourpData(@RequestBody TargetRuleEntity targetRule) {
        TargetRuleServiceInterface targetRuleInterface = null;
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
        if (dataSourceEntity.getDstype().equals(1)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("oracleTargetRule");
        }

        if (dataSourceEntity.getDstype().equals(2)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("db2TargetRule");
        }

        if (dataSourceEntity.getDstype().equals(4)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("xcloudTargetRule");
        }
    	// Asks the database-specific bean for the distinct row and column values of the rule,
    	// returned under the keys "row" and "column".
    	Map<String, List<String>> rowsAndColumnsValue = targetRuleInterface.getColumsAndRows(targetRule);
    	// Builds a bare grid with no built-in headers or toolbar, used as a two-level header
    	// preview.
    	ReportEntry report = new ReportEntry();
    	report.setColHeaders(false);
    	report.setRowHeaders(false);
    	report.setToolbars(false);
    	DataMeta datameta = new DataMeta(report);
    	datameta.getCellDataMetas().add(new ArrayList<>());
    	datameta.set(1, 0, new Cell());
    	datameta.set(1, 1, new Cell());
    	// Column i is placed at grid column i + 2. Row 1 holds the raw value and row 0 holds the
    	// user label from columnMap if one exists. So the first column value "C1" with label "L1"
    	// lands at (1,2) with "L1" at (0,2).
    	for(int i = 0; i < rowsAndColumnsValue.get("column").size(); i++) {
    		String column = rowsAndColumnsValue.get("column").get(i);
    		if(targetRule.getRuleJson().getColumnMap() != null) {
    			if(targetRule.getRuleJson().getColumnMap().get(column)!= null) {
    				datameta.getRowColumn(0, i + 2).setData(targetRule.getRuleJson().getColumnMap().get(column));
    			}
    		}
    		datameta.getRowColumn(1, i + 2).setData(column);
    	}
    	if(targetRule.getRuleJson().getColumnMap() != null) {
    		// Drops label entries whose column value is no longer produced, so the returned colMap
    		// only holds current columns. This edits the request's own map.
    		for(Iterator<String> colIt = targetRule.getRuleJson().getColumnMap().keySet().iterator();colIt.hasNext();) {
    			String value = colIt.next();
    			if(!rowsAndColumnsValue.get("column").contains(value)) {
    				colIt.remove();
    			}
    		}
    	}
    	// Rows mirror the columns: row value i goes to grid row i + 2, with its raw value in
    	// column 1 and its label from rowMap, if any, in column 0.
    	for(int i = 0; i < rowsAndColumnsValue.get("row").size(); i++) {
    		String row = rowsAndColumnsValue.get("row").get(i);
    		if(targetRule.getRuleJson().getRowMap() != null) {
    			if(targetRule.getRuleJson().getRowMap().get(row) != null) {
    				datameta.getRowColumn(i + 2, 0).setData(targetRule.getRuleJson().getRowMap().get(row));
    			}
    		}
    		datameta.getRowColumn(i + 2, 1).setData(row);
    	}
    	if(targetRule.getRuleJson().getRowMap() != null) {
    		// Removes row labels whose value is no longer among the produced rows before the map
    		// is returned.
    		for(Iterator<String> rowIt = targetRule.getRuleJson().getRowMap().keySet().iterator();rowIt.hasNext();) {
    			String value = rowIt.next();
    			if(!rowsAndColumnsValue.get("row").contains(value)) {
    				rowIt.remove();
    			}
    		}
    	}
    	report.setDataMeta(datameta);
    	// Returns the serialized grid together with the pruned column and row label maps so the
    	// page can keep editing them.
    	String resultJson = ReportEntryBuilder.serialize(report);
    	Map<String, Object> result = new HashMap<>();
    	result.put("resultJson", resultJson);
    	result.put("colMap", targetRule.getRuleJson().getColumnMap());
    	result.put("rowMap", targetRule.getRuleJson().getRowMap());
    	return result;
    }

    @RequestMapping("getSql")
    @ResponseBody
    public String getSql(@RequestBody TargetRuleEntity targetRule) {
        // Returns the full rule SQL from the bean matching the data source type, without saving
        // anything.
        TargetRuleServiceInterface targetRuleInterface = null;
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
        if (dataSourceEntity.getDstype().equals(1)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("oracleTargetRule");
        }

        if (dataSourceEntity.getDstype().equals(2)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("db2TargetRule");
        }

        if (dataSourceEntity.getDstype().equals(4)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("xcloudTargetRule");
        }
        return targetRuleInterface.fullSql(targetRule);
    }

    @RequestMapping("getprevViewSql")
    @ResponseBody
    public String getPrevViewSql(@RequestBody TargetRuleEntity targetRule) {
        // Returns the SQL built by the bean's foucusSql with false as its second argument, which
        // the preview page then runs through prevview.
        TargetRuleServiceInterface targetRuleInterface = null;
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(targetRule.getRuleJson().getDataSourceId());
        if (dataSourceEntity.getDstype().equals(1)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("oracleTargetRule");
        }

        if (dataSourceEntity.getDstype().equals(2)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("db2TargetRule");
        }

        if (dataSourceEntity.getDstype().equals(4)) {
            targetRuleInterface = (TargetRuleServiceInterface) SpringContextHolder.getBean("xcloudTargetRule");
        }
        return targetRuleInterface.foucusSql(targetRule, false);
    }

    @RequestMapping("prevview")
    public String prevView(String sql,String dscode,Model model) {
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(dscode);
        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
    	List<Map<String, Object>> data;
    	try {
    		// The SQL arrives HTML-escaped, so unescapeHtml4 turns entities such as &lt; back into
    		// characters before it is run.
    		data = JdbcUtil.selectList(StringEscapeUtils.unescapeHtml4(sql), new Object[0]);
    	} finally {
    		ConnectionUtil.close();
    	}
    	// Column definitions come from the keys of the first result row; an empty result yields an
    	// empty column list.
    	List<Map<String, String>> column = new ArrayList<>();
    	if(!data.isEmpty()) {
    		for(Iterator<String> it = data.get(0).keySet().iterator();it.hasNext();) {
    			String key = it.next();
    			Map<String, String> columnChildren = new HashMap<>();
    			columnChildren.put("field", key);
    			// Known keys are matched without regard to case and given fixed Chinese titles;
    			// any other key uses its own name as title.
    			if(key.equalsIgnoreCase("ORGAN_ID")) {
    				columnChildren.put("title", "机构");
    			}else if(key.equalsIgnoreCase("REPORT_DATE")) {
    				columnChildren.put("title", "报表日期");
    			}else if(key.equalsIgnoreCase("CURRENCY")) {
    				columnChildren.put("title", "币种");
    			}else if(key.equalsIgnoreCase("REPORT_ID")) {
    				columnChildren.put("title", "指标集编号");
    			}else if(key.equalsIgnoreCase("ITEM_ID")) {
    				columnChildren.put("title", "指标代码");
    			}else {
    				columnChildren.put("title", key);
    			}
    			column.add(columnChildren);
    		}
    	}
    	// WriteMapNullValue keeps null-valued entries, so every row in the JSON lists all its
    	// columns.
    	model.addAttribute("data", JSONArray.toJSONString(data,SerializerFeature.WriteMapNullValue));
    	model.addAttribute("column", JSONArray.toJSONString(column,SerializerFeature.WriteMapNullValue));
    	return BASE_PATH + "rule-prevview";
    }
    
    @RequestMapping("getFieldValues")
    @ResponseBody
    public Object getFieldValues(String field, String tableSql, String dscode) {
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(dscode);
        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
    	// Builds "select DISTINCT <field> as value from ( <tableSql> )" to list the distinct
    	// values of one field. For example, field ORG with "select * from T where x=1" becomes
    	// "select DISTINCT ORG as value from ( select * from T  )".
    	StringBuffer sql = new StringBuffer("select DISTINCT ");
    	sql.append(field + " as value from ");
    	// Only a lowercase "where" is matched, and the text is cut at its first occurrence, so the
    	// value list ignores that filter.
    	if(tableSql.indexOf("where") != -1) {
    		tableSql = tableSql.substring(0, tableSql.indexOf("where"));
    	}
    	sql.append("( " + tableSql + " )");
    	List<Map<String, Object>> values;
    	try {
    		values = JdbcUtil.selectList(sql.toString(), new Object[0]);
    	} finally {
    		ConnectionUtil.close();
    	}
    	List<String> result = new ArrayList<>();
    	for(Map<String, Object> value : values) {
    		// Null values are skipped, so the returned list holds only the string forms of
    		// non-null distinct values.
    		if(value.get("value") != null)
    		result.add(value.get("value").toString());
    	}
    	return result;
    }
        
    @RequestMapping(value = "getTargetRule", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<CommonEntity> getTargetRule(@RequestParam Map<String, Object> params, Model model) {
    	// The portal user name is added to the query parameters as userId before the paged rule
    	// query runs.
    	PortalService ps=(PortalService) SpringContextHolder.getBean("portalServiceImpl");
		String userId=ps.getPortalInfo("userName");    	
		params.put("userId", userId);
        PageInfo<CommonEntity> pageInfo = targetRuleService.queryPageInfo(params);
        // A null page is only logged and is still returned to the client.
        if (pageInfo == null) {
            logger.info("规则清单查询失败！");
        }
        return pageInfo;
    }
    
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public Result del(String ruleCode) {
        logger.info("开始删除机构数，参数：" + ruleCode);
        // Only a negative count is treated as failure; a count of zero still returns success.
        int count = targetRuleService.deleteTragetRule(ruleCode);
        if (count < 0) {
            logger.info("删除机构数失败！");
            return Result.errorResult();
        } else {
            logger.info("删除机构数成功！");
            return Result.successResult();
        }
    }

    @RequestMapping(value = "checkRuleCode", method = RequestMethod.POST)
    @ResponseBody
    public Boolean checkRuleCode(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("检查规则编码是否可用!");
        // Returns the service's availability answer for the rule code unchanged.
        Boolean checkRuleCode = targetRuleService.checkRuleCode(params.get("ruleCode").toString());
        return checkRuleCode;
    }
    
    @RequestMapping("getRuleByRuleCode")
    @ResponseBody
    public Object getRuleByRuleCode(String ruleCode) {
    	// Returns the same edit data that showlayer puts into the model, but as a JSON map. Here
    	// the rule code is used without re-decoding, and the data set is returned as an object
    	// rather than a JSON string.
    	Map<String, Object> result = new HashMap<String, Object>();
        TargetRuleEntity rule = targetRuleService.getRuleCode(ruleCode);
        String field_data = rule.getRuleJsonString();
        JSONArray queryDefs = JSONObject.parseObject(field_data).getJSONArray("queryDefs");
        String parent = "";
        JSONArray sortResult = new JSONArray();
        for(Object object : queryDefs) {
        	JSONObject json = (JSONObject)object;
        	JSONObject parentInfo = json.getJSONObject("parentQueryDef");
        	if(parentInfo == null) {
        		parent = json.getString("table");
        		sortResult.add(json);
        		break;
        	}
        }
        String queryDef = sortJoinTable(queryDefs,parent,sortResult);
        result.put("queryDefs",queryDef);
        result.put("field_data", field_data);
		Map<String, Object> selectparams = new HashMap<String, Object>();
        DataSetEntity dataset = (DataSetEntity) dataSetService.selectByPrimaryKey(JSONObject.parseObject(field_data).get("reportId").toString());
		selectparams.put("indexset_code", dataset.getIndexsetCode());
		selectparams.put("begin_date", dataset.getBeginDate());
		selectparams.put("end_date", dataset.getEndDate());
        result.put("selectparams", JSONObject.toJSONString(selectparams).replaceAll("\"", "'").replaceAll("\\{'", "\\{").replaceAll("':", ":").replaceAll(",'", ","));
        result.put("dataset", dataset);
        return result;
    }
    
    @RequestMapping("runRuleSql")
    @ResponseBody
    public Object runRuleSql(String ruleSqls, String[] dataSources) {
    	// The scripts are joined with the literal separator "_**_". Part i runs on dataSources[i],
    	// so there must be at least as many parts as data sources.
    	String[] sqls = ruleSqls.split("_\\*\\*_");
    	try {
	    	// Each data source gets its own connection, closed right after its statement. The
	    	// first failure ends the loop with errorResult, and statements already run on earlier
	    	// data sources stay applied.
	    	for(int i = 0; i<dataSources.length; i++) {
				String dscode = dataSources[i];
		    	DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(dscode);
		    	ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
				try {
					// The statement is HTML-unescaped before running, just as in prevview.
					JdbcUtil.doInsertOrUpdateSql(StringEscapeUtils.unescapeHtml4(sqls[i]), new Object[0]);
				} finally {
					ConnectionUtil.close();
				}
			}
	    	return Result.successResult();
    	} catch(Exception e) {
    		return Result.errorResult();
    	}
    }

}
