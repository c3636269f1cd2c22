package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.MetricEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 指标信息---Mapper
 */
public interface MetricMapper extends Mapper<MetricEntity> {

	/**
	 * 查询指标字段相关
	 * @param params  查询参数
	 * @return List<MetricEntity>
	 */
	public List<MetricEntity> getColsList(Map<String, Object> params);

	/**
	 * 查询指标列表信息
	 * @param params 查询参数实体类
	 * @return List<MetricEntity>
	 */
	public List<MetricEntity> getMetricList(Map<String, Object> params);

	/**
	 * 添加指标信息
	 * @param metricEntity  添加参数实体类
	 * @return int
	 */
	public int addMetricInfo(MetricEntity metricEntity);

	/**
	 * 获取指标详情,通过指标code
	 * @param params
	 * @return MetricEntity
	 */
	public MetricEntity getMetricByCode(Map<String, Object> params);

	/**
	 * 指标信息 -- 修改
	 * @param metricEntity 修改参数
	 * @return int
	 */
	public int updateMetricInfo(MetricEntity metricEntity);

	/**
	 * 指标信息 -- 删除
	 * @param params  删除参数
	 * @return
	 */
	public int deleteMetricInfo(Map<String, Object> params);
	
	/**
	 * 获取指标详情,通过指标code和指标集code
	 * @param params 相关参数
	 * @return MetricEntity
	 */
	public MetricEntity getMetricByCodeAndIndexsetCode(Map<String, Object> params);
	
	/**
	 * 获取指标,通过指标编码,开始时间和结束时间
	 * @param indexsetCode 指标集编码
	 * @param targetCode  指标code
	 * @param beginDate   开始时间 
	 * @param endDate  结束时间
	 * @return MetricEntity
	 */
	public MetricEntity getMetricDateAndCode(@Param("indexset_code")String indexsetCode,@Param("target_code")String targetCode
			,@Param("begin_date")String beginDate,@Param("end_date")String endDate);
	
	/**
	 * 批量删除指标
	 */
	public int delMetricCodesBatch(@Param("indexCode")String indexCode,@Param("metricCodes")List<String> metricCodes);

}
