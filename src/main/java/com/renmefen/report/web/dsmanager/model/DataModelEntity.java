/*
 * Entity for table rep_data_model, keyed by modelCode, with a name, description, owning
 * organisation and creator. Its storage rules sit in an @Transient list that is not a column and
 * starts empty, so that list has to be filled separately after the model is loaded.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 数据模型：一组存储规则
 */
@Table(name = "rep_data_model")
public class DataModelEntity extends BaseEntity<DataModelEntity> {
	private static final long serialVersionUID = 1L;

	/** 模型编码 */
	@Id
	private String modelCode;

	private String modelName;

	private String description;

	/** 所属机构 */
	private String organCode;

	/** 创建人 */
	private String createUser;

	/** 下挂的存储规则(导出、导入) */
	@Transient
	private List<StorageEntity> storages = new ArrayList<StorageEntity>();

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrganCode() {
		return organCode;
	}

	public void setOrganCode(String organCode) {
		this.organCode = organCode;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public List<StorageEntity> getStorages() {
		return storages;
	}

	/**
	 * Replaces the list; passing null makes getStorages return null in place of the empty default.
	 */
	public void setStorages(List<StorageEntity> storages) {
		this.storages = storages;
	}
}
