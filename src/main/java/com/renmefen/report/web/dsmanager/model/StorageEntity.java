/*
 * A persistent record of one storage rule in the REP_STORE table, keyed by ruleId. Its columns say
 * where results go (data source code, schema, table, store content) and how they get there (store
 * type and operate type), over a validity range held as text dates. Transient fields carry
 * edit-time data that is never written to the table: the dates as they were before editing, a
 * second store content, and the field mappings and parameters attached to the rule.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "REP_STORE")
public class StorageEntity extends BaseEntity<StorageEntity>{
	private static final long serialVersionUID = 1L;

	/**
	 * The table key, held as a String. StorageMappingEntity refers to a rule with an Integer
	 * ruleId, so the value has to be a numeric string for the two to match.
	 */
	@Id
	private String ruleId; 				//存储规则id
	private String modelCode;					//模型id
	/**
	 * The validity range is kept as plain strings. This class enforces no format, and no order
	 * between begin and end.
	 */
	private String beginDate;
	private String endDate;
	private String dscode;
	private String storeType;				//1：查询，2：直接入表
	private String storeContent;				//存储数据的查询sql或目标数据库表
	private String storeOperateType;			//操作入表方式：1：追加，2：生效
	private String schema;
	private String tableName;
	private String validateResultTable;
	private String dataRule;
	
	@Transient
	private String oldBeginDate;			// 记录编辑之前的生效时间
	@Transient
	private String oldEndDate;				// 记录编辑之前的失效时间
	@Transient
	private String storeContentTwo;
	/**
	 * These two lists have no access modifier, so code in the same package can reach them directly
	 * without the getters.
	 */
	@Transient
	List<StorageMappingEntity> mappingEntity;
	@Transient
	List<StorageParameterEntity> paramEntities;
	
	/**
	 * Codes for storeType. Compare them with equals, not ==, because storeType is a String.
	 */
	public static final String STORAGE_TABLE = "2";
	public static final String STORAGE_QUERY = "1";
	
	
	public List<StorageMappingEntity> getMappingEntity() {
		return mappingEntity;
	}
	public void setMappingEntity(List<StorageMappingEntity> mappingEntity) {
		this.mappingEntity = mappingEntity;
	}
	
	public List<StorageParameterEntity> getParamEntities() {
		return paramEntities;
	}
	public void setParamEntities(List<StorageParameterEntity> paramEntities) {
		this.paramEntities = paramEntities;
	}
	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public String getModelCode() {
		return modelCode;
	}
	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getDscode() {
		return dscode;
	}
	public void setDscode(String dscode) {
		this.dscode = dscode;
	}
	public String getStoreType() {
		return storeType;
	}
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
	public String getStoreContent() {
		return storeContent;
	}
	public void setStoreContent(String storeContent) {
		this.storeContent = storeContent;
	}
	public String getStoreOperateType() {
		return storeOperateType;
	}
	public void setStoreOperateType(String storeOperateType) {
		this.storeOperateType = storeOperateType;
	}
	public String getOldBeginDate() {
		return oldBeginDate;
	}
	public void setOldBeginDate(String oldBeginDate) {
		this.oldBeginDate = oldBeginDate;
	}
	public String getOldEndDate() {
		return oldEndDate;
	}
	public void setOldEndDate(String oldEndDate) {
		this.oldEndDate = oldEndDate;
	}
	public String getStoreContentTwo() {
		return storeContentTwo;
	}
	public void setStoreContentTwo(String storeContentTwo) {
		this.storeContentTwo = storeContentTwo;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getValidateResultTable() {
		return validateResultTable;
	}
	public void setValidateResultTable(String validateResultTable) {
		this.validateResultTable = validateResultTable;
	}
	public String getDataRule() {
		return dataRule;
	}
	public void setDataRule(String dataRule) {
		this.dataRule = dataRule;
	}
	/**
	 * Leaves out validateResultTable and dataRule. It prints both transient lists, which calls
	 * toString on each mapping and parameter entity.
	 */
	@Override
	public String toString() {
		return "StorageEntity [ruleId=" + ruleId + ", modelCode=" + modelCode + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", dscode=" + dscode + ", storeType=" + storeType + ", storeContent="
				+ storeContent + ", storeOperateType=" + storeOperateType + ", schema=" + schema + ", tableName="
				+ tableName + ", oldBeginDate=" + oldBeginDate + ", oldEndDate=" + oldEndDate + ", storeContentTwo="
				+ storeContentTwo + ", mappingEntity=" + mappingEntity + ", paramEntities=" + paramEntities + "]";
	}
	
}
