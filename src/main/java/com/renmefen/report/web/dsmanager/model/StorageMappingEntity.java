/*
 * A persistent row of the REP_STORE_MAPPING table that links one column on the storage side to one
 * mapping column, for the storage rule given by ruleId. Each side carries a type flag that says
 * whether the column comes from a query or from a table that data is written to, and mappingColNum
 * gives the column's position. primaryKey and primaryKeyNum mark which mapped columns are key
 * columns and in what order. The transient fields (type, list, dscode, storeContent,
 * isInTableOrSql) carry request data and are not stored.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "REP_STORE_MAPPING")
public class StorageMappingEntity extends BaseEntity<StorageMappingEntity> {
    private static final long serialVersionUID = 1L;
    /**
     * Held as an Integer here, while StorageEntity.ruleId is a String, so values are converted
     * when moving between the two.
     */
    private Integer ruleId; // 对应存储表的主键
    private String modelCode;// 模型代码
    private String srcCol;// 存储字段
    private String srcColType;// 存储字段类型 0:查询字段, 1:入表字段
    private String mappingName;// 映射名称
    private String mappingCol;// 映射字段
    private String mappingColType;// 映射字段类型 0:查询字段, 1:入表字段
    /**
     * The position is kept as text. Sorted as a string, "10" comes before "2", so parse it before
     * any numeric ordering.
     */
    private String mappingColNum;// 映射字段入表或查询顺序
    
    private String remarks;	// 备注
    
    /**
     * The explicit name binds this field to the PRIMARYKEY column. The value is the text "0" or
     * "1", so compare it with equals.
     */
    @Column(name="PRIMARYKEY")
    private String primaryKey;	// 是否是主键？  0：否，1：是
    
    private Integer primaryKeyNum;	// 主键排序
    

    @Transient
    private String type;// 正向反向标识
    /**
     * Holds further mapping entities of the same type, so one request object can carry a batch.
     * toString prints this list, which recurses into each element.
     */
    @Transient
    private List<StorageMappingEntity> list;
    @Transient
    private String dscode;
    @Transient
    private String storeContent;
    /**
     * A Boolean object, so it has three states: null when the request left it out, true and false.
     * Unboxing a null into a boolean throws NullPointerException.
     */
    @Transient
    private Boolean isInTableOrSql;		// 该字段仅前台传参，标记查询表还是自定义，是否填写查询表信息。
    
    
    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getSrcCol() {
        return srcCol;
    }

    public void setSrcCol(String srcCol) {
        this.srcCol = srcCol;
    }

    public String getSrcColType() {
        return srcColType;
    }

    public void setSrcColType(String srcColType) {
        this.srcColType = srcColType;
    }

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public String getMappingCol() {
        return mappingCol;
    }

    public void setMappingCol(String mappingCol) {
        this.mappingCol = mappingCol;
    }

    public String getMappingColType() {
        return mappingColType;
    }

    public void setMappingColType(String mappingColType) {
        this.mappingColType = mappingColType;
    }

    public String getMappingColNum() {
        return mappingColNum;
    }

    public void setMappingColNum(String mappingColNum) {
        this.mappingColNum = mappingColNum;
    }

    public List<StorageMappingEntity> getList() {
        return list;
    }

    public void setList(List<StorageMappingEntity> list) {
        this.list = list;
    }

    public String getDscode() {
        return dscode;
    }

    public void setDscode(String dscode) {
        this.dscode = dscode;
    }

    public String getStoreContent() {
        return storeContent;
    }

    public void setStoreContent(String storeContent) {
        this.storeContent = storeContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


	public String getRemarks() {
		return remarks;
	}


	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}


	public Boolean getIsInTableOrSql() {
		return isInTableOrSql;
	}


	public void setIsInTableOrSql(Boolean isInTableOrSql) {
		this.isInTableOrSql = isInTableOrSql;
	}


	public String getPrimaryKey() {
		return primaryKey;
	}


	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}


	public Integer getPrimaryKeyNum() {
		return primaryKeyNum;
	}


	public void setPrimaryKeyNum(Integer primaryKeyNum) {
		this.primaryKeyNum = primaryKeyNum;
	}


	/**
	 * Leaves out remarks, primaryKey, primaryKeyNum, type and isInTableOrSql.
	 */
	@Override
	public String toString() {
		return "StorageMappingEntity [ruleId=" + ruleId + ", modelCode=" + modelCode + ", srcCol=" + srcCol
				+ ", srcColType=" + srcColType + ", mappingName=" + mappingName + ", mappingCol=" + mappingCol
				+ ", mappingColType=" + mappingColType + ", mappingColNum=" + mappingColNum + ", list=" + list
				+ ", dscode=" + dscode + ", storeContent=" + storeContent + "]";
	}
}
