/*
 * Serves the HTTP endpoints under report/storerules for storage rules: adding, listing, updating,
 * deleting, exporting and importing them, and reading schemas, tables and columns from a
 * configured data source. Request parameters arrive as a map, and getStorageEntitys turns them
 * into a StorageEntity for add and update. The metadata endpoints look up the data source by
 * dscode, open a connection through ConnectionUtil, pick a table reader by the source's numeric
 * dstype and call ConnectionUtil.close in a finally block. getTableFields then merges the columns
 * it read with the rule's saved mappings. Persistence is delegated to the injected services.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.TableFieldConfig;
import com.renmefen.common.utils.db.read.impl.ReadTableForDb2Impl;
import com.renmefen.common.utils.db.read.impl.ReadTableForMysqlImpl;
import com.renmefen.common.utils.db.read.impl.ReadTableForOracleImpl;
import com.renmefen.common.utils.db.read.impl.ReadTableForXcloudImpl;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;
import com.renmefen.report.web.dsmanager.service.DataModelService;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.StorageMappingService;
import com.renmefen.report.web.dsmanager.service.StorageParametersService;
import com.renmefen.report.web.dsmanager.service.StorageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 存储规则信息管理
 */
@Controller
@RequestMapping("report/storerules")
public class StorageController<E>  extends BaseController{
    /**
     * Returned by getBaseUrl for BaseController; it is not the same as the class's request mapping
     * prefix.
     */
    public static final String BASE_URL = "/storerules";
    /**
     * Returned by getBasePath for BaseController.
     */
    private static final String BASE_PATH = "report/dsmanager/datamodel/";
    
    @Resource
    private StorageService storageService;
    @Resource
    private DataSourceService dataSourceService;
    /**
     * getSchema and getAllTable choose among the four readers by dstype: 1 the Oracle reader, 2
     * the DB2 reader, 4 the Xcloud reader and 5 the MySQL reader.
     */
    @Resource
    private ReadTableForOracleImpl readTableForOracleImpl;
    @Resource
    private ReadTableForMysqlImpl readTableForMysqlImpl;
    @Resource
    private ReadTableForDb2Impl readTableForDB2Impl;
    @Resource
    private ReadTableForXcloudImpl readTableForXcloudImpl;
    @Resource
    private StorageMappingService storageMappingService;
    @Resource
    private DataModelService dataModelService;
    /**
     * Holds rule parameters; deleteStore and exportStorage use it with modelCode and ruleId.
     */
    @Resource
    private StorageParametersService parametersService;
    
    
    /**
     * 添加 数存储规则
     * @param params
     * @return
     */
    @RequestMapping(value="/addStoreRule")
    @ResponseBody
    public Object addStoreRule(@ModelAttribute("params") Map<String, Object> params) {
        logger.info("\u5f00\u59cb\u6dfb\u52a0\u5b58\u50a8\u89c4\u5219!");
        // Built before the try, so a missing required key throws out of this method instead of
        // producing an error Result.
        StorageEntity storageEntity = getStorageEntitys(params);
        try {
            if (storageEntity != null) {
                storageService.addStorage(storageEntity);
                return Result.successResult();
            }else{
                logger.error("\u6dfb\u52a0\u5b58\u50a8\u89c4\u5219\u5f02\u5e38\uff01\uff01\uff01");
                return Result.errorResult();
            }
        } catch (Exception e) {
            // Service failures come back as an error Result carrying the exception message rather
            // than being thrown.
            return Result.errorResult(e.getMessage());
        }
    }
    
    /**
     * 获取实体列表
     * @return
     */
    @RequestMapping(value = "/list")
    @ResponseBody
    public Object getStoreRulesList(@ModelAttribute("params") Map<String, Object> params) {

        // The service reads paging and filter values from the same params map; the PageInfo, page
        // metadata included, is converted to a fastjson structure for the response body.
        PageInfo<StorageEntity> storage = storageService.getStorage(params);
        return JSONArray.toJSON(storage);
    }
    
