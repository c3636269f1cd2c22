/*
 * Database calls for the parameters attached to storage rules. Listing and lookups return
 * StorageParameterEntity rows, while saving and updating take a ParametersEntity, so the generic
 * CRUD inherited from tk.mybatis Mapper works on StorageParameterEntity only. Rows are removed by
 * model code and rule id, and a field name can narrow that to a single field.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.dsmanager.model.ParametersEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface StorageParametersMapper extends Mapper<StorageParameterEntity> {
	
	/**入库条件列表一览**/
	public List<StorageParameterEntity>getParameters(Map<String, Object>map);
	/**保存入库参数**/
	public int saveParameters(ParametersEntity pEntity);
	/**根据主键取入库规则**/
	public List<StorageParameterEntity>getParametersById(Integer ruleId);
	/**修改入库规则参数**/
	public int updateStorageParameters(ParametersEntity pEntity);
	
	/**
	 * Returns CommonEntity rows rather than parameter entities, and which of their fields get
	 * filled depends on the columns the bound SQL selects.
	 */
	public List<CommonEntity> getIndexSetCode(@Param("indexSetCode")String indexSetCode);
	
	/**根据规则编码和 入库参数编码取参数列表**/
	public List<StorageParameterEntity>getRuleIdAndCode(@Param("modelCode")String modelCode,@Param("ruleId")String ruleId);
	/**根据入库参数编码，入库规则编码和字段名删除入库参数**/
	public int deleteByCodeAndRuldId(@Param("modelCode")String modelCode,@Param("ruleId")String ruleId,@Param("field")String field);
	
	/**根据入库参数编码删除入库参数**/
	public int deleteByCodeAndId(@Param("modelCode")String modelCode, @Param("ruleId") String ruleId);
	
	/**根据数据集编码取入库参数对象**/
	public List<StorageParameterEntity>getByIndexSetCode(@Param("indexSetCode")String indexSetCode);

}
