/*
 * Holds query conditions in a map that keeps insertion order, plus a date and an organ id, each
 * paired with the name of the field it applies to.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.QueryConditionable;
import com.ec.report.core.engine.jsonreport.Queryable;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query implements Queryable {
	Map<String,QueryConditionable> qmap = new LinkedHashMap<String,QueryConditionable>();
	String date;
	String organ;
	String organFiled;
	String reportDateFiled;
	/**
	 * Returns the live map, so callers add or remove conditions on this Query directly.
	 */
	@Override
	public Map<String,QueryConditionable> getConditionMap() {
		return qmap;
	}

	public String getReportDate() {
		return this.date;
	}

	public String getOrganid() {
		return this.organ;
	}

	@Override
	public void setOrganid(String org) {
		this.organ = org;
	}

	/**
	 * The value set here is read back through getOrginFiled.
	 */
	@Override
	public void setOrganidFiled(String org) {
		this.organFiled = org;
	}

	public String getOrginFiled() {
		return this.organFiled;
	}

	public String getReportDateFiled() {
		return this.reportDateFiled;
	}

	@Override
	public void setReportDate(String date) {
		this.date = date;
	}

	@Override
	public void setReportDatefiled(String date) {
		this.reportDateFiled = date;
	}

}
