/*
 * Manages data models and the storage rules under them, using DataModelMapper and three storage
 * services. Reads and single-row writes go straight to the mapper, and list queries go through
 * PageHelper paging. Export walks each model's storages, attaches their mappings and parameters,
 * and sends the whole tree as a JSON download. Import reverses this in two phases: it first checks
 * every model and storage against the database, then inserts models, storages, mappings and
 * parameters, each parent before its children.
 */
package com.renmefen.report.web.dsmanager.service;

import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.common.utils.ResponseUtils;
import com.renmefen.report.web.dsmanager.mapper.DataModelMapper;
import com.renmefen.report.web.dsmanager.model.DataModelEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ibatis.annotations.Param;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import tk.mybatis.mapper.entity.Example;

@Service("report/dataModelService")
public class DataModelService extends ServiceMybatis<DataModelEntity>{
	@Resource
	private DataModelMapper dataModelMapper;
	/**
	 * Storage rows, mappings and parameters are looked up and inserted through these services by
	 * model code and rule id during export and import.
	 */
	@Resource
	private StorageService storageService;
	@Resource
	private StorageMappingService storageMappingService;
	@Resource
	private StorageParametersService storageParametersService;
	
	/**
	 * 添加数据模型相关信息.
	 * @param dataModelEntity
	 * @return
	 */
	public int addDataModel(DataModelEntity dataModelEntity) {
		return dataModelMapper.addDataModel(dataModelEntity);
	}
	
	/**
	 * 查询所有数据模型.
	 * @param params
	 * @return
	 */
	public PageInfo<DataModelEntity> getDataModel(Map<String, Object> params){
		//集成MyBatis分页查询插件,分页拦截器
		if (!Boolean.FALSE.equals(params.get("isPage"))) {
			// Paging applies unless isPage is exactly Boolean.FALSE, so a missing key, null or the
			// string "false" still pages. PageHelper attaches the limit to the next query run on
			// this thread, so startPage must stay directly before the mapper call below.
			PageHelper.startPage(params);
		}
		List<DataModelEntity> list = dataModelMapper.getDataModel(params);
		// PageInfo reads the total and page numbers from the paged result; when paging was skipped
		// it describes the whole list as a single page.
		return new PageInfo<>(list);	
	}
	
	/**
	 * 根据模型编码获得数据模型相关信息.
	 */ 
	public DataModelEntity getModelCode(String modelCode){	
		 DataModelEntity code = dataModelMapper.getModelCode(modelCode);
		// A missing code is only logged, and null is returned, so callers must check for it.
		if(code == null){
			logger.info("根据模型编码查询失败！");
		}
		return code;
	}
	
	/**
	 * 根据模型编码修改数据模型相关信息.
	 * @param dataModelEntity
	 * @return
	 */
	public int updateDateModel(DataModelEntity dataModelEntity) {
		return dataModelMapper.updateDateModel(dataModelEntity);
		
	}
	
	/**
	 * 根据模型编码删除数据模型相关信息.
	 * @param modelCode
	 * @return
	 */
	public int deleteDataModel(String modelCode) {
		return dataModelMapper.deleteDataModel(modelCode);
		
	}

