/*
 * Data access for code_collect_types rows: tk.mybatis generic CRUD is inherited, and custom
 * queries are filtered by username and catalogType.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.design.model.CollectType;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

/**
 *@Description  汇总类型Mapper
 */
public interface CollectTypeMapper extends Mapper<CollectType> {

	List<CommonEntity> selectCollects(@Param("username") String username,@Param("catalogType") String catalogType);
	
	String save(Map<String, Object> map);
	
	String selectMaxKey();

	int deleteIdsByRootId(String rootId);

	/**
	 * Reads every row with no filter, unlike selectAllTypeFileterParent, which narrows by username
	 * and catalogType.
	 */
	@Select("select * from code_collect_types")
	List<CollectType> selectAllType();

	List<CollectType> selectAllTypeFileterParent(@Param("username") String username,@Param("catalogType") String catalogType);
	
	void updateParentIds(CollectType collectType);

	int saveOrUpdateType(CollectType collectType);
	
	/**
	 * The string id is cast to int so ids compare as numbers: ids "3" and "10" give 10 + 1 = 11,
	 * and an empty table gives 0 + 1 = 1.
	 */
	@Select("select coalesce(max(cast(id as int)), 0) + 1 from code_collect_types")
	int selectMaxId();
}