    /**
     * Lists the schemas of the data source named by dscode; the reader runs only between
     * ConnectionUtil.init and the close in finally, so close still runs when the reader or the
     * type check throws.
     */
    @RequestMapping(value = "getSchema",method = RequestMethod.POST)
    @ResponseBody
    public List<CommonEntity> getSchema(@ModelAttribute("params") Map<String, Object> params) throws Exception {
        List<CommonEntity> list = null;
        try {
            // dscode is required; a missing key fails on toString.
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(params.get("dscode").toString());
            ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(),
                    dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
            // Type 3 calls no reader, so this method returns null for it; any type outside 1 to 5
            // throws with the driver in the message.
            if (dataSourceEntity.getDstype() == 1) {
                list = readTableForOracleImpl.getAllSchema();
            } else if (dataSourceEntity.getDstype() == 2) {
                list = readTableForDB2Impl.getAllSchema();
            }  else if (dataSourceEntity.getDstype() == 3) {
                ;
            }  else if (dataSourceEntity.getDstype() == 4) {
                list= readTableForXcloudImpl.getAllSchema();
            } else if (dataSourceEntity.getDstype() == 5) {
                list = readTableForMysqlImpl.getAllSchema();
            } else {
                throw new RuntimeException("\u6682\u4e0d\u652f\u6301" + dataSourceEntity.getDsdriver() + "\u6570\u636e\u6e90");
            }
            return list;
        } catch (Exception e) {
            // Rethrows the original exception unchanged; the finally closes the connection first.
            throw e;
        }finally{
            ConnectionUtil.close();
        }
    }
    
    /**
     * 获取所有的表
     * @param params
     * @return
     * @throws Exception
     */
    @RequestMapping("/getAllTable")
    @ResponseBody
    public List<CommonEntity> getDataSource(@ModelAttribute("params") Map<String, Object> params) throws Exception {
        // Returns the tables and then the views of the schema given in the stroageschema
        // parameter, using the same dstype dispatch as getSchema.
        List<CommonEntity> list = null;
        try {
            
            DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(params.get("dscode").toString());
            //设置当前数据源连接
            ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(),
                    dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
            // For type 3 neither list nor views is set, so the method returns null.
            List<CommonEntity> views = null;
            if (dataSourceEntity.getDstype() == 1) {
                list = readTableForOracleImpl.getAllTable(params.get("stroageschema").toString());
                views = readTableForOracleImpl.getAllView(params.get("stroageschema").toString());
            } else if (dataSourceEntity.getDstype() == 2) {
                list = readTableForDB2Impl.getAllTable(params.get("stroageschema").toString());
                views = readTableForDB2Impl.getAllView(params.get("stroageschema").toString());
            } else if (dataSourceEntity.getDstype() == 4) {
                //xcloud
                list= readTableForXcloudImpl.getAllTable(params.get("stroageschema").toString());
                views = readTableForXcloudImpl.getAllView(params.get("stroageschema").toString());
            }  else if (dataSourceEntity.getDstype() == 3) {
                
            } else if (dataSourceEntity.getDstype() == 5) {
                list = readTableForMysqlImpl.getAllTable(params.get("stroageschema").toString());
                views = readTableForMysqlImpl.getAllView(params.get("stroageschema").toString());
                
            } else {
                throw new RuntimeException("\u6682\u4e0d\u652f\u6301" + dataSourceEntity.getDsdriver() + "\u6570\u636e\u6e90");
            }
            
            // Views are appended to the reader's table list, so tables T1,T2 and view V1 give [T1,
            // T2, V1].
            if(views != null){
                list.addAll(views);
            }
            return list;
        } catch (Exception e) {
            throw e;
        }finally{
            ConnectionUtil.close();
        }
    }
    
