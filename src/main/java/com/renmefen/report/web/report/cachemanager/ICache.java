package com.renmefen.report.web.report.cachemanager;

/**
 * 缓存管理接口
 */
public interface ICache {
    /** 加载缓存 **/
    void load();
    
    /** 获取缓存名称 **/
    String getCacheName();
}
