/*
 * Loads every injected ICache once at startup, after all singletons exist, then again on a cron
 * schedule, calling load on each in list order.
 */
package com.renmefen.report.web.report.cachemanager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 功 能：数据缓存管理
 */
@Component
public class KrmCacheManager implements SmartInitializingSingleton {
	@Autowired
	private List<ICache> caches;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	String TIMESTAMP ="";

	/**
	 * The seconds field 0/90 steps past the 0–59 range, so only second 0 matches and this runs
	 * once a minute.
	 */
	@Scheduled(cron = "0/90 * * * * *")
	public void reload() {
		for (ICache cache : caches) {
			logger.info("load " + cache.getCacheName());
			// An exception from load leaves the loop, so the caches after it are not loaded on
			// that run.
			cache.load();
		}
	}

	/** 启动时加载全部缓存 */
	@Override
	public void afterSingletonsInstantiated() {
		reload();
	}
}
