package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 存储映射Mapper
 */
public interface StorageMappingMapper extends Mapper<StorageMappingEntity> {

	/**
	 * 查看指标映射详情
	 * @param params 查询参数
	 * @return StorageMappingEntity
	 */
	public StorageMappingEntity getMappingConditions(Map<String, Object> params);
	
	/**
	 * 获取存储映射最大ID (ruleId)
	 */
	public StorageMappingEntity findRuleId();
	
	/**
	 * 新增存储映射信息
	 * @param storeMapping 参数
	 */
	public int insertStorageMapping(StorageMappingEntity storeMapping);
	
	/**
	 * 修改存储映射信息
	 * @param storeMapping 参数
	 * @return int
	 */
	public int updateStoreMapping(StorageMappingEntity storeMapping);
	
	/**
	 * 通过存储映射ID (ruleId) 获取存储映射列表
	 * @param ruleId 规则ID
	 * @return List<StorageMappingEntity>
	 */
	public List<StorageMappingEntity> getStorageMappingsByRuleId(Integer ruleId);
	
	/**
	 * 获取对应逻辑模型列对应物理表的列
	 * @param modelCode 模型编码
	 * @param ruleId 规则ID
	 * @param srcCol 列名(英文)
	 * @return StorageMappingEntity
	 */
	public StorageMappingEntity getPhyColumn(@Param("modelCode")String modelCode,@Param("ruleId")String ruleId,@Param("srcCol")String srcCol);
	
	/**
	 * 通过模型编码和ruleId获取存储映射信息
	 * @param modelCode 模型编码
	 * @param ruleId  规则ID
	 * @return List<StorageMappingEntity>
	 */
	public List<StorageMappingEntity> getByCodeAndRule(@Param("modelCode")String modelCode, @Param("ruleId")String ruleId);
	
	/**
	 * 通过模型编码和ruleId删除存储映射信息
	 * @param modelCode 模型编码
	 * @param ruleId  规则ID
	 * @return
	 */
	public int deleteByCodeAndId(@Param("modelCode")String modelCode, @Param("ruleId")String ruleId);
	
	/**
	 * 通过模型编码和ruleId,映射列号获取存储映射信息
	 * @param modelCode 模型编码
	 * @param ruleId  规则ID
	 * @param mappingColNum 映射列号(该列为物理映射列号)
	 * @return List<StorageMappingEntity>
	 */
	public List<StorageMappingEntity> getByMappingColNum(@Param("modelCode")String modelCode, @Param("ruleId")String ruleId,@Param("mappingColNum")String mappingColNum);
	
	/**
	 * 通过模型编码和ruleId,映射字段获取存储映射信息
	 * @param modelCode 模型编码
	 * @param ruleId  规则ID
	 * @param mappingCol 映射字段(该列为物理映射字段)
	 * @return List<StorageMappingEntity>
	 */
	public List<StorageMappingEntity> getByMappingCol(@Param("modelCode")String modelCode, @Param("ruleId")String ruleId,@Param("mappingCol")String mappingCol);

	/**
	 * 获取有被数据规则使用的指标集个数
	 * @param indexSetCode  指标集编码
	 */
	public int getCountByIndexSetCode(String indexSetCode);
	/**
	 * 根据查询条件批量删除映射
	 * @param conditions
	 */
	int delMappings(Map<String, Object> conditions);
}
