/*
 * Declares the MyBatis queries for dictionary rows and for indicator lookups. Extending the
 * generic tk.mybatis Mapper also gives it single-table CRUD on DictionaryEntity.
 * DictionaryService, shown here, is the caller: it pages the list results and caches the by-type
 * lookup.
 */
package com.renmefen.report.web.dictionary.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

/**
 * 字典修改数据库操作
 *
 */
public interface DictionaryMapper extends Mapper<DictionaryEntity> {
	/**
	 * 通过分类获取条件
	 *
	 * @param dictype
	 * @return
	 */
	List<DictionaryEntity> getDictionarysByType(String dictype);

	List<DictionaryEntity> getDictionaryList(Map<String, Object> params);

	int addDictionaryInfo(DictionaryEntity dictionaryEntity);

	int updateDictionaryInfo(DictionaryEntity dictionaryEntity);

	DictionaryEntity getDictionaryById(Integer dicid);

	int deleteDictionaryInfo(Integer dicid);

	List<CommonEntity> getIndicatorList(Map<String, Object> params);
}
