/*
 * Holds one row of the sys_func_config table: a function id, its configured value and a
 * description, mapped through the JPA @Table annotation and the shared BaseEntity base.
 */
package com.renmefen.report.web.report.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * 功能配置表
 */
@Table(name = "sys_func_config")
public class SysFuncConfig extends BaseEntity<SysFuncConfig> {
    /**
     * The empty constructor lets callers create a blank entity and fill it through the setters.
     */
    public SysFuncConfig() {

    }

    private static final long serialVersionUID = 10L;


    /**
     * Sets all three columns at once; none of the arguments is checked for null.
     */
    public SysFuncConfig(String funcId, String funcVal, String funcDesc) {
        this.funcId = funcId;
        this.funcVal = funcVal;
        this.funcDesc = funcDesc;
    }

    private String funcId;
    private String funcVal;

    private String funcDesc;

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getFuncVal() {
        return funcVal;
    }

    public void setFuncVal(String funcVal) {
        this.funcVal = funcVal;
    }

    public String getFuncDesc() {
        return funcDesc;
    }

    public void setFuncDesc(String funcDesc) {
        this.funcDesc = funcDesc;
    }

    @Override
    public String toString() {
        // Prints the fields in a JSON-like shape after a Chinese label; a null field prints as the
        // text null inside quotes, and values are not escaped.
        return "功能配置表：" +
                " {" +
                "\"funcId\": " + "\"" + funcId + "\", " +
                "\"funcVal\": " + "\"" + funcVal + "\", " +
                "\"funcDesc\": " + "\"" + funcDesc + "\"" +
                '}';
    }
}
