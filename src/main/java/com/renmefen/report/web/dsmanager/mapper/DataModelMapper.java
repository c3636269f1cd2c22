/*
 * Database calls for DataModelEntity records and for the storage mappings, data sets and metrics
 * linked to a model code. Generic CRUD is inherited from tk.mybatis Mapper, and each method
 * declared here runs the MyBatis statement of the same name.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.DataModelEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface DataModelMapper extends Mapper<DataModelEntity> {
	
	/**保存入库模型定义**/
	public int addDataModel(DataModelEntity dmEntity);
	/**定义模型列表一览**/
	public List<DataModelEntity>getDataModel(Map<String, Object>map);
	/**根据模型编码获取模型对象**/
	public DataModelEntity getModelCode(String modelCode);
	
	/**
	 * Returns the affected-row count that MyBatis reports, so zero means no row was updated.
	 */
	public int updateDateModel(DataModelEntity dmEntity);
	
	/**
	 * All ids arrive in one String, and the bound SQL decides how that string is split or matched.
	 */
	public int deleteDataModel(String ids);
	/**判断有没有用到入库模型**/
	public List<StorageMappingEntity>getModelCodeByMapping(@Param("modelCode")String modelCode);
	/**取该入库模型相关联的数据集合**/
	public List<DataSetEntity>getIndexSetByModelCode(@Param("modelCode")String modelCode);
	/**取该入库模型相关联的指标集合**/
	public List<MetricEntity>getMetricByIndexSetCode(@Param("indexSetCode")String indexSetCode);
	
	
	public int delByIndexSetCode(String indexSetCode);
	

}
