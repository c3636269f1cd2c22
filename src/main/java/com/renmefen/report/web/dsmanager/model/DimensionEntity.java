/*
 * Holds one row of the code_rep_item table as a JPA-style mapped bean. Each non-static field
 * without @Transient is a column, and the class adds no logic beyond getters and setters that
 * store and return the given reference unchanged. Dates are kept as String, so any format rule, or
 * any check of begin_date against end_date, is left to callers. The @Transient fields travel with
 * the same object in memory but are left out of the column mapping.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "code_rep_item")
public class DimensionEntity extends BaseEntity<DimensionEntity> {


	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String indexset_code;

	private String code;

	private String begin_date;

	private String end_date;

	private String item_name;

	/**
	 * Integer rather than int, so an unset order stays null instead of 0, and code that sorts or
	 * unboxes it must handle null.
	 */
	private Integer item_order;

	private String frequency;

	/**
	 * Boxed like item_order, so null means never set; comparing two of these with == tests
	 * identity, which matches value only inside the small Integer cache range.
	 */
	private Integer is_org_collect;

	private Integer status;

	private String con_code;
	
	private String item_type1;
	
	private String item_type2;
	
	private String item_type3;
	
	private String item_type4;
	
	private String item_type5;
	
	@Transient
	private String cone;
	@Transient
	private String ctwo;
	@Transient
	private String cthree;
	@Transient
	private String cfour;
	@Transient
	private String cfive;
	@Transient
	private String old_begin_date;

	@Transient
	private String old_end_date;
	
	public String getIndexset_code() {
		return indexset_code;
	}

	public void setIndexset_code(String indexset_code) {
		this.indexset_code = indexset_code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public Integer getItem_order() {
		return item_order;
	}

	public void setItem_order(Integer item_order) {
		this.item_order = item_order;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public Integer getIs_org_collect() {
		return is_org_collect;
	}

	public void setIs_org_collect(Integer is_org_collect) {
		this.is_org_collect = is_org_collect;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCon_code() {
		return con_code;
	}

	public void setCon_code(String con_code) {
		this.con_code = con_code;
	}
	public String getItem_type1() {
		return item_type1;
	}

	public void setItem_type1(String item_type1) {
		this.item_type1 = item_type1;
	}
	
	public String getItem_type2() {
		return item_type2;
	}

	public void setItem_type2(String item_type2) {
		this.item_type2 = item_type2;
	}
	
	public String getItem_type3() {
		return item_type3;
	}

	public void setItem_type3(String item_type3) {
		this.item_type3 = item_type3;
	}
	
	public String getItem_type4() {
		return item_type4;
	}

	public void setItem_type4(String item_type4) {
		this.item_type4 = item_type4;
	}
	
	public String getItem_type5() {
		return item_type5;
	}

	public void setItem_type5(String item_type5) {
		this.item_type5 = item_type5;
	}

	/**
	 * Static, so it is not a bean property of an instance; it only exposes the constant above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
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

	public String getCone() {
		return cone;
	}

	public void setCone(String cone) {
		this.cone = cone;
	}

	public String getCtwo() {
		return ctwo;
	}

	public void setCtwo(String ctwo) {
		this.ctwo = ctwo;
	}

	public String getCthree() {
		return cthree;
	}

	public void setCthree(String cthree) {
		this.cthree = cthree;
	}

	public String getCfour() {
		return cfour;
	}

	public void setCfour(String cfour) {
		this.cfour = cfour;
	}

	public String getCfive() {
		return cfive;
	}

	public void setCfive(String cfive) {
		this.cfive = cfive;
	}

}