	public ResponseEntity<byte[]> exportDataModel(String jsonString, String fileName) {
		try {
			// HTML entities such as &quot; are turned back into characters before the text is
			// parsed as a JSON array of models.
			jsonString = StringEscapeUtils.unescapeHtml4(jsonString);
			List<DataModelEntity> models = JSONArray.parseArray(jsonString, DataModelEntity.class);
			
			for(  DataModelEntity model : models ){
				// A storage belongs to a model through modelCode, so this builds the condition
				// modelCode = ? for the current model.
				Example example = new Example(StorageEntity.class);
				example.createCriteria().andEqualTo("modelCode", model.getModelCode());
				
				//查询下挂存储
				List<StorageEntity> storages = storageService.selectByExample(example);
				// A model with no stored storages keeps whatever storages list came in the JSON.
				if( storages != null && storages.size() > 0 ){
					model.setStorages(storages);
					
					// Within a model, a storage is identified by ruleId. Mappings and parameters
					// are fetched by the pair of model code and rule id and set on the storage,
					// which gives a model, storages, mappings and parameters tree.
					for( StorageEntity storage : storages ){
						//查询下挂存储映射
						List<StorageMappingEntity> mapping = storageMappingService.getByCodeAndRule(model.getModelCode(), storage.getRuleId());
						//查询下挂存储参数映射
						List<StorageParameterEntity> params = storageParametersService.getRuleIdAndCode(model.getModelCode(), storage.getRuleId());
						
						storage.setMappingEntity(mapping);
						storage.setParamEntities(params);
					}
				}
				
			}
			// The enriched list is serialised again, so the download carries the nested storages,
			// mapping entities and parameter entities that importDataModel reads back.
			return ResponseUtils.download(JSONArray.toJSONString(models), fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, whose stack trace is printed; the caller then gets
		// null instead of a response.
		return null;
	}
	
	public void importDataModel(MultipartFile file) throws Exception{
		FileUpUtils<DataModelEntity> fileUtil = new FileUpUtils<DataModelEntity>();
        List<DataModelEntity> list =fileUtil.getFileContextResult(file, "model", DataModelEntity.class);
        // flag and msg record conflicts; nothing is inserted until every model and its storages
        // have been checked.
        boolean flag = true;
        String msg = "";
        for (DataModelEntity dataModelEntity : list) {
            // A model code that already exists ends the whole check loop at once.
            if(dataModelMapper.getModelCode(dataModelEntity.getModelCode()) != null){
                flag = false;
                msg = "请检查数据模型,导入数据中存在已有数据模型,不能进行导入";
                break;
            }
            List<StorageEntity> storages = dataModelEntity.getStorages();
            for (StorageEntity storage : storages) {
                // A storage whose modelCode differs from its parent model's code aborts the import
                // at once with an exception, before any insert.
                if(!dataModelEntity.getModelCode().equals(storage.getModelCode())){
                    throw new RuntimeException("部分规则不属于指定模型，无法进行导入！");
                }
                // A stored rule with the same model code and rule id is a conflict. This break
                // leaves only the storage loop, so later models are still checked, and msg ends up
                // holding the last conflict found.
                StorageEntity temp = storageService.getCodeAndRuleId(storage.getModelCode(),storage.getRuleId());
                if(null != temp){
                    flag = false;
                    msg = "请检查存储规则 ,导入数据中存在已有存储规则,不能进行导入";
                    break;
                } 
            }
        }
        if(flag){
            for (DataModelEntity dataModelEntity : list) {
                // insertSelective writes only the non-null fields of each entity as parsed from
                // the file.
                this.insertSelective(dataModelEntity);
                
                for (StorageEntity storageEntity : dataModelEntity.getStorages()) {
                    storageService.insertSelective(storageEntity);
                    
                    List<StorageMappingEntity> mappingEntity = storageEntity.getMappingEntity();
                    for (StorageMappingEntity storageMappingEntity : mappingEntity) {
                        storageMappingService.insertSelective(storageMappingEntity);
                    }
                    
                    List<StorageParameterEntity> paramEntities = storageEntity.getParamEntities();
                    for (StorageParameterEntity storageParameterEntity : paramEntities) {
                        storageParametersService.insertSelective(storageParameterEntity);
                    }
                }
            }
        }else{
            logger.error(msg);
            // Any conflict reaches the caller as a RuntimeException carrying msg, raised before
            // any insert has run.
            throw new RuntimeException(msg);
        }
	}

	public List<StorageMappingEntity> getModelCodeByMapping(@Param("modelCode")String modelCode){
		return dataModelMapper.getModelCodeByMapping(modelCode);
	}
	
	public List<DataSetEntity> getIndexSetByModelCode(@Param("modelCode")String modelCode){
		return dataModelMapper.getIndexSetByModelCode(modelCode);
	}
	
	public List<MetricEntity> getMetricByIndexSetCode(@Param("indexSetCode")String indexSetCode){
		return dataModelMapper.getMetricByIndexSetCode(indexSetCode);
	}

	public int delByIndexSetCode(String indexSetCode) {
		return dataModelMapper.delByIndexSetCode(indexSetCode);
	}
	
}
