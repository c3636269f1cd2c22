/*
 * Holds one condition of a report's query form as a Gson bean: its label and input type, parameter
 * names, index, parameter and name lists, field names, fixed values and display flags, each read
 * and written through plain accessors. Every field carries @Expose, so a Gson built to require
 * that annotation still maps all of them. ReportEntryDeserializer reads the JSON "query" array
 * into a list of these and then rewrites a type of "date1". The field initializers run through the
 * implicit no-argument constructor, so under Gson's reflective mapping a key missing from the JSON
 * keeps its default rather than becoming zero or false.
 */
package com.ec.report.core.engine.json;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 查询表单
 */
public class ReportQuery {

	@Expose
	private String lable ;
	@Expose
	private String type ;  //text,input,select,date
	@Expose
	private String name  ;//参数映射（必填）
	@Expose
	private String name1 ;//参数映射2
	/**
	 * fulltree and multiple both start false and become true only when the JSON sets them.
	 */
	@Expose
	private boolean fulltree =false ;
	@Expose
	private boolean multiple =false; //下拉是否多选
	
	/**
	 * 对于select 使用：用于设置树形下拉框的样式
	 */
	@Expose
	private String optionid ;
	
	/**
	 * 对于时间  format 时间格式
	 */
	@Expose
	private String dateformat ;
	
	/**
	 * 对文本框或下拉框 。可自定义属性配置
	 */
	@Expose
	private String customProps ;//{"placeholder":"xxx","data-bind":"value, textInput"},{"disable":"xxx"}
	
	/**
	 * Starts true, so a condition is treated as required whenever the JSON omits this key; only an
	 * explicit false clears it.
	 */
	@Expose
	private boolean required = true ; //是否必选（必填）
	
	/**
	 * No initializer, so this stays null when the JSON lacks the key; getIndexset hands back this
	 * same list object, so callers must check for null, and any change they make is seen here.
	 */
	@Expose
	private List<String> indexset ;   //第几位（必填）
	
	
	
	@Expose
	private List<String> paramset ;
	@Expose
	private List<String> paramset1;
	
	
	@Expose
	private List<String> nameset ;
	
	@Expose
	private String hidename;
	

	/**
	 * Neither field nor oldfield is checked for presence despite the required notes; an absent key
	 * leaves them null.
	 */
	@Expose
	private String field  ;//字段简称（必填）
	@Expose
	private String oldfield;//原字段简称（必填）
	@Expose
	private String value ;//特定值
	@Expose
	private String value1;//特定值
	@Expose
	private String logicaloperation;//逻辑运算
	/**
	 * Starts true, the opposite default from fulltree and multiple.
	 */
	@Expose
	private boolean logicopervisible=true ;//逻辑运算是否隐藏
	/**
	 * Defaults to 1 rather than 0 when the JSON gives no order.
	 */
	@Expose
	private int order =1 ;
	/**
	 * setReadonly stores any int without a range check, so values beyond the three listed pass
	 * through unchanged.
	 */
	@Expose
	private int readonly = 0;//文本框 0：可编辑 1：只读 2：不可编辑
	/**
	 * 
	 * <b>获取</b>数据库字段名称<br/>
	 */
	public String getLable(){
		return this.lable;
	}
	
	
	/**
	 * 
	 * <b>获取</b>文本框类型：text,select,date等<br/>
	 */
	public String getType(){
		return this.type;
	}
	
	
	/**
	 * 
	 * <b>获取</b>下拉选对应的参数值<br/>
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * 
	 * <b>获取</b>下拉选对应的参数值<br/>
	 */
	public String getName1(){
		return this.name1;
	}
	
	/**
	 * 
	 * <b>获取</b>条件是否为必填，默认true<br/>
	 */
	public boolean isRequired(){
		return this.required;
	}
	
	/**
	 * 
	 * <b>获取</b>参数应插入的索引位置<br/>
	 */
	public List<String> getIndexset(){
		return this.indexset;
	}

