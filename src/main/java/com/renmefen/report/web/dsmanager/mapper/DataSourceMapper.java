/*
 * Database calls for DataSourceEntity rows. They add name and code lookups, a filtered list, edit,
 * delete and a code check to the generic CRUD inherited from tk.mybatis Mapper.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.report.web.dsmanager.model.DataSourceEntity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface DataSourceMapper extends Mapper<DataSourceEntity>{
    
    /**保存数据源*/
    public int addDataSourceInfo(DataSourceEntity mDataSourceEntity);
    /**根据数据源名称取数据源对象*/
    public DataSourceEntity getDataSourceByName(String name);
    /**数据源列表一览*/
    public List<DataSourceEntity>getDateSourceList(Map<String, Object>mapData);
    /**根据数据源编码取数据源对象*/
    public DataSourceEntity getDataSourceByCode(String code);
    /**编辑数据源*/
    public int updateDateSourceInfo(DataSourceEntity mDataSourceEntity);
    /**删除数据源*/
    public int deleteDataSourceInfo(String code);
    /**判断数据源编码是否存在*/
    public int checkDataSourceCode(String code);
}
