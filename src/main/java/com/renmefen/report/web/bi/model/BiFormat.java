/*
 * BI chart record mapped to table bi_format and keyed by graphId. It stores the chart's name and
 * type, its data and layout JSON as text, and its creator and creation time as strings. Two
 * @Transient fields travel with the object but are not columns: the assigned user ids and the
 * parsed data JSON.
 */
package com.renmefen.report.web.bi.model;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * @Description BI图表报文
 */
@Table(name = "bi_format")
public class BiFormat extends BaseEntity<BiFormat> {

	/**
	 * Fixed serialization version; changing it makes previously serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 图表id */
	@Id
	private String graphId;

	/** 图表名称 */
	private String graphName;

	/** 图表类型 */
	private String graphType;

	/** 数据报文(JSON) */
	private String dataFormat;

	/** 布局报文(JSON) */
	private String layoutFormat;

	/** 创建人(用户名) */
	private String createBy;

	/** 创建时间(yyyy-MM-dd HH:mm:ss) */
	private String createTime;

	/** 分配的用户id，存于图表-用户关联表 */
	@Transient
	private String[] userIds;

	/** 解析后的数据报文，仅返回前端用 */
	@Transient
	private JSONObject dataEntity;

	public String getGraphId() {
		return graphId;
	}

	public void setGraphId(String graphId) {
		this.graphId = graphId;
	}

	public String getGraphName() {
		return graphName;
	}

	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getLayoutFormat() {
		return layoutFormat;
	}

	public void setLayoutFormat(String layoutFormat) {
		this.layoutFormat = layoutFormat;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String[] getUserIds() {
		return userIds;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getUserIds.
	 */
	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}

	public JSONObject getDataEntity() {
		return dataEntity;
	}

	/**
	 * Nothing in this class fills dataEntity from dataFormat; whoever sets one must keep it
	 * consistent with the other.
	 */
	public void setDataEntity(JSONObject dataEntity) {
		this.dataEntity = dataEntity;
	}
}
