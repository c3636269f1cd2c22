/*
 * Maps one row of the code_rep_target table as a bean of plain getters and setters. Dates are held
 * as String, and order, status and is_org_collect as nullable Integer. The four @Transient fields,
 * old_begin_date, old_end_date, attribute and currency, travel with the object but are not
 * columns. No method checks or links any values; each setter stores what it is given.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "code_rep_target")
public class MetricEntity extends BaseEntity<DimensionEntity> {


	private static final long serialVersionUID = 1L;
	
	private String indexset_code;

	private String target_code;

	private String begin_date;

	private String end_date;

	private String target_name;

	/**
	 * Nullable, so an unset order is null rather than 0, and unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer target_order;

	private Integer status;

	private Integer is_org_collect;
	
	@Transient
	private String old_begin_date;

	@Transient
	private String old_end_date;
	
	@Transient
	private String attribute;
	
	@Transient
	private String currency;
	
	public String getIndexset_code() {
		return indexset_code;
	}

	public void setIndexset_code(String indexset_code) {
		this.indexset_code = indexset_code;
	}

	public String getTarget_code() {
		return target_code;
	}

	public void setTarget_code(String target_code) {
		this.target_code = target_code;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

	public Integer getTarget_order() {
		return target_order;
	}

	public void setTarget_order(Integer target_order) {
		this.target_order = target_order;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getIs_org_collect() {
		return is_org_collect;
	}

	public void setIs_org_collect(Integer is_org_collect) {
		this.is_org_collect = is_org_collect;
	}

	public String getOld_begin_date() {
		return old_begin_date;
	}

	public void setOld_begin_date(String old_begin_date) {
		this.old_begin_date = old_begin_date;
	}

	public String getOld_end_date() {
		return old_end_date;
	}

	public void setOld_end_date(String old_end_date) {
		this.old_end_date = old_end_date;
	}

	/**
	 * Static accessor for the serialization constant, not an instance property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
}
