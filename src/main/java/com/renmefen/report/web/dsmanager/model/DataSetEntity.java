/*
 * Index-set entity keyed by indexsetCode. It holds a name, category, owning model code, frequency,
 * description, a validity range of yyyyMMdd strings, and the creating organisation and user.
 * oldBeginDate and oldEndDate are @Transient, so during an edit they can carry the previous
 * validity range next to the new one without being saved.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 指标集(数据集)，对应表 code_rep_indexset。
 * 日期均为 yyyyMMdd 字符串。
 */
@Table(name = "code_rep_indexset")
public class DataSetEntity extends BaseEntity<DataSetEntity> {

	/**
	 * Fixed serialization version for this entity.
	 */
	private static final long serialVersionUID = 1L;

	/** 指标集编码(主键) */
	@Id
	private String indexsetCode;

	/** 指标集名称 */
	private String indexsetName;

	/** 指标集分类(字典 indexsettype) */
	private String indexsetType;

	/** 所属数据模型编码 */
	private String modelCode;

	/** 频度 */
	private String frequency;

	/** 描述 */
	private String description;

	/** 生效日期 */
	private String beginDate;

	/** 失效日期 */
	private String endDate;

	/** 创建机构 */
	private String createOrgan;

	/** 创建人(用户名) */
	private String createUser;

	/** 修改前的生效日期，只在内存中传递 */
	@Transient
	private String oldBeginDate;

	/** 修改前的失效日期，只在内存中传递 */
	@Transient
	private String oldEndDate;

	public String getIndexsetCode() {
		return indexsetCode;
	}

	public void setIndexsetCode(String indexsetCode) {
		this.indexsetCode = indexsetCode;
	}

	public String getIndexsetName() {
		return indexsetName;
	}

	public void setIndexsetName(String indexsetName) {
		this.indexsetName = indexsetName;
	}

	public String getIndexsetType() {
		return indexsetType;
	}

	public void setIndexsetType(String indexsetType) {
		this.indexsetType = indexsetType;
	}

	public String getModelCode() {
		return modelCode;
	}

	/**
	 * The code is stored as given; nothing here checks that it names an existing DataModelEntity.
	 */
	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBeginDate() {
		return beginDate;
	}

	/**
	 * Takes the string as given. Because yyyyMMdd is fixed-width, beginDate.compareTo(endDate) <=
	 * 0 holds exactly when the range is in date order.
	 */
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCreateOrgan() {
		return createOrgan;
	}

	public void setCreateOrgan(String createOrgan) {
		this.createOrgan = createOrgan;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getOldBeginDate() {
		return oldBeginDate;
	}

	/**
	 * Must be set by the caller before beginDate changes if the old value is still needed; it is
	 * dropped whenever the entity is saved.
	 */
	public void setOldBeginDate(String oldBeginDate) {
		this.oldBeginDate = oldBeginDate;
	}

	public String getOldEndDate() {
		return oldEndDate;
	}

	public void setOldEndDate(String oldEndDate) {
		this.oldEndDate = oldEndDate;
	}

}
