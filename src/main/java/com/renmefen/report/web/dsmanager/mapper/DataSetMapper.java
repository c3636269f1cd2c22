package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 数据集Mapper
 */
public interface DataSetMapper extends Mapper<DataSetEntity> {
	

	/**
	 * 添加数据集
	 * @param dataSetEntity 添加数据集信息
	 * @return int
	 */
	public int addDataSetInfo(DataSetEntity dataSetEntity);

	/**
	 * 查看数据集列表
	 * @param params 查询参数
	 * @return List<DataSetEntity>
	 */
	public List<DataSetEntity> getDataSetList(Map<String, Object> params);

	/**
	 * 通过数据集code查看对应数据集信息
	 * @param params 参数
	 * @return DataSetEntity
	 */
	public DataSetEntity getDataSetByCode(Map<String, Object> params);

	/**
	 * 数据集信息修改
	 * @param dataSetEntity
	 * @return int
	 */
	public int updateDataSetInfo(DataSetEntity dataSetEntity);

	/**
	 * 数据集信息删除(可批量)
	 * @param params 删除条件
	 * @return int
	 */
	public int deleteDataSetInfo(Map<String, Object> params);

	/**
	 * 获取数据集类型树
	 * @param params 相关参数
	 * @return List<CommonEntity>
	 */
	public List<CommonEntity> getDataSetTypeTree(Map<String, Object> params);
	
	/**
	 * The parameter is named indexSetCode for the mapping statement, so the SQL must refer to it
	 * by that name.
	 */
	public List<CommonEntity> getIndexSetCode(@Param("indexSetCode")String indexSetCode);  
	
	/**
	 * The SQL sees the parameters as indexset_code, begin_date and end_date, not by their Java
	 * names. The second and third arguments are the begin and end dates, in that order.
	 */
	public DataSetEntity getDataAndCode(@Param("indexset_code")String indexSetCode,@Param("begin_date")String data,@Param("end_date")String data1);  
	
	
	
	/**
	 * 通过指标集编码查询到数据集
	 * @param indexsetCode
	 * @return List<DataSetEntity>
	 */
	public List<DataSetEntity> getSetCode(@Param("indexset_code")String indexsetCode);
	
	//点击指标集时,新增或更新时候来校验指标集所在的字段和所在的模型
	public int checkIndexSetCode(String indexsetCode);
	
	//通过model_code获得表对应的字段
	public List<StorageMappingEntity> getphysicsColumns(String model_code);
	
	
}
