/*
 * Spring service for storage-rule parameters that delegates most calls to StorageParametersMapper.
 * getIndexSetCode combines two mappers: it first reads the parameter rows for an index set. Only
 * when there are none does it fall back to DataSetMapper, and then only the set's code and name
 * are filled in. The result is a loose map, so callers must check which keys are present.
 */
package com.renmefen.report.web.dsmanager.service;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.dsmanager.mapper.DataSetMapper;
import com.renmefen.report.web.dsmanager.mapper.StorageParametersMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.ParamEntity;
import com.renmefen.report.web.dsmanager.model.ParametersEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service("report/storageParametersService")
public class StorageParametersService extends ServiceMybatis<StorageParameterEntity> {

    @Resource
    private StorageParametersMapper storageParametersMapper;
    /**
     * Used only by getIndexSetCode's fallback, which runs when the index set has no parameter
     * rows.
     */
    @Resource
    private DataSetMapper dataSetMapper;

    public List<StorageParameterEntity> getParameters(Map<String, Object> params) {    
        return storageParametersMapper.getParameters(params);
    }

    public int saveParameters(ParametersEntity parametersEntity) {
        return storageParametersMapper.saveParameters(parametersEntity);
    }

    public List<StorageParameterEntity> getParametersById(Integer ruleId) {
        return storageParametersMapper.getParametersById(ruleId);
    }

    public int updateStorageParameters(ParametersEntity parameterEntity) {
        return storageParametersMapper.updateStorageParameters(parameterEntity);
    }

    /**
     * The result takes one of three shapes. With parameter rows it holds indexSetCode,
     * indexSetName and "params". With no rows and exactly one matching data set it holds only the
     * code and name. Otherwise it is empty. For example, two data sets with the same code give an
     * empty map.
     */
    public Map<String,Object> getIndexSetCode(@Param("indexSetCode") String indexSetCode){
        List<CommonEntity> code = storageParametersMapper.getIndexSetCode(indexSetCode);
        Map<String,Object> res = new HashMap<>();
        // size() is called directly on the mapper result, so this relies on the mapper returning a
        // list, possibly empty, rather than null.
        if(code.size() == 0){
            List<DataSetEntity> sets = dataSetMapper.getSetCode(indexSetCode);
            // A null list, an empty list or several matches all fall through, and the map stays
            // empty.
            if(sets != null && sets.size() == 1){
                DataSetEntity entity = sets.get(0);
                res.put("indexSetCode",indexSetCode);
                res.put("indexSetName",entity.getIndexsetName());
            }
        }else{
            // The code and name come from the first row only. The keys "indexsetCode",
            // "indexsetName", "field", "name", "parameters" and "paramtype" must match the column
            // names the mapper returns.
            res.put("indexSetCode",code.get(0).getString("indexsetCode"));
            res.put("indexSetName",code.get(0).getString("indexsetName"));
            List<ParamEntity> paramList = new ArrayList<>();
            // Each parameter row becomes one ParamEntity, in the order the mapper returned them.
            for (CommonEntity commonEntity : code) {
                ParamEntity params = new ParamEntity();
                params.setField(commonEntity.getString("field"));
                params.setName(commonEntity.getString("name"));
                params.setParameters(commonEntity.getString("parameters"));
                params.setParamType(commonEntity.getString("paramtype"));
                paramList.add(params);
            }
            res.put("params",paramList);
        }
        return res;
    }


    public List<StorageParameterEntity> getRuleIdAndCode(String modelCode,String ruleId){
        return storageParametersMapper.getRuleIdAndCode(modelCode,ruleId);
    }

    /**
     * Removes a single parameter, identified by field, within one model and rule.
     */
    public int deleteByCodeAndRuldId(String modelCode,String ruleId,String field){
            return storageParametersMapper.deleteByCodeAndRuldId(modelCode,ruleId,field);
    }
    /**
     * Removes every parameter of the given model and rule, with no field filter.
     */
    public int deleteByCodeAndId(@Param("modelCode") String modelCode, @Param("ruleId") String ruleId){
        return storageParametersMapper.deleteByCodeAndId(modelCode,ruleId);
    }
    public List<StorageParameterEntity> getByIndexSetCode(@Param("indexSetCode") String indexSetCode){
        return storageParametersMapper.getByIndexSetCode(indexSetCode);
    }
}
