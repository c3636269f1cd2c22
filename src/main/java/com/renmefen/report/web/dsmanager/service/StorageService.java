/*
 * Spring service that manages a data model's storage rules. Adding or updating a rule first uses
 * storageExist to check that its date range does not overlap another rule of the same model.
 * joinDataRuleToStorage then builds the rule's data-rule text from DataRuleEntity rows, and only
 * after that does StorageMapper write the rule. Import reads rules from an uploaded file and, if
 * none of them already exists, inserts each rule with its mappings and parameters through the
 * sibling services. The query methods mostly delegate to StorageMapper and log when nothing is
 * found.
 */
package com.renmefen.report.web.dsmanager.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.common.utils.ResponseUtils;
import com.renmefen.report.web.dsmanager.mapper.DataModelMapper;
import com.renmefen.report.web.dsmanager.mapper.DataRuleMapper;
import com.renmefen.report.web.dsmanager.mapper.StorageMapper;
import com.renmefen.report.web.dsmanager.model.DataRuleEntity;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;
import com.renmefen.report.web.util.SqlParserUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import tk.mybatis.mapper.entity.Example;

@Service("report/storageService")
public class StorageService extends ServiceMybatis<StorageEntity> {

    @Resource
    private StorageMapper storageMapper;
    @Resource
    private DataModelMapper dataModelMapper;
    /**
     * The two sibling services are used only by importStorage to insert each rule's mappings and
     * parameters.
     */
    @Resource
    private StorageMappingService storageMappingService;
    @Resource
    private StorageParametersService storageParametersService;
    @Resource
    private DataRuleMapper dataRuleMapper;
    /**
     * Supplies the data source type that picks the SQL dialect when a rule's content is SQL.
     */
    @Resource
    private DataSourceService dataSourceService;

    /**
     * The overlap check throws before anything is written. The data rule is filled in before the
     * insert so that the stored row carries it.
     */
    public int addStorage(StorageEntity storageEntity) {

        if (!storageExist(storageEntity,"add")){
            throw new RuntimeException("同一时间段内不能存在两条存储规则");
        }
        joinDataRuleToStorage(storageEntity);
        return storageMapper.addStorage(storageEntity);
    }

    public PageInfo<StorageEntity> getStorage(Map<String, Object> params) {
        // PageHelper applies paging to the next query only, so startPage must come directly before
        // the mapper call. The page settings are read from the same params map.
        PageHelper.startPage(params);
        List<StorageEntity> list = storageMapper.getStorage(params);
        return new PageInfo(list);
    }

    public StorageEntity getStorageCode(String modelCode) {
        StorageEntity storeRulesCode = storageMapper.getStorageCode(modelCode);
        // A missing rule is only logged and null is returned, so callers must handle null.
        if (storeRulesCode == null) {
            logger.info("根据存储编码查询失败！");
        }
        return storeRulesCode;
    }

    //修改存储规则
    public void updateStorage(StorageEntity storageEntity) {

        // "update" mode makes storageExist skip the row with this rule's own ruleId, so moving an
        // existing rule's dates does not collide with itself.
        if (!storageExist(storageEntity,"update")){
            throw new RuntimeException("同一时间段内不能存在两条存储规则");
        }
        joinDataRuleToStorage(storageEntity);
        int storeRules = storageMapper.updateStorage(storageEntity);
        // Zero updated rows is only logged; no exception reaches the caller.
        if (storeRules <= 0) {
            logger.info("修改存储规则失败！");
        }
    }

