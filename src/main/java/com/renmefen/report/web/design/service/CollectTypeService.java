/*
 * Serves the collect-type tree. Most methods pass straight through to CollectTypeMapper.
 * getTypeTree turns the flat list of every type into tree nodes, and updateParentCollectType moves
 * one node under a new parent at a new position.
 */
package com.renmefen.report.web.design.service;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.TreeUtils;
import com.renmefen.report.web.design.mapper.CollectTypeMapper;
import com.renmefen.report.web.design.model.CollectType;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service("report/collectTypeService")
public class CollectTypeService extends ServiceMybatis<CollectType> {

	@Resource
	private CollectTypeMapper collectTypeMapper;

	public List<CollectType> selectAllType() {
		return collectTypeMapper.selectAllType();
	}

	public List<CollectType> selectAllTypeFileterParent(String id, String catalogType) {
		return collectTypeMapper.selectAllTypeFileterParent(id, catalogType);
	}

	public int save(Map<String, Object> params) {
		CollectType ct = new CollectType();
		return collectTypeMapper.insertSelective(ct);
	}

	/**
	 * Loads every collect type through getAllTypeList and hands the whole flat list to TreeUtils,
	 * which builds CommonEntity tree nodes against the CollectType class.
	 */
	public List<CommonEntity> getTypeTree() {
		return TreeUtils.toTreeNodeList(getAllTypeList(), CollectType.class);
	}

	/**
	 * 取得所有收藏类型记录
	 * 
	 * @return
	 */
	private List<CollectType> getAllTypeList() {
		return collectTypeMapper.selectAllType();
	}

	/**
	 * 删除该根目录下所有子目录
	 * 
	 * @param id
	 * @return
	 */
	public Integer deleteMenuByRootId(String id) {
		// Returns how many rows the mapper removed for the given root id, which is 0 when nothing
		// matched.
		int delCount = collectTypeMapper.deleteIdsByRootId(id);
		return delCount;
	}

	/**
	 * 保存或修改收藏类型
	 * 
	 * @param collectType
	 * @return
	 */
	public int saveOrUpdateType(CollectType collectType) {
		int count = collectTypeMapper.saveOrUpdateType(collectType);
		return count;
	}

	/**
	 * 获取收藏类型和类型下的指标名称
	 * @param username
	 * @param catalogType
	 * @return
	 */
	public List<CommonEntity> selectCollects(String username,String catalogType) {
		return collectTypeMapper.selectCollects(username,catalogType);
	}

	/**
	 * 获取收藏类型的最大id
	 * 
	 * @return
	 */
	public int selectMaxId() {
		return collectTypeMapper.selectMaxId();
	}
	/**
	 * Moves a node by building a probe that carries only the new parentId and orderNum, then
	 * updating by example where id equals nodeId. Because the update is selective, the row's other
	 * columns are left unchanged. The returned count is 0 when no type has that id.
	 */
	public int updateParentCollectType(String nodeId, String parentId, int orderNum) {
		int count = 0;
		CollectType collectType = new CollectType();
		collectType.setParentId(parentId);
		collectType.setOrderNum(orderNum);
		Example example = new Example(CollectType.class);
		example.createCriteria().andEqualTo("id", nodeId);
		count = collectTypeMapper.updateByExampleSelective(collectType, example);
		return count;
	}

}