    /**
     * 通过存储规则获取存储规则的字段
     * @param params
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getTableFields")
    @ResponseBody
    public Object getTableFields(@ModelAttribute("params") Map<String, Object> params) throws Exception {
        
        // Reads column configs from SQL text when storeType is 1 and from a schema.table name
        // otherwise, then merges them with the saved mappings of ruleId.
        DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(params.get("dscode").toString());
        //设置当前数据源连接
        ConnectionUtil.init(dataSourceEntity.getDsdriver(), dataSourceEntity.getDsurl(), dataSourceEntity.getUsername(),
                dataSourceEntity.getUserpwd());
        // Trimmed, so " 1 " still selects the SQL path; any other value, empty included, takes the
        // table path.
        String store = params.get("storeType").toString().trim();
        List<Object> result = new ArrayList<Object>();
        List<TableFieldConfig> initField = new ArrayList<TableFieldConfig>();
        // Loaded before the reader runs; ruleId must parse as an integer or Integer.valueOf throws
        // NumberFormatException.
        List<StorageMappingEntity> mappings = storageMappingService.
                getStorageMappingsByRuleId(Integer.valueOf(params.get("ruleId").toString()));
        logger.warn("\u6620\u5c04\u4fe1\u606f\u67e5\u8be2\u5b8c\u6bd5\uff01\uff01\uff01");
        logger.warn(JSONArray.toJSONString(mappings));
        try {
            if (store.equals("1")) {
                // sql
                if (dataSourceEntity.getDstype() == 1) {
                    logger.warn("oracle \u6570\u636e\u6e90 \u6839\u636esql \u8fdb\u884c\u67e5\u8be2\uff01\uff01\uff01");
                    // storeContent arrives HTML-escaped, so it is unescaped, e.g. &gt; back to >,
                    // before being logged and passed to the reader as SQL.
                    logger.warn("sql\u4e3a\uff1a"+StringEscapeUtils.unescapeHtml4(params.get("storeContent").toString()));
                    initField =  readTableForOracleImpl.initFieldBySql(
                            StringEscapeUtils.unescapeHtml4(params.get("storeContent").toString()));
                } else if (dataSourceEntity.getDstype() == 2) {
                    logger.warn("db2 \u6570\u636e\u6e90 \u6839\u636esql \u8fdb\u884c\u67e5\u8be2\uff01\uff01\uff01");
                    logger.warn("sql\u4e3a\uff1a"+StringEscapeUtils.unescapeHtml4(params.get("storeContent").toString()));
                    initField =  readTableForDB2Impl.initFieldBySql(
                            StringEscapeUtils.unescapeHtml4(params.get("storeContent").toString()));
                } else if (dataSourceEntity.getDstype() == 4) {
                    // xcloud
                    logger.warn("xcloud \u6570\u636e\u6e90 \u6839\u636esql \u8fdb\u884c\u67e5\u8be2\uff01\uff01\uff01");
                    logger.warn("sql\u4e3a\uff1a"+StringEscapeUtils.unescapeHtml4(params.get("storeContent").toString()));
                    initField =  readTableForXcloudImpl.initFieldBySql(
                            StringEscapeUtils.unescapeHtml4(params.get("storeContent").toString()));
                } else if (dataSourceEntity.getDstype() == 3 || dataSourceEntity.getDstype() == 5){
                    //TODO  mysql
                } else {
                    throw new RuntimeException("\u6682\u4e0d\u652f\u6301" + dataSourceEntity.getDsdriver() + "\u6570\u636e\u6e90");
                }
            } else {
                // table
                // 根据表名 查询列信息 与 工作空间列 进行 匹配
                if (dataSourceEntity.getDstype() == 1) {
                    logger.warn("oracle \u6570\u636e\u6e90 \u6839\u636e\u8868 \u8fdb\u884c\u67e5\u8be2\uff01\uff01\uff01");
                    // storeContent is expected as schema.table and split on the literal dot: "S.T"
                    // gives ["S","T"]. Without a dot index 1 is out of range and the catch below
                    // logs and rethrows; extra dots are ignored.
                    String schemaAndtableName[] = params.get("storeContent").toString().split("\\.");
                    initField = readTableForOracleImpl.initField(schemaAndtableName[0].trim(), schemaAndtableName[1].trim());
                } else if (dataSourceEntity.getDstype() == 2) {
                    logger.warn("db2 \u6570\u636e\u6e90 \u6839\u636e\u8868 \u8fdb\u884c\u67e5\u8be2\uff01\uff01\uff01");
                    String schemaAndtableName[] = params.get("storeContent").toString().split("\\.");
                    initField = readTableForDB2Impl.initField(schemaAndtableName[0].trim(), schemaAndtableName[1].trim());
                } else if (dataSourceEntity.getDstype() == 4) {
                    logger.warn("xcloud \u6570\u636e\u6e90 \u6839\u636e\u8868 \u8fdb\u884c\u67e5\u8be2\uff01\uff01\uff01");
                    String schemaAndtableName[] = params.get("storeContent").toString().split("\\.");
                    initField = readTableForXcloudImpl.initField(schemaAndtableName[0].trim(), schemaAndtableName[1].trim());
                } else if (dataSourceEntity.getDstype() == 3 || dataSourceEntity.getDstype() == 5){
                    //TODO 根据表获取字段
 
                } else {
                    throw new RuntimeException("\u6682\u4e0d\u652f\u6301" + dataSourceEntity.getDsdriver() + "\u6570\u636e\u6e90");
                }
            }
        } catch (Exception e) {
            // Logs and rethrows, so the caller gets the reader's exception while the finally still
            // closes the connection.
            logger.error(e.getMessage(),e);
            logger.error("\u67e5\u8be2\u62a5\u9519\uff01\uff01\uff01");
            e.printStackTrace();
            throw e;
        } finally {
            ConnectionUtil.close();
        }
        // Records whether the current column matched a mapping; reset after each column.
        Boolean flag = false;
        // With no saved mappings the raw column configs are returned as they are.
        if (mappings == null || mappings.size() == 0) {
            logger.warn("\u6ca1\u6709\u6620\u5c04\u4fe1\u606f   \u76f4\u63a5\u8fd4\u56de\u67e5\u8be2\u51fa\u6765\u7684\u5b57\u6bb5\u4fe1\u606f");
            logger.warn("\u5b57\u6bb5\u4fe1\u606f :" + JSONArray.toJSONString(initField));
            return initField;
        } else {
            // Each column is replaced by the first mapping whose srcCol equals its dbName, marked
            // as found; unmatched columns stay as TableFieldConfig. Example: columns A,B,C and
            // mappings B,D give [A, mapping B (true), C], then the next loop appends mapping D
            // (false).
            for (int i = 0; i < initField.size(); i++) {
                
                for (int j = 0; j < mappings.size(); j++) {
                    // Matching uses case-sensitive String.equals on dbName.
                    if (initField.get(i).getDbName().equals(mappings.get(j).getSrcCol())) {
                        mappings.get(j).setIsInTableOrSql(true);
                        result.add(mappings.get(j));
                        flag = true;
                        break;
                    }
                }
                if (flag == false) {
                    result.add(initField.get(i));
                }
                flag = false;
            }
            // Mappings whose source column was not read are appended at the end and marked as not
            // in the table or SQL; contains keeps a mapping added by the first loop from being
            // added twice.
            for (int i = 0; i < mappings.size(); i++) {
                if (!result.contains(mappings.get(i))) {
                    mappings.get(i).setIsInTableOrSql(false);
                    result.add(mappings.get(i));
                }
            }
            logger.warn("\u8fd4\u56de\u7684\u4fe1\u606f:" + JSONArray.toJSONString(result));
            // The mixed list of mappings and field configs is converted to a fastjson structure.
            return JSONArray.toJSON(result);
        }
    }
    
    /**
     * 修改存储规则
     * @param params
     * @return
     */
    @RequestMapping(value = "/updataStorage")
    @ResponseBody
    public Object updateStorage(@ModelAttribute("params") Map<String, Object> params){
        logger.info("\u5f00\u59cb\u4fee\u6539\u6570\u5b58\u50a8\u89c4\u5219!");
        try {
            // Inside the try, unlike addStoreRule, so missing keys come back as an error Result
            // with the exception message.
            StorageEntity storageEntity = getStorageEntitys(params);
            storageService.updateStorage(storageEntity);
            return Result.successResult();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Result.errorResult(e.getMessage());
        }
    }
    
