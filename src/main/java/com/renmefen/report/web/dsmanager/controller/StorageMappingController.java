/*
 * Serves HTTP endpoints under report/storageMapping that add, batch-save, delete and query
 * storage-rule mapping rows, mostly by handing work to StorageMappingService. The batch-save
 * endpoint skips the service: it opens its own MyBatis batch session from the report
 * SqlSessionTemplate, checks every row first, then inserts or updates each row, and commits once
 * or rolls everything back. The other endpoints read keys from a request-bound params map and
 * return either a Result or a fastjson-converted object.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.Targetable;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.utils.db.read.impl.ReadTableForOracleImpl;
import com.renmefen.report.web.design.service.TargetTableService;
import com.renmefen.report.web.dsmanager.mapper.StorageMappingMapper;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.dsmanager.service.StorageMappingService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 存储规则映射信息
 */
@Controller
@RequestMapping("report/storageMapping")
public class StorageMappingController extends BaseController {

    @Resource
    private StorageMappingService storageMappingService;
    @Resource
    private DataSourceService     dataSourceService;
    @Resource
    private ReadTableForOracleImpl readTableForOracleImpl ;
    
    @Resource
    private TargetTableService targetTableService;

    /**
     * With required=false this field can stay null when no reportSqlSessionTemplate bean exists;
     * insertBatch dereferences it before its try block, so that exception is not turned into an
     * error Result.
     */
    @Autowired(required = false)
    @Qualifier("reportSqlSessionTemplate")
    private SqlSessionTemplate sqlSessionTemplate;
    
    @Override
    protected String getBaseUrl() {

        return null;
    }

    @Override
    protected String getBasePath() {

        return null;
    }
    
    /**
     * 新增自定义列
     * @param mappingEntity
     * @return
     */
    @RequestMapping(value = "addMapping")
    @ResponseBody
    public Object addMaping(StorageMappingEntity mappingEntity) {
        // Any exception from the service becomes an error Result without being logged here.
        try {
            storageMappingService.insertSelective(mappingEntity);
        } catch (Exception e) {
            return Result.errorResult("\u65b0\u589e\u6620\u5c04\u5217\u9519\u8bef");
        }
        // The flag is set after the insert call, so it changes the returned entity rather than
        // what was passed to the insert.
        mappingEntity.setIsInTableOrSql(false);
        return new Result(Result.SUCCESS, "\u65b0\u589e\u6620\u5c04\u5217\u6210\u529f", mappingEntity);
    }
    
