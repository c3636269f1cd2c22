/*
 * Database calls for StorageEntity rules: add, list by a filter map, fetch by code, update and
 * delete. Further lookups find one rule by model code and rule id, by index set and date, or by
 * model code, date range and rule id. Generic CRUD is inherited from tk.mybatis Mapper.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.StorageEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * Each lookup that returns a single StorageEntity expects at most one matching row, since MyBatis
 * throws TooManyResultsException when such a statement returns more.
 */
public interface StorageMapper extends Mapper<StorageEntity>{
	
	/**添加并存储**/
	public int addStorage(StorageEntity sEntity);
	/**取入库规则列表**/
	public List<StorageEntity>getStorage(Map<String, Object>map);
	
	/**根据入库规则编码取出对象**/
	public StorageEntity getStorageCode(String storageCode);
	/**修改并存储**/
	public int updateStorage(StorageEntity sEntity);
	
	/**删除入库规则**/
	public int deleteStorage(Map<String ,Object>map);
	
	/**查询条件**/
	public StorageEntity getConditions(Map<String ,Object>map);
	/**存储内容**/
	public StorageEntity getStoreContent(Map<String ,Object>map);
	/**根据编码和入库规则取规则对象**/
	public StorageEntity getStorageByCodeDate(String rule_id,String modelCode);
	/**根据日期和数据集取入库规则**/
	public StorageEntity getStorageEntityByIndexsetAndDate(@Param("indexsetCode")String indexsetCode,@Param("date")String date);
	
	/**根据规则编码和入库编码取入库规则**/
	public StorageEntity getCodeAndRuleId(@Param("modelCode")String modelCode,@Param("ruleId")String ruleId);
	/**根据入库规则和开始和结束日期取入库规则**/
	public StorageEntity getByCodeAndStartAndEndAndRuleId(@Param("modelCode")String modelCode,@Param("beginDate")String beginDate,@Param("endDate")String endDate,@Param("ruleId")String ruleId);
	
}