    /**
     * 删除存储规则
     * @param params
     * @return
     */
    @RequestMapping(value = "/deleteStore")
    @ResponseBody
    public Object deleteStore(@ModelAttribute("params") Map<String, Object> params) {
        try {
            logger.info("\u5f00\u59cb\u5220\u9664\u5b58\u50a8\u89c4\u5219!");
            // Deletes the rule, then its mappings, then its parameters, each keyed by modelCode
            // and ruleId; if a step throws, the later ones are skipped and an error Result without
            // a message is returned.
            storageService.deleteStorage(params);
            storageMappingService.deleteByCodeAndId(params.get("modelCode").toString(), params.get("ruleId").toString());
            parametersService.deleteByCodeAndId(params.get("modelCode").toString(), params.get("ruleId").toString());
            return Result.successResult();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Result.errorResult();
        }
    }
    
    /**
     * 导出存储规则
     * (web报表数据模型id，存储规则id)
     * @param fileName
     * @param modelCode
     * @param ruleId
     * @return
     */
    
    @RequestMapping("toExport")
    public ResponseEntity<byte[]> exportStorage(String fileName,String[] modelCode,String[] ruleId){
        // modelCode and ruleId are parallel arrays: entry i of each names one rule, so ruleId
        // needs at least as many entries as modelCode.
        JSONArray ja = new JSONArray();
        StorageEntity storage = null;
        List<StorageMappingEntity> mapping = null;
        List<StorageParameterEntity> params = null;
        for (int i = 0; i < modelCode.length; i++) {
            storage = storageService.getCodeAndRuleId(modelCode[i],ruleId[i]);
            logger.info("\u6570\u636e\u4e3a"+ storage);
            mapping = storageMappingService.getByCodeAndRule(modelCode[i],ruleId[i]);
            logger.info("\u4fe1\u606f\u4e3a:"+ mapping);
            params = parametersService.getRuleIdAndCode(modelCode[i],ruleId[i]);
            logger.info("\u4fe1\u606f\u4e3a:"+ params);
            // Each rule carries its mappings and parameters, so two modelCode/ruleId pairs give a
            // JSON array of two complete rules.
            storage.setMappingEntity(mapping);
            storage.setParamEntities(params);
            ja.add(storage);
        }
        //输入流中的对象 集合转换成string字符串
        String jsonString = JSONArray.toJSONString(ja);  
        //调用导出接口
        ResponseEntity<byte[]> exportStorage = storageService.exportStorage(jsonString,fileName);
        // The response entity built by the service from the JSON text and fileName is returned as
        // it is.
        return exportStorage;
        
    }
    
