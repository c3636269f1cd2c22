/*
 * Serves dictionary entries through DictionaryMapper and keeps an in-memory cache of the by-type
 * lookup, which every successful add, update or delete empties. The paged list methods call
 * PageHelper.startPage before their query so that query returns one page. The indicator lookup
 * first adds the portal user name, the dictionary classes for the chosen dicid and
 * share-permission data to the request map, then queries.
 */
package com.renmefen.report.web.dictionary.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dictionary.mapper.DictionaryMapper;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.util.DictionaryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;

@Service("report/dictionaryService")
@CacheConfig(cacheNames = "dicclass-cache")
public class DictionaryService extends ServiceMybatis<DictionaryEntity> {
	@Resource
	private DictionaryMapper dictionaryMapper;

	@Resource
	private DictionaryUtil dictionaryUtil;

	// 按字典类型缓存的字典数据，增删改后清空
	private final Map<String, List<DictionaryEntity>> dicparams = new HashMap<>();

	public List<DictionaryEntity> getDictionarysByType(String dictype) {
		// Every read and write of the plain HashMap happens while holding its monitor. The
		// database query also runs inside the lock, so concurrent lookups wait for each other.
		synchronized (dicparams) {
			List<DictionaryEntity> diclist = dicparams.get(dictype);
			// Empty results are never stored, so a type with no rows is queried again on every
			// call. A cached list is handed out as the same instance to each caller.
			if (diclist == null || diclist.size() == 0) {
				diclist = dictionaryMapper.getDictionarysByType(dictype);
				if (diclist != null && diclist.size() > 0) {
					dicparams.put(dictype, diclist);
				}
			}
			return diclist;
		}
	}


	public PageInfo<DictionaryEntity> getDictionaryList(
			Map<String, Object> params) {
		// startPage reads the page number and size from params and applies them to the next
		// MyBatis query run on this thread, which is the mapper call right after it.
		PageHelper.startPage(params);
		List<DictionaryEntity> list = dictionaryMapper
				.getDictionaryList(params);
		return new PageInfo<>(list);
	}


	public void addOrUpdateDictionaryInfo(DictionaryEntity dictionaryEntity,
			String type) {
		int count = 0;
		// Only the exact value add inserts. Any other string updates, and a null type throws
		// NullPointerException.
		if (type.equals("add")) {
			count = dictionaryMapper.addDictionaryInfo(dictionaryEntity);
		} else {
			count = dictionaryMapper.updateDictionaryInfo(dictionaryEntity);
		}
		// A zero count throws before the cache is cleared, so the cache is emptied only after a
		// write that changed rows.
		if (count <= 0) {
			throw new RuntimeException("执行新增或修改操作错误");
		}
		synchronized (dicparams) {
			dicparams.clear();
		}
	}


	public DictionaryEntity getDictionaryById(Integer dicid) {
		DictionaryEntity dictionaryEntity = dictionaryMapper
				.getDictionaryById(dicid);
		// A missing id becomes a RuntimeException, so callers never receive null from this method.
		if (dictionaryEntity == null) {
			throw new RuntimeException("不存在该字典信息");
		} else {
			return dictionaryEntity;
		}
	}

	public void delDictionaryInfo(Integer dicid) {
		// Deletion follows the same rule: a zero count throws and leaves the cache as it is.
		if (dictionaryMapper.deleteDictionaryInfo(dicid) <= 0) {
			throw new RuntimeException("删除字典数据错误");
		}
		synchronized (dicparams) {
			dicparams.clear();
		}
	}

	/**
	 * 根据分类获取指标
	 *
	 * @param params
	 * @return
	 */
	public PageInfo<CommonEntity> getIndicatorList(Map<String, Object> params) {
		PageHelper.startPage(params);
		PortalService ps = (PortalService) SpringContextHolder
				.getBean("portalServiceImpl");
		String username = ps.getPortalInfo("userName");
		params.put("username", username);
		// A missing or blank dicid skips the class lookup. A non-numeric one makes Integer.valueOf
		// throw NumberFormatException.
		if (params.get("dicid") != null
				&& !params.get("dicid").toString().equals("")) {
			List<DictionaryEntity> dics = dictionaryUtil
					.getClassByType(Integer.valueOf(params.get("dicid").toString()));
			params.put("dics", dics);
		}
		ShareService.joinSharePowerToParams(params);
		List<CommonEntity> list = dictionaryMapper.getIndicatorList(params);
		return new PageInfo<>(list);
	}
}
