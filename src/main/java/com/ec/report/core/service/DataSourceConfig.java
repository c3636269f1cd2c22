package com.ec.report.core.service;

/**
 * 报表引擎使用的数据源：连接池与数据库类型(1 Oracle, 2 DB2, 4 Xcloud, 5 MySQL)
 */
public interface DataSourceConfig {

	/** javax.sql.DataSource */
	Object getDataSource();

	int getType();
}
