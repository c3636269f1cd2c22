package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.dsmanager.model.MyIndexEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 我的收藏Mapper
 */
public interface MyIndexMapper extends Mapper<MyIndexEntity> {
	
	//批量新增
	public int insertBatch(@Param("list")List<MyIndexEntity> list);
	//统计数量
	public int getMyIndexCount(@Param("userName")String userName);
	/**
	 *  查询指标分页信息
	 * @param params  查询参数
	 * @return List<CommonEntity>
	 */
	public List<CommonEntity> queryPageInfo(Map<String, Object> params);
	
	/**
	 * 获取我的收藏
	 * @param params 查询参数
	 * @return List<CommonEntity>
	 */
	public List<CommonEntity> getMyIndex(Map<String, Object> params);
	
	/**
	 * 批量删除我的收藏
	 * @param delCollects 删除指标ids
	 * @param userName 用户名
	 * @return
	 */
	public int delCollects(@Param("delCollects")List<String> delCollects,@Param("userName")String userName);
}