    /**
     * 编辑存储规则 映射信息  包括新增与编辑
     * @param mappingEntity
     * @return
     */
    @RequestMapping(value = "/insertOrUpdateBatch")
    @ResponseBody
    public Object insertBatch(@ModelAttribute StorageMappingEntity mappingEntity) {
        logger.info("\u5f00\u59cb\u66f4\u65b0\u6216\u65b0\u589e\u5b58\u50a8\u89c4\u5219\u6620\u5c04!");
        // The BATCH executor with autoCommit false queues statements until commit, so all rows of
        // one request are written or discarded together; the finally block must close this session
        // on every path.
        SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
        StorageMappingMapper storageMappingMapper = session.getMapper(StorageMappingMapper.class);
        try {
            // A null list throws inside the try, which leads to a rollback and an error Result.
            List<StorageMappingEntity> list = mappingEntity.getList();
            // This first pass only checks rows and writes nothing, so a validation failure returns
            // before any statement is queued; finally still closes the session without a commit.
            for (StorageMappingEntity storageMappingEntity : list) {
                // 映射信息未填写完整的行不做校验
                if(storageMappingEntity.getMappingCol() == null || 
                        storageMappingEntity.getMappingCol().equals("") ||
                        storageMappingEntity.getMappingColType() == null ||
                        storageMappingEntity.getMappingColType().equals("") ||
                        storageMappingEntity.getMappingName() == null ||
                        storageMappingEntity.getMappingName().equals("")){
                    continue;
                }
                // For example, a row with srcCol "AMT", mappingName "6" and a blank mappingColNum
                // stops the whole request with an error that names AMT.
                if (storageMappingEntity.getMappingName().equals("6")) {
                    if (storageMappingEntity.getMappingColNum() == null
                            || storageMappingEntity.getMappingColNum().equals("")) {
                        return Result.errorResult(storageMappingEntity.getSrcCol() + " \u7ef4\u5ea6\u4e3a\u503c \u5fc5\u987b\u586b\u5199\u5217\u53f7\uff01");
                    }
                }

                // Only a null primaryKeyNum is rejected when primaryKey is "1".
                if ("1".equals(storageMappingEntity.getPrimaryKey())) {
                    if (storageMappingEntity.getPrimaryKeyNum() == null) {
                        return Result.errorResult(storageMappingEntity.getSrcCol() + " \u7ef4\u5ea6\u4e3a\u4e3b\u952e \u5fc5\u987b\u586b\u5199\u4e3b\u952e\u6392\u5e8f\uff01");
                    }
                }
            }
            
            // The second pass copies modelCode and ruleId from the wrapper onto each row, so the
            // child rows need not carry them.
            for (StorageMappingEntity storageMappingEntity : list) {
                storageMappingEntity.setModelCode(mappingEntity.getModelCode());
                storageMappingEntity.setRuleId(mappingEntity.getRuleId());
                // Only "add" rows are checked for completeness again and skipped if incomplete;
                // any other type, complete or not, goes to the update, and a null type throws and
                // rolls back the batch.
                if (storageMappingEntity.getType().equals("add")) {
                    
                    if(storageMappingEntity.getMappingCol() == null || 
                            storageMappingEntity.getMappingCol().equals("") ||
                            storageMappingEntity.getMappingColType() == null ||
                            storageMappingEntity.getMappingColType().equals("") ||
                            storageMappingEntity.getMappingName() == null ||
                            storageMappingEntity.getMappingName().equals("")){
                        continue;
                    }else{
                        storageMappingMapper.insertStorageMapping(storageMappingEntity);
                    }
                } else {
                    storageMappingMapper.updateStoreMapping(storageMappingEntity);

                }
            }
            // This single commit flushes every queued insert and update.
            session.commit();
        } catch (Exception e) {
            // Rollback discards the queued statements, and the full stack trace is logged.
            session.rollback();
            logger.error("\u65b0\u589e\u6216\u4fee\u6539\u5b58\u50a8\u89c4\u5219\u6620\u5c04\u9519\u8bef",e);

            return Result.errorResult("\u6dfb\u52a0\u6216\u4fee\u6539\u5b58\u50a8\u89c4\u5219\u6620\u5c04\u5931\u8d25!");
        } finally {
            session.close();
        }
        return Result.successResult();
    }
    
    @RequestMapping("getPhyColumn")
    @ResponseBody
    public Object getPhyColumn(@ModelAttribute("params") Map<String, Object> params){
        // All three keys must be present, because a missing one makes toString throw, and nothing
        // here catches it.
        StorageMappingEntity StorageMapping = storageMappingService.getPhyColumn(params.get("modelCode").toString(),
                params.get("ruleId").toString(), params.get("mappingColNum").toString());
        return StorageMapping;
    }
    
    /**
     * 删除自定义列
     * 
     * @param delIds 被删除的id
     * @return
     */
    @RequestMapping(value = "delMappings")
    @ResponseBody
    public Object delMappings(String modelCode, String ruleId ,String [] delIds) {
        try {
            // Only the exception message is logged, not the stack trace.
            storageMappingService.delMappings(modelCode,ruleId, delIds);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return Result.errorResult("\u5220\u9664\u81ea\u5b9a\u4e49\u5217\u9519\u8bef");
        }
        return Result.successResult();
    }
    
    /**
     * 按条件获取映射信息
     * @return
     */
    @RequestMapping(value = "/getList")
    @ResponseBody
    public Object getMappingList(@ModelAttribute("params") Map<String, Object> params) {

        StorageMappingEntity mappingEntity = storageMappingService.getMappingConditions(params);
        // The single entity is converted by fastjson into a JSON tree before it is returned.
        return JSONArray.toJSON(mappingEntity);
    }
    
    @RequestMapping(value = "/queryTargetSupports")
    @ResponseBody
    public Object queryTargetSupports(@ModelAttribute("params") Map<String, Object> params){
        String indexsetCode = (String) params.get("indexsetCode");
        Targetable targetable = targetTableService.getTargetable();
        // The second argument is null, and only the primary keys of the first element are
        // returned, so an empty array makes this line throw.
        TargetSupport[] targetSupports = targetable.getTargetSupport(indexsetCode, null);
        return JSONArray.toJSON(targetSupports[0].getPrimaryKeys());
    }
    public StorageMappingEntity getStorageMappingEntity(@ModelAttribute StorageMappingEntity mappingEntity){
        
        return mappingEntity;
    }
}