	/**
	 * 下拉是否多选
	 */
	public boolean isMultiple() {
		return multiple;
	}


	/**
	 * 下拉是否多选
	 */
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}


	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<String> getParamset() {
		return paramset;
	}


	public void setParamset(List<String> paramset) {
		this.paramset = paramset;
	}


	public List<String> getParamset1() {
		return paramset1;
	}


	public void setParamset1(List<String> paramset1) {
		this.paramset1 = paramset1;
	}


	/**
	 * 
	 * <b>获取</b>逻辑语句的左操作数的字段简称.<br/>
	 */
	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public String getValue1() {
		return value1;
	}
	
	/**
	 * 
	 * <b>获取</b>当前条件对应的列表个数<br/>
	 */
	public int getOrder(){
		return this.order;
	}


	/**
	 * 
	 * <b>设置</b>数据库字段名称<br/>
	 */
	public void setLable(String lable){
		this.lable = lable;
	}


	/**
	 * 
	 * <b>设置</b>文本框类型：text,select,date等<br/>
	 */
	public void setType(String type){
		this.type = type;
	}


	/**
	 * 
	 * <b>设置</b>下拉选对应的参数值<br/>
	 */
	public void setName(String name){
		this.name = name;
	}
	

	public String getDateformat() {
		return dateformat;
	}


	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}


	/**
	 * 
	 * <b>设置</b>下拉选对应的参数值<br/>
	 */
	public void setName1(String name1){
		this.name1 = name1;
	}

	/**
	 * 
	 * <b>设置</b>条件是否为必填，默认true<br/>
	 */
	public void setRequired(boolean required){
		this.required = required;
	}


	/**
	 * 
	 * <b>设置</b>参数应插入的索引位置<br/>
	 */
	public void setIndexset(List<String> indexset){
		this.indexset = indexset;
	}
	
	/**
	 * 
	 * <b>设置</b>逻辑语句的左操作数的字段简称.<br/>
	 */
	public void setField(String field) {
		this.field = field;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}


	/**
	 * 
	 * <b>获取</b>树形下拉框是否全等<br/>
	 */
	public boolean isFulltree() {
		return fulltree;
	}


	public void setFulltree(boolean fulltree) {
		this.fulltree = fulltree;
	}


	public String getOptionid() {
		return optionid;
	}


	public void setOptionid(String optionid) {
		this.optionid = optionid;
	}


	public List<String> getNameset() {
		return nameset;
	}


	public void setNameset(List<String> nameset) {
		this.nameset = nameset;
	}


	/**
	 * 
	 * <b>获取</b>隐藏参数的名称（当生成隐藏参数时使用）<br/>
	 */
	public String getHidename() {
		return hidename;
	}


	/**
	 * 
	 * <b>设置</b>隐藏参数的名称（当生成隐藏参数时使用）<br/>
	 */
	public void setHidename(String hidename) {
		this.hidename = hidename;
	}

	/**
	 * 
	 * <b>获取</b>逻辑运算表达式<br/>
	 */
	public String getLogicaloperation() {
		return logicaloperation;
	}


	/**
	 * 
	 * <b>设置</b>逻辑运算表达式<br/>
	 */
	public void setLogicaloperation(String logicaloperation) {
		this.logicaloperation = logicaloperation;
	}


	public boolean isLogicopervisible() {
		return logicopervisible;
	}


	public void setLogicopervisible(boolean logicopervisible) {
		this.logicopervisible = logicopervisible;
	}

	public void setOrder(int order) {
		this.order = order;
	}


	public String getOldfield() {
		return oldfield;
	}


	public void setOldfield(String oldfield) {
		this.oldfield = oldfield;
	}


	/**
	 * 
	 * <b>获取</b>文本框或下拉框，用户添加自定义属性<br/>
	 */
	public String getCustomProps() {
		return customProps;
	}


	public void setCustomProps(String customProps) {
		this.customProps = customProps;
	}


	public int getReadonly() {
		return readonly;
	}


	public void setReadonly(int readonly) {
		this.readonly = readonly;
	}

}
