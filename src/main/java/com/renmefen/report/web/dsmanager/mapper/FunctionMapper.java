package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.FunctionEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 方法----Mapper
 */
public interface FunctionMapper extends Mapper<FunctionEntity> {

	/**
	 * 新增方法信息
	 * @param functionInfo  添加信息
	 * @return int
	 */
	public int addFuntion(FunctionEntity functionInfo);

	/**
	 * 获取有效方法列表信息
	 * @param params 查询实体类
	 * @return List<FunctionEntity>
	 */
	public List<FunctionEntity> getFunctionByParams(Map<String, Object> params);

	/**
	 * 通过方法名称查询有效方法信息 (去空格)
	 * @return List<FunctionEntity>
	 */
	public List<FunctionEntity> getFunctionByName(@Param("funcName")String funcName);

	/**
	 * 获取所有有效方法列表信息
	 * @return List<FunctionEntity>
	 */
	public List<FunctionEntity> getAllFunction();
}
