/*
 * Maps one row of the code_formula table, keyed by pkid through @Id. Display-only values such as
 * names, an explanation and a computed left-hand value sit in @Transient fields, which are left
 * out of the mapping. Besides plain accessors, getLeftFormula joins report_id, item_id, an
 * optional currency and field_name into one dotted reference, and clone makes a field-by-field
 * copy through Object.clone. The copy shares every field reference with its source, but String,
 * Integer and Double are immutable, so calling a setter on the copy does not alter the source.
 */
package com.renmefen.report.web.dsmanager.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "code_formula")
public class FormulaEntity extends BaseEntity<FormulaEntity> implements Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * Integer primary key that stays null until assigned; clone copies it as is, so a clone holds
	 * the same key as its source until it is set otherwise.
	 */
	@Id
	private Integer pkid;

	private String item_id;
	
	private String field_name;

	private String name;
	
	private String formula;
	
	private String formula_type;

	private Integer formula_num;
	
	private Integer sect_id;
	
	private String begin_date;

	private String end_date;

	private String create_date;

	private String edit_date;
	
	private String report_id;
	
	private String frequency;
	
	private String sign;
	
	private String currency;

	private String reportCode;
	
	private String formulaBelong;

	@Transient
	private String indexset_name;//统计主题
	
	@Transient
	private String report_name;//表单名称
	
	@Transient
	private String item_name;//统计维度

	@Transient
	private String target_name;//统计指标
	
	@Transient
	private String formula_explain;//公式解释
	
	/**
	 * Holds a numeric result tied to this formula's left side, in memory only; nothing in this
	 * class computes it, and only its setter writes it.
	 */
	@Transient
	private Double leftFormulaValue;
	
	private String index_set_start;
	
	private String index_set_end;
	
	private String organ_code;
	
	private String threshold_value;
	
	private String use_type;
	
	private String create_user;
	
	

	public Integer getPkid() {
		return pkid;
	}

	public void setPkid(Integer pkid) {
		this.pkid = pkid;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getField_name() {
		return field_name;
	}

	public void setField_name(String field_name) {
		this.field_name = field_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getFormula_type() {
		return formula_type;
	}

	public void setFormula_type(String formula_type) {
		this.formula_type = formula_type;
	}

	public Integer getFormula_num() {
		return formula_num;
	}

	public void setFormula_num(Integer formula_num) {
		this.formula_num = formula_num;
	}

	public Integer getSect_id() {
		return sect_id;
	}

	public void setSect_id(Integer sect_id) {
		this.sect_id = sect_id;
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

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getEdit_date() {
		return edit_date;
	}

	public void setEdit_date(String edit_date) {
		this.edit_date = edit_date;
	}

	public String getReport_id() {
		return report_id;
	}

	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getIndexset_name() {
		return indexset_name;
	}

	public void setIndexset_name(String indexset_name) {
		this.indexset_name = indexset_name;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

	public String getIndex_set_start() {
		return index_set_start;
	}

	public void setIndex_set_start(String index_set_start) {
		this.index_set_start = index_set_start;
	}

	public String getIndex_set_end() {
		return index_set_end;
	}

	public void setIndex_set_end(String index_set_end) {
		this.index_set_end = index_set_end;
	}

	public String getOrgan_code() {
		return organ_code;
	}

	public void setOrgan_code(String organ_code) {
		this.organ_code = organ_code;
	}

	public String getThreshold_value() {
		return threshold_value;
	}

	public void setThreshold_value(String threshold_value) {
		this.threshold_value = threshold_value;
	}

	public String getUse_type() {
		return use_type;
	}

	public void setUse_type(String use_type) {
		this.use_type = use_type;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getReportCode() {
		return reportCode;
	}

	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}

	public String getFormulaBelong() {
		return formulaBelong;
	}

	public void setFormulaBelong(String formulaBelong) {
		this.formulaBelong = formulaBelong;
	}

	public String getFormula_explain() {
		return formula_explain;
	}

	public void setFormula_explain(String formula_explain) {
		this.formula_explain = formula_explain;
	}

	public Double getLeftFormulaValue() {
		return leftFormulaValue;
	}

	public void setLeftFormulaValue(Double leftFormulaValue) {
		this.leftFormulaValue = leftFormulaValue;
	}

	public String getReport_name() {
		return report_name;
	}

	public void setReport_name(String report_name) {
		this.report_name = report_name;
	}

	/**
	 * Joins the parts with dots and adds currency plus its dot only when currency is non-null:
	 * report_id "R1", item_id "I2", null currency and field_name "F3" give "R1.I2.F3", and
	 * currency "CNY" gives "R1.I2.CNY.F3". An empty currency is not null, so it yields
	 * "R1.I2..F3", and a null report_id, item_id or field_name appears as the text "null".
	 */
	public String getLeftFormula(){
		return report_id + "." + item_id + "." + (currency == null ? "" : currency + ".") + field_name;
	}
	
	@Override
	public FormulaEntity clone (){
		FormulaEntity clone = null;
		try {
			clone = ( FormulaEntity ) super.clone ();
		} catch ( CloneNotSupportedException e ) {
			e.printStackTrace ();
		}
		return clone;
	}
}
