/*
 * Entity for table code_dictionary. Each entry has a name, value, type, description and status,
 * and may sit under a parent entry. The type string groups entries into separate dictionaries, and
 * parentId links entries into a tree.
 */
package com.renmefen.report.web.dictionary.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 字典：分类(class)、报表类型(reportType)等，按 dictype 区分
 */
@Table(name = "code_dictionary")
public class DictionaryEntity extends BaseEntity<DictionaryEntity> {

	private static final long serialVersionUID = 1L;

	/**
	 * The database generates dicid on insert (IDENTITY strategy), so a new entry should leave it
	 * null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer dicid;

	private String dicname;

	private String dicvalue;

	private String dictype;

	/** 上级字典id，顶级为null */
	private Integer parentId;

	private String description;

	private String status;

	public Integer getDicid() {
		return dicid;
	}

	public void setDicid(Integer dicid) {
		this.dicid = dicid;
	}

	public String getDicname() {
		return dicname;
	}

	public void setDicname(String dicname) {
		this.dicname = dicname;
	}

	public String getDicvalue() {
		return dicvalue;
	}

	public void setDicvalue(String dicvalue) {
		this.dicvalue = dicvalue;
	}

	public String getDictype() {
		return dictype;
	}

	public void setDictype(String dictype) {
		this.dictype = dictype;
	}

	public Integer getParentId() {
		return parentId;
	}

	/**
	 * Takes an Integer wrapper, so null marks a top-level entry and is distinct from an id of
	 * zero.
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
