/*
 * Spring service for storage-mapping records that mostly passes each call straight to
 * StorageMappingMapper, and also inherits generic CRUD from ServiceMybatis. Lookups are keyed on a
 * model code and a rule id, sometimes narrowed further by a mapping column or a mapping column
 * number. delMappings packs its arguments into a parameter map and treats zero deleted rows as a
 * failure.
 */
package com.renmefen.report.web.dsmanager.service;

import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.dsmanager.mapper.StorageMappingMapper;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service("report/storageMappingService")
public class StorageMappingService extends ServiceMybatis<StorageMappingEntity> {
    
    /**
     * Every wrapper method below delegates to this mapper.
     */
    @Resource
    private StorageMappingMapper storageMappingMapper;

    public StorageMappingEntity getMappingConditions(Map<String, Object> params) {
        return storageMappingMapper.getMappingConditions(params);
    }

    public StorageMappingEntity findRuleId() {
        return storageMappingMapper.findRuleId();
    }

    public int insertStorageMapping(StorageMappingEntity storageMappingEntity) {
        return storageMappingMapper.insertStorageMapping(storageMappingEntity);
    }

    public int updateStoreMapping(StorageMappingEntity mappingEntity) {

        return  storageMappingMapper.updateStoreMapping(mappingEntity);
    }

    public List<StorageMappingEntity> getStorageMappingsByRuleId(Integer ruleId) {
        return storageMappingMapper.getStorageMappingsByRuleId(ruleId);
    }
    public StorageMappingEntity getPhyColumn(String modelCode,String ruleId,String mappingColNum){
        return storageMappingMapper.getPhyColumn(modelCode,ruleId,mappingColNum);
    }


    public List<StorageMappingEntity> getByCodeAndRule(@Param("modelCode") String modelCode, @Param("ruleId") String ruleId){
        return  storageMappingMapper.getByCodeAndRule(modelCode,ruleId);
    }

    public int deleteByCodeAndId(@Param("modelCode") String modelCode, @Param("ruleId") String ruleId){
        return storageMappingMapper.deleteByCodeAndId(modelCode,ruleId);
    }

    /**
     * Narrows the model and rule lookup to one mapping column number and returns the list from the
     * mapper as is.
     */
    public List<StorageMappingEntity> getByMappingColNum(@Param("modelCode") String modelCode, @Param("ruleId") String ruleId, @Param("mappingColNum") String mappingColNum){
        return storageMappingMapper.getByMappingColNum(modelCode,ruleId,mappingColNum);
    }
    public List<StorageMappingEntity> getByMappingCol(@Param("modelCode") String modelCode, @Param("ruleId") String ruleId, @Param("mappingCol") String mappingCol){
        return storageMappingMapper.getByMappingCol(modelCode,ruleId,mappingCol);
    }

    public int getCountByIndexSetCode(String indexSetCode) {
        return storageMappingMapper.getCountByIndexSetCode(indexSetCode);
    }

    /**
     * The map keys "modelCode", "ruleId" and "delIds" must match the names used in the mapper's
     * SQL. delIds is passed as the raw array.
     */
    public void delMappings(String modelCode, String ruleId, String[] delIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelCode",modelCode);
        params.put("ruleId",ruleId);
        params.put("delIds",delIds);
        int  count = storageMappingMapper.delMappings(params);
        // If no mapping under this model and rule matched the given ids, the count is 0 and the
        // caller gets an exception instead of a silent no-op.
        if (count == 0){
            throw new RuntimeException("删除自定义映射列错误");
        }
    }
}
