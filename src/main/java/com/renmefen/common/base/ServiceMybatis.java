/*
 * Generic CRUD base service that forwards each call to the injected tk.mybatis Mapper for T, plus
 * a UUID key generator and a select-then-insert-or-update save.
 */
package com.renmefen.common.base;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tk.mybatis.mapper.common.Mapper;

/**
 * 基于通用Mapper的增删改查服务基类
 */
public abstract class ServiceMybatis<T> {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	protected Mapper<T> mapper;

	/** 新的主键：无横线的UUID */
	public String generateId() {
		// 32 hex characters, since the 4 hyphens of the 36-character UUID text are removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public List<T> selectByExample(Object example) {
		return mapper.selectByExample(example);
	}

	public T selectByPrimaryKey(Object key) {
		return mapper.selectByPrimaryKey(key);
	}

	public List<T> select(T record) {
		return mapper.select(record);
	}

	public T selectOne(T record) {
		return mapper.selectOne(record);
	}

	public int insert(T record) {
		return mapper.insert(record);
	}

	public int insertSelective(T record) {
		return mapper.insertSelective(record);
	}

	public int delete(T record) {
		return mapper.delete(record);
	}

	public int deleteByPrimaryKey(Object key) {
		return mapper.deleteByPrimaryKey(key);
	}

	public int updateByPrimaryKeySelective(T record) {
		return mapper.updateByPrimaryKeySelective(record);
	}

	/** 按主键查不到时新增，否则修改非空字段 */
	public int saveOrUpdate(T record) {
		// The record is passed as the key, so its primary-key fields drive the lookup; the check
		// and the write are two separate statements.
		return mapper.selectByPrimaryKey(record) == null ? mapper.insertSelective(record)
				: mapper.updateByPrimaryKeySelective(record);
	}
}
