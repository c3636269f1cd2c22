/*
 * Looks up an engine data source by its data source code.
 */
package com.ec.report.core.service;

/**
 * 按数据源编码取报表引擎的数据源
 */
public interface DataSourceService {

	DataSourceConfig DataSourceConfig(String dscode);
}
