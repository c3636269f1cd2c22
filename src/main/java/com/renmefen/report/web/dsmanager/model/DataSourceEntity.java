/*
 * Maps one data source definition to the rep_DATA_SOURCE table through the javax.persistence
 * @Table annotation that tk.mybatis reads. It keeps the identity and connection details (name,
 * code, type, driver, URL, user, password, default schema and creator) together with
 * connection-pool settings, all through plain getters and setters. Every field is a wrapper or a
 * String, so an unset value reads as null rather than zero.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * @description 配置新建数据源的实体
 *
 */
@Table(name = "rep_DATA_SOURCE")
public class DataSourceEntity extends BaseEntity<DataSourceEntity> {

	/**
	 * Java serialization uses this fixed id instead of one computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private Integer show_order;

	private String dsname;

	/**
	 * The type is held as an Integer code, and this class defines no set of allowed values.
	 */
	private Integer dstype;

	private String dsdriver;

	private String dsurl;

	private String username;

	private String userpwd;

	private String defaultschema;

	private String dscode;

	private String create_organ;

	private String create_user;

	/** 连接池设置 */
	private Integer initialSize;

	private Integer minIdle;

	private Integer maxActive;

	private Integer maxWait;

	/**
	 * The name gives the unit as milliseconds, and an Integer caps it at 2147483647 ms, which is
	 * about 24.8 days.
	 */
	private Integer timeBetweenEvictionRunsMillis;

	/**
	 * This field and poolPreparedStatements are Integers rather than Booleans, so on and off are
	 * expressed as numbers whose meaning this class does not fix.
	 */
	private Integer removeAbandoned;

	private Integer removeAbandonedTimeout;

	private Integer poolPreparedStatements;

	public Integer getShow_order() {
		return show_order;
	}

	public void setShow_order(Integer show_order) {
		this.show_order = show_order;
	}

	public String getDsname() {
		return dsname;
	}

	public void setDsname(String dsname) {
		this.dsname = dsname;
	}

	public Integer getDstype() {
		return dstype;
	}

	public void setDstype(Integer dstype) {
		this.dstype = dstype;
	}

	public String getDsdriver() {
		return dsdriver;
	}

	public void setDsdriver(String dsdriver) {
		this.dsdriver = dsdriver;
	}

	public String getDsurl() {
		return dsurl;
	}

	public void setDsurl(String dsurl) {
		this.dsurl = dsurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	/**
	 * A static getter for the constant above; because it is static, it is not a bean property of
	 * instances.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDefaultschema() {
		return defaultschema;
	}

	public void setDefaultschema(String defaultschema) {
		this.defaultschema = defaultschema;
	}

	public String getDscode() {
		return dscode;
	}

	public void setDscode(String dscode) {
		this.dscode = dscode;
	}

	public String getCreate_organ() {
		return create_organ;
	}

	public void setCreate_organ(String create_organ) {
		this.create_organ = create_organ;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	/**
	 * Lists every field declared before the pool settings, userpwd included, and leaves out the
	 * pool settings and anything inherited from BaseEntity.
	 */
	@Override
	public String toString() {
		return "DataSourceEntity [show_order=" + show_order + ", dsname=" + dsname + ", dstype=" + dstype
				+ ", dsdriver=" + dsdriver + ", dsurl=" + dsurl + ", username=" + username + ", userpwd=" + userpwd
				+ ", defaultschema=" + defaultschema + ", dscode=" + dscode + ", create_organ=" + create_organ
				+ ", create_user=" + create_user + "]";
	}

	public Integer getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(Integer initialSize) {
		this.initialSize = initialSize;
	}

	public Integer getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(Integer minIdle) {
		this.minIdle = minIdle;
	}

	public Integer getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(Integer maxActive) {
		this.maxActive = maxActive;
	}

	public Integer getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(Integer maxWait) {
		this.maxWait = maxWait;
	}

	public Integer getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public void setTimeBetweenEvictionRunsMillis(Integer timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	public Integer getRemoveAbandoned() {
		return removeAbandoned;
	}

	public void setRemoveAbandoned(Integer removeAbandoned) {
		this.removeAbandoned = removeAbandoned;
	}

	public Integer getRemoveAbandonedTimeout() {
		return removeAbandonedTimeout;
	}

	public void setRemoveAbandonedTimeout(Integer removeAbandonedTimeout) {
		this.removeAbandonedTimeout = removeAbandonedTimeout;
	}

	public Integer getPoolPreparedStatements() {
		return poolPreparedStatements;
	}

	public void setPoolPreparedStatements(Integer poolPreparedStatements) {
		this.poolPreparedStatements = poolPreparedStatements;
	}
}
