/*
 * Carries a data source reference and an Integer type, used when checking a database connection or
 * reading tables.
 */
package com.renmefen.report.web.dsmanager.model;

/**
 * @description 配置新建数据源时用来确认是否连接数据库的实体
 *
 */
public class ConnectionEntity {

	/**
	 * The field is typed Object, so readers must cast it to whatever the caller stored; this class
	 * does no conversion.
	 */
	private Object datasource;// 在验证是否连接数据库时,需要传递数据源中dscode
								// 在获取表时, 需要传入dscode,用于获取表所需要的属性

	private Integer type;

	public Object getDatasource() {
		return datasource;
	}

	public void setDatasource(Object datasource) {
		this.datasource = datasource;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
