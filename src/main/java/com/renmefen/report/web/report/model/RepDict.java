/*
 * Persistent definition of a dictionary, mapped to table rep_dict: a query, the code of the data
 * source it runs on, a name, and a type code that decides whether the rows become a drop-down or a
 * tree.
 */
package com.renmefen.report.web.report.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 维护定义：在数据源 dsCode 上执行 sql(返回 id、pid、name 及其它属性列)得到树或下拉字典
 */
@Table(name = "rep_dict")
public class RepDict extends BaseEntity<RepDict> {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key, stored in column dict_key. Because it is an int, an unset key reads as 0, not
	 * null.
	 */
	@Id
	@Column(name = "dict_key")
	private int key;

	private String name;

	/** 类型：0 下拉，11 机构树，其它为树 */
	private String type;

	/**
	 * The query text is kept in column dict_sql and is stored exactly as given.
	 */
	@Column(name = "dict_sql")
	private String sql;

	private String dsCode;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDsCode() {
		return dsCode;
	}

	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}
}
