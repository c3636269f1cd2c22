/*
 * Keeps function configuration entries in a static map keyed by function id, filled by load and
 * read through the static getters.
 */
package com.renmefen.report.web.report.cachemanager;

import com.renmefen.report.web.report.model.SysFuncConfig;
import com.renmefen.report.web.report.service.SysFuncConfigService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 功能配置缓存信息
 */
@Service
public class FuncConfigCacheService implements ICache{
	
	@Resource
	private SysFuncConfigService sysFuncConfigService;
	
	private static volatile Map<String, SysFuncConfig> sysFuncConfCache = new ConcurrentHashMap<String, SysFuncConfig>();
	
	@Override
	public void load() {
		// A new map is filled and then swapped in, so readers see either the old set or the
		// complete new one; for duplicate ids the first entry in the service's list is kept.
		Map<String, SysFuncConfig> newCache = new ConcurrentHashMap<String, SysFuncConfig>();
		List<SysFuncConfig> funcConfs = sysFuncConfigService.getAllFuncs();
		for (SysFuncConfig func : funcConfs) {
			if(null == newCache.get(func.getFuncId())){
				newCache.put(func.getFuncId(), func);
			}
		}
		sysFuncConfCache = newCache;
	}

	@Override
	public String getCacheName() {
		return "功能配置项缓存";
	}
	
	public static SysFuncConfig getFuncConf(String funcId){
		return sysFuncConfCache.get(funcId);
	}
	
	public static String getFuncConfVal(String funcId){
		// The id must be cached: for an unknown id, get returns null and this call throws
		// NullPointerException.
		return sysFuncConfCache.get(funcId).getFuncVal();
	}
}
