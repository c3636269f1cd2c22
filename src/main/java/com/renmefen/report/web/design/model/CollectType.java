/*
 * Entity for code_collect_types: each row may point to a parent through parentId and carries a
 * name, holder, icon skin, catalog type and order, plus a transient count.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * @Description 报表归并类型
 */
@Table(name="code_collect_types")
public class CollectType extends BaseEntity<CollectType> {
	
	private static final long serialVersionUID = 1L;
 	
	/**
	 * The string key; CollectTypeMapper.selectMaxId casts it to int to derive the next one.
	 */
	@Id
	private String id;
	
	@Transient
	private int Count;
	
	private String name;
	
	private String parentId;
	
	private String holder;
	
	private String iconSkin;
	
	private String catalogType;
	
	private int orderNum;
	
	public String getHolder() {
		return holder;
	}
	public void setHolder(String holer) {
		this.holder = holer;
	}
	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public int getCount() {
		return Count;
	}
	/**
	 * Writes the capitalised field Count; the parameter count differs only in case.
	 */
	public void setCount(int count) {
		Count = count;
	}
	public String getIconSkin() {
		return iconSkin;
	}
	public void setIconSkin(String iconSkin) {
		this.iconSkin = iconSkin;
	}
	public String getCatalogType() {
		return catalogType;
	}
	public void setCatalogType(String catalogType) {
		this.catalogType = catalogType;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