    /**
     * 导入存储规则
     * @param file
     * @return
     */
    
    @RequestMapping("importStorage")
    @ResponseBody
    public Object importReport(MultipartFile file,String modelCode){

        try {
            // modelCode is passed to the service with the uploaded file; any failure returns an
            // error Result with the exception message.
            storageService.importStorage(file,modelCode);
            return Result.successResult();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.errorResult(e.getMessage());
        }
    }
    
    /**
     * 公共存储规则+存储规则参数实体 
     * @param params
     * @return
     */
    
    public StorageEntity getStorageEntitys(Map<String, Object> params){
        // Copies request parameters into a new StorageEntity and never returns null. Every key
        // read with toString must be present or a NullPointerException is thrown; only ruleId,
        // oldBeginDate and oldEndDate are optional.
        StorageEntity storageEntity = new StorageEntity();
        if (params.get("ruleId") != null) {
            // ruleId is copied only when present.
            storageEntity.setRuleId(params.get("ruleId").toString());
        }
        storageEntity.setModelCode(params.get("modelCode").toString());
        // Dashes are stripped, so a yyyy-MM-dd value becomes yyyyMMdd; endDate is treated the same
        // way.
        storageEntity.setBeginDate(params.get("beginDate").toString().replace("-", ""));
        storageEntity.setEndDate(params.get("endDate").toString().replace("-", ""));
        storageEntity.setDscode(params.get("dscode").toString());
        // 1:SQL|2:表
        storageEntity.setStoreType(params.get("storeType").toString().trim());
        // 表
        storageEntity.setSchema(params.get("stroageschema").toString());
        storageEntity.setTableName(params.get("tableName").toString());
        storageEntity.setValidateResultTable(params.get("validateResultTable").toString());
        //存储内容
        if(params.get("storeContent")!= null){
            storageEntity.setStoreContent(params.get("storeContent").toString());
        }else{
            storageEntity.setStoreContent(params.get("storeContentTwo").toString());
        }
        // 存储规则的操作类型
        storageEntity.setStoreOperateType(params.get("storeOperateType").toString());
        // The old dates keep any dashes, unlike beginDate and endDate.
        if(params.get("oldBeginDate")!= null){
            storageEntity.setOldBeginDate(params.get("oldBeginDate").toString());
        }
        if(params.get("oldEndDate")!= null){
            storageEntity.setOldEndDate(params.get("oldEndDate").toString());
        }
        return storageEntity;
    }

    @Override
    protected String getBaseUrl() {
        // Supplies the URL constant to BaseController.
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        // Supplies the view path constant to BaseController.
        return BASE_PATH;
    }

}
