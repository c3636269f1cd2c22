/*
 * MyBatis mapper for BiFormat records. The tk.mybatis Mapper base supplies generic single-table
 * CRUD. The declared methods bind to mapped statements for graph formats, for the users linked to
 * a graph, and for per-user or shared graph listings.
 */
package com.renmefen.report.web.bi.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.model.SysUser;
import com.renmefen.report.web.bi.model.BiFormat;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface BiFormatMapper extends Mapper<BiFormat>{

	List<BiFormat> entityList();
	
	BiFormat getBiFormatById(String graphId);
	
	BiFormat getBiFormat(@Param("graphId") String graphId,@Param("graphName") String graphName,@Param("graphType") String graphType);
	
	int saveBiFormat(@Param("graphId") String graphId,@Param("graphName") String graphName,@Param("graphType") String graphType,
			@Param("dataFormat") String dataFormat,@Param("layoutFormat") String layoutFormat,@Param("createBy") String createBy,@Param("createTime") String createTime);
	
	int updateBiFormat(@Param("graphId") String graphId,@Param("dataFormat") String dataFormat,@Param("layoutFormat") String layoutFormat);
   
	int deleteBiFormat(@Param("graphId") String graphId);
	
	/**
	 * The Map-taking queries pass the map itself as the parameter object, so its keys must match
	 * the statement's placeholders.
	 */
	List<CommonEntity> getUserAllGraphs(Map<String, Object> params);

	public List<SysUser> findUserByGraphId(@Param("graphId") String graphId);
	public List<String> findUserIdsByGraphId(@Param("graphId") String graphId);
	public void deleteUserByGraphId(@Param("graphId") String graphId);
	public void insertUserByGraphId(BiFormat format);
	
	List<CommonEntity> queryBiListByUser(Map<String, Object> params);
	
	List<CommonEntity> getGraphTreeByShare(Map<String, Object> params);
	
}
