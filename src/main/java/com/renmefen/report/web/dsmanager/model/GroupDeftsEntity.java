/*
 * Holds a grouping layout as separate lists: detail entries for columns, rows, metric,
 * publicdimension and screenfield, and plain strings for rowscreen and columnscreen. Nothing here
 * is persisted or validated. Each setter keeps the caller's list reference, and each getter hands
 * that same reference back.
 */
package com.renmefen.report.web.dsmanager.model;

import java.util.List;

/**
 * 规则分组信息类
 */
public class GroupDeftsEntity {
	/**
	 * Every list field stays null until its setter is called, so readers must allow for null as
	 * well as for an empty list.
	 */
	private List<GroupDeftsDetailEntity> columns;
	private List<GroupDeftsDetailEntity> rows;
	private List<GroupDeftsDetailEntity> metric;
	private List<GroupDeftsDetailEntity> publicdimension;
	private List<String> rowscreen;
	private List<String> columnscreen;
	private List<GroupDeftsDetailEntity> screenfield;

	public List<GroupDeftsDetailEntity> getColumns() {
		return columns;
	}
	public List<GroupDeftsDetailEntity> getRows() {
		return rows;
	}
	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes to that
	 * list also show up through this object.
	 */
	public void setColumns(List<GroupDeftsDetailEntity> columns) {
		this.columns = columns;
	}
	public void setRows(List<GroupDeftsDetailEntity> rows) {
		this.rows = rows;
	}
	
	public List<GroupDeftsDetailEntity> getMetric() {
		return metric;
	}
	public void setMetric(List<GroupDeftsDetailEntity> metric) {
		this.metric = metric;
	}
	public List<GroupDeftsDetailEntity> getPublicdimension() {
		return publicdimension;
	}
	public void setPublicdimension(List<GroupDeftsDetailEntity> publicdimension) {
		this.publicdimension = publicdimension;
	}
	public List<String> getRowscreen() {
		return rowscreen;
	}
	public void setRowscreen(List<String> rowscreen) {
		this.rowscreen = rowscreen;
	}
	public List<String> getColumnscreen() {
		return columnscreen;
	}
	public void setColumnscreen(List<String> columnscreen) {
		this.columnscreen = columnscreen;
	}
	public List<GroupDeftsDetailEntity> getScreenfield() {
		return screenfield;
	}
	public void setScreenfield(List<GroupDeftsDetailEntity> screenfield) {
		this.screenfield = screenfield;
	}
	
}
