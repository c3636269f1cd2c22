package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.DimensionEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 维度---Mapper
 */
public interface DimensionMapper extends Mapper<DimensionEntity> {
	
	/**
	 * 组织标记
	 * @param params 组织标记参数
	 * @return
	 */
	List<DimensionEntity> getRows(Map<String, Object> params);

	/**
	 * 添加维度
	 * @param dimensionEntity 添加维度信息
	 * @return int
	 */
	public int addDimensionInfo(DimensionEntity dimensionEntity);

	/**
	 * 查看维度列表
	 * @param params 查询参数
	 * @return List<DimensionEntity>
	 */
	public List<DimensionEntity> getDimensionList(Map<String, Object> params);

	/**
	 * 通过维度code查看对应的维度信息
	 * @param params 参数
	 * @return DimensionEntity
	 */
	public DimensionEntity getDimensionByCode(Map<String, Object> params);

	/**
	 * 维度信息修改
	 * @param dimensionEntity
	 * @return int
	 */
	public int updateDimensionInfo(DimensionEntity dimensionEntity);

	/**
	 * 维度信息删除(可批量)
	 * @param params  查询参数
	 * @return int
	 */
	public int deleteDimensionInfo(Map<String, Object> params);

	/**
	 * 通过维度code和指标集code查看对应的维度信息
	 * @param params 参数
	 * @return DimensionEntity
	 */
	public DimensionEntity getDimensionByCodeAndIndexsetCode(
			Map<String, Object> params);
	
	/**
	 * 通过code和数据查询到对应维度
	 * @param code 维度编码
	 * @param beginDate 开始时间
	 * @param endDate 结束时间
	 * @param indexsetCode 指标集编码
	 * @return DimensionEntity
	 */
	public DimensionEntity getDimensionDateAndCode(@Param("code")String code,
			@Param("begin_date")String beginDate,@Param("end_date")String endDate,@Param("indexset_code")String indexsetCode);
	
	/**
	 * 批量删除维度
	 */
	public int delDimensionBatch(@Param("indexCode")String indexCode,@Param("dimensionCodes")List<String> dimensionCodes);

}