    /**
     * Fills storageEntity's dataRule in one of two ways. For a table rule, it lists the data rules
     * of the source and table as "#{column,bean}" terms joined by " and ". For SQL content, it
     * parses the tables out of the SQL and rewrites the SQL with the matching data rules.
     */
    private void joinDataRuleToStorage(StorageEntity storageEntity) {
        Example dataRuleExample = new Example(DataRuleEntity.class);

        // getStoreType() must be non-null because equals is called on it.
        if(storageEntity.getStoreType().equals(StorageEntity.STORAGE_TABLE)){
            // Schema and table name are trimmed and joined as "schema.table" to match the
            // tableName column. Both getters must return non-null.
            dataRuleExample.createCriteria().andEqualTo("dataSource",storageEntity.getDscode()).andEqualTo("tableName",storageEntity.getSchema().trim()+"."+storageEntity.getTableName().trim());
            List<DataRuleEntity> dataRules = dataRuleMapper.selectByExample(dataRuleExample);
            StringBuffer rules = new StringBuffer();
            if(dataRules.size()>0){
                for(int i=0;i<dataRules.size();i++){
                    // Example: rules (ID, beanA) and (ORG, beanB) give "#{ID,beanA}  and
                    // #{ORG,beanB} ", with two spaces before "and" because each term ends in a
                    // space. No rules give an empty string, which replaces any earlier dataRule.
                    rules.append("#{"+dataRules.get(i).getColumnName()+","+
                            dataRules.get(i).getRuleBeanName()+"} ");
                    if(i!=dataRules.size()-1){
                        rules.append(" and ");
                    }
                }
            }
            storageEntity.setDataRule(rules.toString());
        }else{
            DataSourceEntity dataSource = dataSourceService.getDataSourceByCode(storageEntity.getDscode());
            String dbType="";
            // Type 1 or 4 maps to "oracle" and type 2 to "db2"; any other value leaves an empty
            // dialect for the parser.
            if(dataSource.getDstype().equals(1)){
                dbType="oracle";
            }else if(dataSource.getDstype().equals(2)){
                dbType="db2";
            }else if(dataSource.getDstype().equals(4)){
                dbType="oracle";
            }
            try {
                // The parser returns table names as one comma-separated string, which is split
                // into the list used for the query below.
                String[] tableNames = SqlParserUtil.QueryTablesName(storageEntity.getStoreContent(), dbType, storageEntity.getSchema()).split(",");
                for(String table:tableNames){
                    // A table name that still contains a "${" placeholder aborts the parse. The
                    // exception is caught below, so dataRule is left as it was.
                    if(table.indexOf("${") != -1){
                        throw new RuntimeException();
                    }
                }
                dataRuleExample.createCriteria().andEqualTo("dataSource",storageEntity.getDscode()).andIn("tableName", Arrays.asList(tableNames));
                List<DataRuleEntity> dataRules = dataRuleMapper.selectByExample(dataRuleExample);
                String defaultScheam = storageEntity.getSchema().trim();
                // With no matching rules, dataRule is left untouched here, whereas the table
                // branch sets it to an empty string.
                if(dataRules.size()>0){
                    // The rewritten SQL is stored as dataRule; storeContent itself is not changed.
                    String parseSql = SqlParserUtil.ParseSQLByDataRule(dataRules, storageEntity.getStoreContent(), dbType,defaultScheam);
                    storageEntity.setDataRule(parseSql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteStorage(Map<String, Object> params) {
        // As with update, zero deleted rows is only logged.
        int deleteStoreRules = storageMapper.deleteStorage(params);
        if (deleteStoreRules <= 0) {
            logger.info("删除存储规则失败！");
        }
    }

    public StorageEntity getConditions(Map<String, Object> params) {
        StorageEntity storageEntity = storageMapper.getConditions(params);
        if (storageEntity == null) {
            logger.info("根据条件查询存储规则失败！");
        }
        return storageEntity;
    }

    public StorageEntity getStoreContent(Map<String, Object> params) {

        StorageEntity storageEntity = storageMapper.getStoreContent(params);

        if (storageEntity == null) {

            logger.error("根据数据库查询失败！！");

        }

        return storageEntity;

    }

    public StorageEntity getStorageEntityByIndexsetAndDate(String indexSet,String date) {

        StorageEntity storageEntity = storageMapper.getStorageEntityByIndexsetAndDate(indexSet,date);

        if (storageEntity == null) {

            logger.error("根据数据库查询失败！！");

        }

        return storageEntity;

    }

    public StorageEntity getCodeAndRuleId(String modelCode,String ruleId){
        return storageMapper.getCodeAndRuleId(modelCode,ruleId);
    }

    /**
     * 功能：导出存储规则
     */
    public ResponseEntity<byte[]> exportStorage(String jsonString,String fileName) {
        try {
            // On an IOException the method returns null, so callers must check for null before
            // sending the response.
            ResponseEntity<byte[]> download = ResponseUtils.download(jsonString, fileName);
            return download;
        } catch (IOException e) {
            //打印详细日志
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：导入存储规则
     */
    public void importStorage(MultipartFile file,String modelCode) throws Exception {


        FileUpUtils<StorageEntity> fileUtil = new FileUpUtils<StorageEntity>();

        // Each rule from the file is expected to carry its own mapping and parameter lists, which
        // are inserted below.
        List<StorageEntity> list = fileUtil.getFileContextResult(file,"rule", StorageEntity.class);
        // Validation finishes before any insert. A rule from another model throws at once, and a
        // rule that already exists breaks the loop and throws afterwards. Either way nothing is
        // written.
        boolean flag = true;
        for (StorageEntity storageEntity : list) {
            // A null model code in the file counts as a mismatch and triggers the exception.
            if (!modelCode.equals(storageEntity.getModelCode())){
                throw new RuntimeException("部分规则不属于该模型，无法进行导入！");
            }
            StorageEntity temp = storageMapper.getCodeAndRuleId(storageEntity.getModelCode(),storageEntity.getRuleId());
            if (temp != null){
                flag = false;
                break;
            }
        }
        if (flag) {
            for (StorageEntity storageEntity : list) {

                // The rule is inserted first, then its mappings, then its parameters. Both lists
                // are iterated directly, so they must be non-null.
                super.insertSelective(storageEntity);//储存规则
                List<StorageMappingEntity> mappingEntity = storageEntity.getMappingEntity();
                for (StorageMappingEntity storageMappingEntity : mappingEntity) {
                    storageMappingService.insertSelective(storageMappingEntity);//映射规则
                }
                List<StorageParameterEntity> paramEntities = storageEntity.getParamEntities();
                for (StorageParameterEntity storageParameterEntity : paramEntities) {
                    storageParametersService.insertSelective(storageParameterEntity);//参数
                }
            }
        }else {
            logger.error("请检查存储规则,内容中存在已有存储规则,不能进行导入!");
            throw new RuntimeException("请检查存储规则,内容中存在已有存储规则,不能进行导入!");

        }
    }
    /**
     * Returns true when the given range does not overlap any other rule of the same model, which
     * is the condition under which saving may go on. Dates are compared as strings, so this works
     * only if they share one fixed-width format whose text order equals date order, such as
     * yyyyMMdd.
     */
    public Boolean storageExist(StorageEntity storage,String type){
        Boolean flag =true;
        Example storageExample = new Example(StorageEntity.class);
        storageExample.createCriteria().andEqualTo("modelCode",storage.getModelCode());
        List<StorageEntity> storages = selectByExample(storageExample);
        for (StorageEntity storageEntity : storages) {
            // getRuleId() must be non-null in update mode.
            if(type.equals("update") && storage.getRuleId().equals(storageEntity.getRuleId())){
                continue;
            }
            String start = storage.getBeginDate();
            String end = storage.getEndDate();
            // The three tests catch an existing begin date inside the new range, an existing end
            // date inside it, and a new range lying strictly inside an existing one. Example:
            // existing 20200101–20200630 and new 20200301–20200401 fail the first two tests but
            // meet the third, so the new range is rejected.
            if(start.compareTo(storageEntity.getBeginDate())<=0 && end.compareTo(storageEntity.getBeginDate())>=0){
                flag = false;
            }
            if(start.compareTo(storageEntity.getEndDate())<=0 && end.compareTo(storageEntity.getEndDate())>=0){
                flag = false;
            }
            if(start.compareTo(storageEntity.getBeginDate())>0 && end.compareTo(storageEntity.getEndDate())<0){
                flag = false;
            }
            // Stops at the first conflict, since one is enough to reject.
            if(!flag){
                break;
            }
        }
        return flag;
    }

}
